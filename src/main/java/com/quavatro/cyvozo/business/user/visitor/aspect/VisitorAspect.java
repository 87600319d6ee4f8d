package com.quavatro.cyvozo.business.user.visitor.aspect;

import android.support.annotation.Nullable;
import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.annotation.LoginSource;
import com.quavatro.cyvozo.business.user.visitor.annotation.VisitorCheck;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.reflect.Method;

/**
 * 游客切面
 */
@Aspect
public class VisitorAspect {
    /**
     * Holds whatever the static initializer threw, so aspectOf can report why no instance exists.
     */
    private static Throwable initError;
    public static VisitorAspect instance;

    static {
        try {
            createInstance();
        } catch (Throwable failed) {
            initError = failed;
        }
    }

    public static VisitorAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect", initError);
        }
        return instance;
    }

    private static void createInstance() {
        instance = new VisitorAspect();
    }

    /**
     * Static helpers that hand the work to the instance methods below.
     */
    public static View viewOf(VisitorAspect aspect, ProceedingJoinPoint joinPoint) {
        return aspect.findView(joinPoint);
    }

    public static VisitorCheck annotationOf(VisitorAspect aspect, ProceedingJoinPoint joinPoint) {
        return aspect.findAnnotation(joinPoint);
    }

    /**
     * Around advice for the blackList() pointcut. A non-visitor proceeds into the advised method,
     * and its return value is passed back.
     */
    @Around("blackList()")
    public Object guardVisitor(ProceedingJoinPoint joinPoint) {
        // Non-visitors run the method; visitors are sent to login instead
        if (!UserManager.getInstance().isVisitor()) {
            try {
                return joinPoint.proceed();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
            }
            return joinPoint.getTarget();
        }
        View targetView = viewOf(this, joinPoint);
        String source = loginSourceOf(joinPoint);
        // A login prompt needs both a View argument, for the Context, and the method's
        // VisitorCheck or LoginSource annotation, for the source passed on. If either is
        // missing, nothing is shown.
        if (targetView != null && source != null) {
            ServiceCenter.resolve(LoginService.class)
                    .loginWithAccount(targetView.getContext(), source);
        }

        return joinPoint.getTarget();
    }

    /**
     * The blackList() advice under the name that the woven handlers call.
     */
    public Object aroundBlackList(ProceedingJoinPoint joinPoint) {
        return guardVisitor(joinPoint);
    }

    /**
     * Around advice of the click handlers: a non-visitor runs the handler; a visitor is sent to
     * login from the clicked view's screen instead, with the handler's login source, if it names
     * one.
     */
    public Object aroundOnClick(ProceedingJoinPoint joinPoint) {
        if (!UserManager.getInstance().isVisitor()) {
            try {
                return joinPoint.proceed();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
            }
            return joinPoint.getTarget();
        }
        View targetView = viewOf(this, joinPoint);
        if (targetView != null) {
            String source = loginSourceOf(joinPoint);
            ServiceCenter.resolve(LoginService.class)
                    .loginWithAccount(targetView.getContext(), source == null ? "" : source);
        }
        return joinPoint.getTarget();
    }

    public Object aroundClick(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    /**
     * The click gate of the woven handlers. As the room's gate (RoomVisitorAspect: withOutLogin(),
     * withOutAccount()), it leaves the login and account screens out: a user who is not logged in
     * yet proves his phone or device there.
     */
    public Object checkVisitor(ProceedingJoinPoint joinPoint) {
        String target = joinPoint.getTarget() == null ? "" : joinPoint.getTarget().getClass().getName();
        if (target.startsWith("com.quavatro.cyvozo.business.login.")
                || target.startsWith("com.quavatro.cyvozo.business.user.account.")) {
            try {
                return joinPoint.proceed();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
            }
            return joinPoint.getTarget();
        }
        return aroundOnClick(joinPoint);
    }

    /**
     * The AspectJ instance under the name that most callers use.
     */
    public static VisitorAspect getInstance() {
        return aspectOf();
    }

    /**
     * The login source the advised method names: VisitorCheck's value or LoginSource's source;
     * null when it carries neither.
     */
    @Nullable
    private String loginSourceOf(ProceedingJoinPoint joinPoint) {
        VisitorCheck check = annotationOf(this, joinPoint);
        if (check != null) {
            return check.value();
        }
        Method method = methodOf(joinPoint);
        LoginSource loginSource = method == null ? null : method.getAnnotation(LoginSource.class);
        return loginSource == null ? null : loginSource.source();
    }

    /**
     * Returns the first View among the arguments, or null when none is a View.
     */
    @Nullable
    private View findView(ProceedingJoinPoint joinPoint) {
        View targetView = null;
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                targetView = (View) arg;
                break;
            }
        }
        return targetView;
    }

    /**
     * Returns null if the advised method lacks VisitorCheck.
     */
    private VisitorCheck findAnnotation(ProceedingJoinPoint joinPoint) {
        Method method = methodOf(joinPoint);
        return method == null ? null : method.getAnnotation(VisitorCheck.class);
    }

    /**
     * The advised method; null when the join point is no method's or its method can't be found.
     */
    @Nullable
    private Method methodOf(ProceedingJoinPoint joinPoint) {
        if (!(joinPoint.getSignature() instanceof MethodSignature)) {
            return null;
        }
        try {
            return ((MethodSignature) joinPoint.getSignature()).getMethod();
        } catch (RuntimeException e) {
            return null;
        }
    }

}
