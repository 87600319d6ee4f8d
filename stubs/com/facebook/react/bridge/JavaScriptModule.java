package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. An interface whose calls go to JavaScript.
 */
public interface JavaScriptModule {
}
