package com.quavatro.cyvozo.business.user.visitor.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a click handler of the multi-live dialogs that RoomVisitorAspect gates: a visitor is sent to login.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RoomVisitorBehavior {
}
