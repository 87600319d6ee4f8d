/*
 * Process-wide holder of one SelfCenterCacheModel that is only created while the network is
 * available. Both the constructor and getCacheModel check connectivity, so callers get null until
 * a call happens while online; after that the model is kept.
 */
package com.quavatro.cyvozo.business.user;

import com.quavatro.cyvozo.mechanism.network.NetworkState;

public class SelfCenterCacheHolder {

    private static final SelfCenterCacheHolder INSTANCE = new SelfCenterCacheHolder();
    private SelfCenterCacheModel cacheModel;

    public static SelfCenterCacheHolder getInstance() {
        return INSTANCE;
    }

    private SelfCenterCacheHolder() {
        if (NetworkState.isNetworkAvailable()) {
            cacheModel = new SelfCenterCacheModel();
        } else {
            cacheModel = null;
        }
    }

    public SelfCenterCacheModel getCacheModel() {
        if (cacheModel == null && NetworkState.isNetworkAvailable()) {
            cacheModel = new SelfCenterCacheModel();
        }
        return cacheModel;
    }
}
