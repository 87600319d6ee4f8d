package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. An activity that hosts a React application.
 */
public abstract class ReactActivity extends Activity implements DefaultHardwareBackBtnHandler {

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
