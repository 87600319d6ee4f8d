/*
 * Keeps a thread-safe queue of pending room red-packet messages along with a busy flag. clear
 * empties the queue and resets the flag, and resetBusy resets only the flag.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.business.room.entity.RoomRedPacketMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

public class RoomRedPacketManager {
    private static RoomRedPacketManager instance;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConcurrentLinkedQueue<RoomRedPacketMessage> pendingQueue = new ConcurrentLinkedQueue<>();
    private boolean isBusy = false;

    private RoomRedPacketManager() {
    }

    public static RoomRedPacketManager getInstance() {
        if (instance == null) {
            instance = new RoomRedPacketManager();
        }

        return instance;
    }

    /**
     * Accepts only non-null type-9 messages; anything else is ignored.
     */
    public void enqueue(RoomRedPacketMessage msg) {
        if (msg != null && msg.type == 9) {
            this.pendingQueue.offer(msg);
        }

    }

    public void resetBusy() {
        this.isBusy = false;
    }

    public void clear() {
        if (this.pendingQueue != null) {
            this.pendingQueue.clear();
        }

        this.isBusy = false;
    }
}
