package com.facebook.react.uimanager;

import android.view.View;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. A view manager of views without children.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
