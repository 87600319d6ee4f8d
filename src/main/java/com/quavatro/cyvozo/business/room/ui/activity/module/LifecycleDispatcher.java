/*
 * Static dispatch points, one per lifecycle event, each taking an ActivityLifecycleListener plus
 * that event's arguments. Every body here is empty, so calling any of them never reaches the
 * listener and has no effect.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

// 各生命周期回调的默认空实现
public abstract class LifecycleDispatcher {

    public static void dispatchCreate(ActivityLifecycleListener listener, Bundle savedInstanceState) {
    }

    public static void dispatchStart(ActivityLifecycleListener listener) {
    }

    public static void dispatchResume(ActivityLifecycleListener listener) {
    }

    public static void dispatchPause(ActivityLifecycleListener listener) {
    }

    public static void dispatchStop(ActivityLifecycleListener listener) {
    }

    public static void dispatchDestroy(ActivityLifecycleListener listener) {
    }

    public static void dispatchTouchEvent(ActivityLifecycleListener listener, MotionEvent event) {
    }

    /**
     * Takes the same request code, result code and data that Activity.onActivityResult receives.
     */
    public static void dispatchActivityResult(ActivityLifecycleListener listener, int requestCode, int resultCode, Intent data) {
    }

    public static void dispatchNewIntent(ActivityLifecycleListener listener, Intent intent) {
    }
}
