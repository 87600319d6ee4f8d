package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Hears an exception thrown by a native module.
 */
public interface NativeModuleCallExceptionHandler {

    void handleException(Exception e);
}
