package com.quavatro.cyvozo.business.user.visitor.aspect;

import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The visitor check of the room's popups, PK views and short video screens: the same advice as
 * VisitorAspect (a visitor's click opens login instead of running the handler).
 */
public class VisitorChecker extends VisitorAspect {

    private static final VisitorChecker INSTANCE = new VisitorChecker();

    public static VisitorChecker aspectOf() {
        return INSTANCE;
    }

    public static VisitorChecker getInstance() {
        return INSTANCE;
    }

    public static VisitorChecker newInstance() {
        return INSTANCE;
    }

    public Object onClickAround(ProceedingJoinPoint joinPoint) {
        return aroundOnClick(joinPoint);
    }

    /**
     * Marks a click handler that this check gates; jump names the kind of login page that a
     * visitor is sent to.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Check {
        int jump() default 0;
    }
}
