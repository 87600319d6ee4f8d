/*
 * Holds at most one process-wide UserConnection, with all access under a single static lock. start
 * creates it on first use and calls connect every time, which does nothing while it is already
 * connected or connecting. stop shuts it down and drops it, so the next start builds a fresh
 * instance.
 */
package com.wellara.conn.session;

import android.support.annotation.GuardedBy;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.uint.UInt32;

public class ConnectionHolder {
    private static final Object lock = new Object();

    @GuardedBy("this")
    private static UserConnection instance;

    public static void start(UInt32 uid, boolean shakeSupport) {
        synchronized (lock) {
            if (instance == null) {
                instance = ConnectionManager.createUa2(uid, shakeSupport);
            }
            instance.connect("process start");
        }
    }

    public static UserConnection getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    public static void stop() {
        synchronized (lock) {
            if (instance != null) {
                instance.shutdown();
            }
            instance = null;
        }
    }
}
