/*
 * Keeps a list of remote addresses in memory and mirrors it as JSON in a local store under the
 * given key. When neither copy holds any entry, it falls back to a fixed default list. update
 * replaces both copies, and getAddrs reads memory first, then the store, then the defaults,
 * returning a fresh set each time.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.addr;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * cache {@link RemoteSocketAddr}
 */
public class RemoteSocketAddrCache {
    private List<RemoteSocketAddr> cachedAddrs = Collections.emptyList();
    private List<RemoteSocketAddr> defaultAddrs;
    private final LocalCacheFactory.DailyRecord addrStore;

    public RemoteSocketAddrCache(@NonNull List<RemoteSocketAddr> defaultIps, @NonNull String key) {
        this.defaultAddrs = defaultIps;
        this.addrStore = LocalCacheFactory.create(key, "");
    }

    /**
     * 更新缓存地址
     *
     * @param newAddrs 新地址
     */
    public synchronized void update(Collection<RemoteSocketAddr> newAddrs) {
        // A null or empty collection is ignored, so the previous list and the stored JSON stay in
        // place.
        if (!CollectionUtils.isEmpty(newAddrs)) {
            this.cachedAddrs = new ArrayList<RemoteSocketAddr>(newAddrs);
            addrStore.set(JsonUtils.toJson(newAddrs));
        }
    }

    /**
     * 获取服务地址
     *
     * @return 服务列表
     */
    @NonNull
    public synchronized Set<RemoteSocketAddr> getAddrs() {
        // A new HashSet is returned each time, so callers cannot change cachedAddrs and duplicates
        // collapse: a cached [A, A, B] yields {A, B}.
        if (cachedAddrs.isEmpty() == false) {
            return new HashSet<RemoteSocketAddr>(cachedAddrs);
        } else {
            List<RemoteSocketAddr> addrs = readStoredAddrs();

            if (!CollectionUtils.isEmpty(addrs)) {
                cachedAddrs = addrs;
            }

            if (!cachedAddrs.isEmpty()) {
                return new HashSet<RemoteSocketAddr>(cachedAddrs);
            } else {
                // Defaults are returned but never copied into cachedAddrs, so the next call reads
                // the store again.
                if (!defaultAddrs.isEmpty()) {
                    return new HashSet<RemoteSocketAddr>(defaultAddrs);
                } else {
                    return Collections.emptySet();
                }
            }
        }
    }


    /**
     * 读取存储地址列表
     *
     * @return 地址列表
     */
    private List<RemoteSocketAddr> readStoredAddrs() {
        return JsonUtils.parseList(addrStore.get(), RemoteSocketAddr.class);
    }

}
