package com.facebook.react.module.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Names a native module.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactModule {

    String name();

    boolean canOverrideExistingModule() default false;

    boolean needsEagerInit() default false;
}
