package com.facebook.react.modules.fresco;

import com.facebook.imagepipeline.listener.BaseRequestListener;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Traces image requests; here it traces nothing.
 */
public class SystraceRequestListener extends BaseRequestListener {
}
