/*
 * Callbacks that mirror an Android activity's lifecycle, touch, activity-result and new-intent
 * events, so a room activity can forward each event to an object that implements them.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public interface ActivityLifecycleListener {

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onTouchEvent(MotionEvent event);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

}
