/*
 * Keeps one persisted RemoteSocketAddrCache for each sa slot number, created on first use with an
 * empty list. The preference key depends on whether the app runs in the public or the test
 * environment. ConnConfigManager.applyConfig writes through updateSlots. getSlotAddrs reads and
 * starts a new config request when a slot has no addresses.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.config;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddrCache;
import com.quavatro.cyvozo.mechanism.config.AppConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SlotHostStore {

    private static final Map<Integer, RemoteSocketAddrCache> slotStores;

    static {
        slotStores = new ConcurrentHashMap<>();
    }

    @NonNull
    private static String slotHostKey(int slot) {
        // For example, slot 3 in the public environment uses the key
        // "inke.conn.sa.host.Public_slot3".
        return AppConfig.isPublicEnv() ? "inke.conn.sa.host.Public_slot" + slot :
                "inke.conn.sa.host.Test_slot" + slot;
    }

    private static final Object lock = new Object();

    /**
     * Looks up the store under the lock and builds a missing one outside it. It then checks again
     * under the lock, so callers that race on the same slot all get one shared instance and any
     * extra instance is discarded.
     */
    private static RemoteSocketAddrCache getStore(int slot) {
        RemoteSocketAddrCache remoteSocketAddrCache;
        synchronized (lock) {
            remoteSocketAddrCache = slotStores.get(slot);
            if (remoteSocketAddrCache != null) {
                return remoteSocketAddrCache;
            }
        }

        remoteSocketAddrCache = new RemoteSocketAddrCache(Collections.<RemoteSocketAddr>emptyList(), slotHostKey(slot));
        synchronized (lock) {
            RemoteSocketAddrCache existing = slotStores.get(slot);
            if (existing != null) {
                return existing;
            }
            slotStores.put(slot, remoteSocketAddrCache);
        }

        return remoteSocketAddrCache;
    }

    public static Set<RemoteSocketAddr> getSlotAddrs(int slot) {
        Set<RemoteSocketAddr> addrCache = getStore(slot).getAddrs();
        // The request runs asynchronously, so this call still returns the empty set; refreshed
        // addresses appear only on a later call.
        if (addrCache.isEmpty()) {
            Logger.w(true, "广播链接地址为空，重新请求地址", new Object[0]);
            ConnConfigManager.requestConfig();
        }

        return addrCache;
    }

    /**
     * The map from getSaSlotHost never holds empty lists, so a slot is never cleared through this
     * path.
     */
    static void updateSlots(Map<Integer, List<RemoteSocketAddr>> slotAddrs) {

        Set<Map.Entry<Integer, List<RemoteSocketAddr>>> entries = slotAddrs.entrySet();

        for (Map.Entry<Integer, List<RemoteSocketAddr>> entry : entries) {
            Integer slot = entry.getKey();
            List<RemoteSocketAddr> addrs = entry.getValue();
            getStore(slot).update(addrs);
        }
    }

}
