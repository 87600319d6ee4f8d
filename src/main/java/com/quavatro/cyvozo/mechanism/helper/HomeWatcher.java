/*
 * setOnHomePressedListener builds the broadcast receiver first; startWatch then registers it for
 * the close-system-dialogs action, and stopWatch unregisters it. The reason extra of each
 * broadcast picks which listener method runs.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home key is pressed (or held for the recent apps), from the
 * system's close-dialogs broadcast, between startWatch and stopWatch.
 */
public class HomeWatcher {

    public interface HomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    /**
     * These are the values of the reason extra: "homekey" leads to onHomePressed and "recentapps"
     * to onHomeLongPressed, and any other reason is ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private HomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    /**
     * The receiver exists only once this has run, so startWatch and stopWatch called earlier do
     * nothing.
     */
    public void setOnHomePressedListener(HomePressedListener listener) {
        this.listener = listener;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A broadcast without a reason, or one that arrives while the listener is null, is
                // dropped.
                if (reason == null || HomeWatcher.this.listener == null) {
                    return;
                }
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    HomeWatcher.this.listener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    HomeWatcher.this.listener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // the catch swallows it so stopWatch can be called more than once or before
            // startWatch.
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }
}
