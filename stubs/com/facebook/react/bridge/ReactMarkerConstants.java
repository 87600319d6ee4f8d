package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. The steps of starting React that markers name.
 */
public enum ReactMarkerConstants {
    CREATE_REACT_CONTEXT_START,
    CREATE_REACT_CONTEXT_END,
    PROCESS_PACKAGES_START,
    PROCESS_PACKAGES_END,
    RUN_JS_BUNDLE_START,
    RUN_JS_BUNDLE_END
}
