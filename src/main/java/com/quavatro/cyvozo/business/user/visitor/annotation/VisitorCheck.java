package com.quavatro.cyvozo.business.user.visitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a click handler that a visitor may not run: the visitor is asked to log in instead, and
 * value names the place the login comes from.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VisitorCheck {
    String value() default "";
}
