/*
 * Marks a method with a source string, kept at runtime so the value can be read by reflection.
 */
package com.quavatro.cyvozo.business.user.visitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LoginSource {
    //来源字段，最终告知登录界面
    String source();
}
