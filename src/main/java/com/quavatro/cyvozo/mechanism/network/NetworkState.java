package com.quavatro.cyvozo.mechanism.network;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

/**
 * Whether the device has a usable network now.
 */
public final class NetworkState {
    private NetworkState() {
    }

    public static boolean isNetworkAvailable() {
        return Network.isNetworkAvailable(ResourceUtils.getAppContext());
    }
}
