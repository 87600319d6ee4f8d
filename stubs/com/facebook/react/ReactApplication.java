package com.facebook.react;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. The application that owns the host.
 */
public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
