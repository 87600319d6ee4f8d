package com.quavatro.cyvozo.business.user.visitor.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a click handler meant to take one tap at a time; value is the shortest gap between two
 * taps, in milliseconds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingClick {
    long value() default 500;
}
