/*
 * Listens for wired-headset plug broadcasts, shows a toast when a headset is plugged in or pulled
 * out, and passes each state value to an optional HeadsetStateListener. The static register method
 * builds a receiver with a unique id, registers it for ACTION_HEADSET_PLUG and records it in a
 * shared map. The static unregister method drops the listener and unregisters only receivers still
 * in that map, so each registration is undone at most once.
 */
package com.quavatro.cyvozo.business.audio.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.HashMap;
import java.util.Map;

public class HeadsetDetectReceiver extends BroadcastReceiver {

    /**
     * Stays -1 until the first plug broadcast with a state arrives, so that broadcast only records
     * the state; later ones toast on 1 or 0 whether or not the value changed.
     */
    private int headsetState = -1;
    private HeadsetStateListener listener;
    private long id;
    /**
     * Static and shared by all instances: holds the receivers registered through register and not
     * yet unregistered, keyed by id.
     */
    private static Map<Long, HeadsetDetectReceiver> receivers = new HashMap<>();

    /**
     * The form the system uses for the receiver declared in the manifest; it has no registration
     * id and is never in the receivers map.
     */
    public HeadsetDetectReceiver() {
        this(0);
    }

    public HeadsetDetectReceiver(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            if (intent.hasExtra("state")) {
                // Values other than 1 and 0 show no toast but are still stored and passed to the
                // listener.
                int state = intent.getIntExtra("state", 0);
                if (state == 1 && headsetState != -1) {
                    ToastUtil.show("耳机已插入");
                } else if (state == 0 && headsetState != -1) {
                    ToastUtil.show("耳机已拔出");
                }
                headsetState = state;
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        }
    }

    public void setOnHeadSetChangedListener(HeadsetStateListener listener) {
        this.listener = listener;
    }

        /**
         * 注册监听耳机
         * @param context
         * @param listener
         */
    public static HeadsetDetectReceiver register(Context context, HeadsetStateListener listener){
        // The id is the registration time in milliseconds, moved past any id still in the map. It
        // is the key in the receivers map.
        Long id = System.currentTimeMillis();
        // Two registrations in the same millisecond t get the ids t and t+1.
        while (receivers.containsKey(id)) {
            id++;
        }
        HeadsetDetectReceiver headsetDetectReceiver = new HeadsetDetectReceiver(id);
        headsetDetectReceiver.setOnHeadSetChangedListener(listener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetDetectReceiver, intentFilter);
        receivers.put(id, headsetDetectReceiver);
        return headsetDetectReceiver;
    }

        public static void unregister(Context context, HeadsetDetectReceiver headsetDetectReceiver) {
        if (headsetDetectReceiver != null) {
            // Cleared first, so even a receiver that is not in the map stops reaching its
            // listener.
            headsetDetectReceiver.setOnHeadSetChangedListener(null);
            // Receivers not in the map, such as one already unregistered or one built with the
            // no-argument constructor, are never passed to unregisterReceiver.
            if (receivers.containsKey(headsetDetectReceiver.getId())) {
                try {
                    context.unregisterReceiver(headsetDetectReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                    IKLog.error("HeadsetDetectReceiver", "unregisterHeadReceiver error ");
                }
                // Removed even when unregisterReceiver threw, so a second call for the same
                // receiver does nothing.
                receivers.remove(headsetDetectReceiver.getId());
            }
        }
    }
}
