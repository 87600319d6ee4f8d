/*
 * Gates room click handlers for visitor users with AspectJ around-advice. For a user who is not a
 * visitor the handler simply runs. For a visitor the advice takes the first View argument and runs
 * the handler only when that view has one of a fixed set of IDs or is a RoomChatterView; otherwise
 * it opens the login screen with the "LIVE_ROOM" source instead. Woven code reaches the advice
 * through aspectOf(), which returns the single instance created when the class loads.
 */
package com.quavatro.cyvozo.business.user.visitor.aspect;

import android.support.annotation.Nullable;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Aspect
public class RoomVisitorAspect {

    /**
     * Advice applies only where every named pointcut matches, whiteList() does not, and the join
     * point is a click call.
     */
    @Around("withOutHall() && withOutLogin() && withOutTab() && withOutRedPocket() && withOutAccount()" +
            " && !whiteList()" +
            " && callOnClick()")
    public Object aroundOnClick(ProceedingJoinPoint joinPoint) {
        // If the handler throws, the error is only reported and the visitor checks below are
        // skipped.
        if (!UserManager.getInstance().isVisitor()) {
            try {
                return joinPoint.proceed();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
                // The handler's own result is lost after a throw, and the target object is
                // returned instead.
                return joinPoint.getTarget();
            }
        }
        // With no View among the arguments, neither the handler nor the login screen runs, and the
        // target is returned.
        View view = findView(joinPoint);
        if (view != null) {
            if (isExcludedId(view.getId()) || isRoomChatterView(view)) {
                try {
                    return joinPoint.proceed();
                } catch (Throwable throwable) {
                    // After a failure inside an allowed handler, control falls through to return
                    // the target rather than the handler's result.
                    CrashReport.postCatchedException(throwable);
                }
            } else {
                // The handler is skipped entirely here, so a visitor's click on any other view
                // only leads to login.
                ServiceCenter.get(LoginService.class).openLoginFrom(view.getContext(), "LIVE_ROOM");
            }
        }
        return joinPoint.getTarget();
    }

    /**
     * The same advice under the names that the woven handlers call it by.
     */
    public Object aroundClick(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    public Object onClick(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    public Object onPkRankDaoWebClick(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    public Object aroundVisitors(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    public Object aroundVisitorClick(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    public Object checkAuthorization(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    public Object checkVisitor(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    @Nullable
    private View findView(ProceedingJoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        View view = null;
        // Only the first View argument counts; for a handler taking two views, the second is never
        // examined.
        for (Object arg : args) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }
        return view;
    }

    private boolean isRoomChatterView(View view) {
        if (view instanceof RoomChatterView) {
            return true;
        }
        return false;
    }


    private boolean isExcludedId(int id) {
        // IDs listed here pass through for visitors, so adding an ID lets visitors use that
        // control without logging in.
        switch (id) {
            case R.id.room_close:
            case R.id.rl_root:
            case R.id.iv_close:
            case R.id.img_shutdown:
            case R.id.room_view:
            case R.id.img_close:
            case R.id.room_chatter_view:
                return true;
        }
        return false;
    }

    public static RoomVisitorAspect instance;
    private static Throwable initError;

    static {
        // The instance is built when the class loads; a failure is kept so getInstance() can
        // report it as the cause.
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }

    private static void createInstance() {
        instance = new RoomVisitorAspect();
    }

    public static RoomVisitorAspect getInstance() {
        // A null instance means creation failed at class load, so the stored error is attached to
        // the exception.
        if (instance == null) {
            throw new NoAspectBoundException("com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect", initError);
        }
        return instance;
    }

    /**
     * The AspectJ name of getInstance().
     */
    public static RoomVisitorAspect aspectOf() {
        return getInstance();
    }

    /**
     * Marks a room click handler that this aspect gates.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface RoomVisitorFilter {
    }
}
