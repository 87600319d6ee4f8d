/*
 * Holds one persisted cache of ua addresses that starts from an empty default list. updateAddrs
 * ignores empty lists, so a config without valid ua entries keeps the last known addresses.
 * getAddrs starts a new config request whenever the set is empty.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.config;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddrCache;
import com.quavatro.cyvozo.mechanism.config.AppConfig;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class UaHostStore {

    private final static RemoteSocketAddrCache store = new RemoteSocketAddrCache(defaultAddrs(),
            uaHostKey());

    private static String uaHostKey() {
        return AppConfig.isPublicEnv() ? "inke.conn.ua.host.Test" : "inke.conn.ua.host.PUBLIC";
    }

    public static List<RemoteSocketAddr> defaultAddrs() {
        return Collections.emptyList();
    }

    static void updateAddrs(List<RemoteSocketAddr> remoteSocketAddrs) {
        if (!CollectionUtils.isEmpty(remoteSocketAddrs)) {
            store.update(remoteSocketAddrs);
        }
    }

    @NonNull
    public static Set<RemoteSocketAddr> getAddrs() {
        Set<RemoteSocketAddr> addrCache = store.getAddrs();
        // requestConfig is asynchronous, so an empty set is still returned to this caller.
        if (addrCache.isEmpty()) {
            Logger.w(true, "用户链接地址为空，重新请求地址", new Object[0]);
            ConnConfigManager.requestConfig();
        }

        return addrCache;
    }

}
