package com.quavatro.cyvozo.business.user.visitor.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a click handler that needs a logged-in user; needVisitor: a visitor counts as not logged in
 * and is sent to login.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AspectLogin {
    boolean needVisitor() default false;
}
