package com.quavatro.cyvozo.mechanism.state;

import android.os.Build;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.network.Network;

/**
 * Whether the device has a usable network now, and whether the app must check it.
 */
public final class NetworkState {
    private NetworkState() {
    }

    public static boolean isAvailable() {
        return Network.isNetworkAvailable(ResourceUtils.getAppContext());
    }

    /**
     * From Android 6 the network can be refused per app, so it is checked before use.
     */
    public static boolean isCheckRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
