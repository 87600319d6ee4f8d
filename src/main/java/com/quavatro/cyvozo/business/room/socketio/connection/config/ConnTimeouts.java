/*
 * Stores the ua and sa connect timeouts in seconds as persisted int preferences, each defaulting
 * to 10. A value is accepted only in 1..100. The setters ignore out-of-range values, and the
 * getters replace an out-of-range stored value with 10 and write it back.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.config;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;

public class ConnTimeouts {
    private static final LocalCacheFactory.IntPreference uaTimeout = LocalCacheFactory.intPreference("inke.conn.timeout.ua", 10);

    private static final LocalCacheFactory.IntPreference saTimeout = LocalCacheFactory.intPreference("inke.conn.timeout.sa", 10);

    static void setUaTimeout(int timeoutInSeconds) {
        if (isValidTimeout(timeoutInSeconds)) {
            uaTimeout.set(timeoutInSeconds);
        }
    }

    static void setSaTimeout(int timeOutInSeconds) {
        if (isValidTimeout(timeOutInSeconds)) {
            saTimeout.set(timeOutInSeconds);
        }
    }

    private static boolean isValidTimeout(int timeOutInSeconds) {
        // For example, 0 and 101 fail and 100 passes.
        return timeOutInSeconds > 0 && timeOutInSeconds <= 100;
    }

    public static int getSaTimeout() {
        int timeout = saTimeout.get();

        // The value is repaired on read so that the next read returns a valid timeout without
        // resetting it again.
        if (!isValidTimeout(timeout)) {
            timeout = 10;
            saTimeout.set(timeout);
        }
        return timeout;
    }

    public static int getUaTimeout() {
        int timeout = uaTimeout.get();

        if (!isValidTimeout(timeout)) {
            timeout = 10;
            uaTimeout.set(timeout);
        }
        return timeout;
    }
}
