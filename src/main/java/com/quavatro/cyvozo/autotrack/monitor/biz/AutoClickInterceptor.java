package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * After a click, a view that sits in a window added through the WindowManager (a popup or a
 * dialog, not an activity's own window) starts being tracked as a page of its own.
 */
public class AutoClickInterceptor {

    public void trackWindowManagerView(View view) {
        if (view == null) {
            return;
        }
        View root = view.getRootView();
        if (root == null || isActivityWindow(root)) {
            return;
        }
        TrackAutoHelper.getInstance().logAutoBehavorPageStart(root);
    }

    private static boolean isActivityWindow(View root) {
        Activity activity = findActivity(root.getContext());
        return activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() == root;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
