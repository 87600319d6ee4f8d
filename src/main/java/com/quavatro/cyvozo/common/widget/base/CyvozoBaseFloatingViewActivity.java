/*
 * Keeps the floating view and the current-activity holders pointed at the foreground activity.
 * onResume attaches and registers this activity, and onPause detaches and clears it, so each
 * resume is matched by a pause.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.support.v4.app.FragmentActivity;

import com.quavatro.cyvozo.common.widget.activityholder.ActivityHolder;
import com.quavatro.cyvozo.common.widget.floatingview.ActivityTracker;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;

public class CyvozoBaseFloatingViewActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        FloatingViewManager.getInstance().attachTo(this);
        ActivityTracker.getInstance().setActivity(this);
        ActivityHolder.INSTANCE.setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatingViewManager.getInstance().detachFrom(this);
        ActivityTracker.getInstance().notifyDestroy();
        ActivityHolder.INSTANCE.clearActivity(this);
    }

    protected void showFloatingView() {
        FloatingViewManager.getInstance().setVisible(true);
    }

    /**
     * Hiding also detaches the view from this activity, while showFloatingView only sets it
     * visible and relies on the attach done in onResume.
     */
    protected void hideFloatingView() {
        FloatingViewManager.getInstance().setVisible(false);
        FloatingViewManager.getInstance().detachFrom(this);
    }
}
