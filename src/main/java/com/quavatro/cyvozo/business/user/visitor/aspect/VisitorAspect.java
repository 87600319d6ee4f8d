package com.quavatro.cyvozo.business.user.visitor.aspect;

import android.support.annotation.Nullable;
import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.annotation.VisitorCheck;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserSessionManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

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
        if (!UserSessionManager.getInstance().isVisitor()) {
            try {
                return joinPoint.proceed();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
            }
        }
        View targetView = viewOf(this, joinPoint);
        VisitorCheck annotation = annotationOf(this, joinPoint);
        // A login prompt needs both a View argument, for the Context, and the VisitorCheck
        // annotation, for the value passed on. If either is missing, nothing is shown.
        if (targetView != null && annotation != null) {
            ServiceCenter.resolve(LoginService.class)
                    .loginWithAccount(targetView.getContext(), annotation.value());
        }

        return joinPoint.getTarget();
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
     * The cast assumes the pointcut only matches methods. Returns null if the advised method lacks
     * VisitorCheck.
     */
    private VisitorCheck findAnnotation(ProceedingJoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        return signature.getMethod().getAnnotation(VisitorCheck.class);
    }

}
