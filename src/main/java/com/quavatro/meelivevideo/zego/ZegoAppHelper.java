package com.quavatro.meelivevideo.zego;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign keys of the link engine's apps: setSDKInfo registers the key given for an app id, and
 * requestSignKey answers it (null for an app whose key was never given).
 */
public class ZegoAppHelper {
    private static final Map<Long, byte[]> sSignKeys = new HashMap<>();

    public static synchronized void registerSignKey(long appId, byte[] signKey) {
        sSignKeys.put(appId, signKey);
    }

    public static synchronized byte[] requestSignKey(long appId) {
        return sSignKeys.get(appId);
    }
}
