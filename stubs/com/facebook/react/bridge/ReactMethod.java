package com.facebook.react.bridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Marks the methods of a native module that JavaScript may call.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactMethod {
}
