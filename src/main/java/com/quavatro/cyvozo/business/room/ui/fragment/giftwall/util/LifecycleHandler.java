/*
 * Ties a main-looper Handler to a BaseRoomModule. The constructor registers a pending action with
 * the owner that sets destroyed and clears the queue. dispatchMessage then skips any message still
 * delivered after that.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatro.cyvozo.business.room.ui.fragment.controller.BaseRoomModule;

/**
 * Main-looper handler whose queued messages are dropped once the owner releases it.
 */
public class LifecycleHandler extends Handler {
    private boolean destroyed = false;

    public LifecycleHandler(BaseRoomModule lifecycleOwner) {
        super(Looper.getMainLooper());
        lifecycleOwner.addPendingAction(() -> {
            destroyed = true;
            removeCallbacksAndMessages(null);
        });
    }

    @Override
    public void dispatchMessage(Message msg) {
        if(destroyed) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
