/*
 * Each getter calls its supplier afresh on every read, with nothing cached, so a supplier the app
 * sets or replaces later is seen by the next share.
 */
package com.quavatro.cyvozo.base.share.core;

import com.quavatro.cyvozo.base.share.core.config.sina.SinaConfig;
import com.quavatro.cyvozo.base.utils.guava.Supplier;

/**
 * Reads ShareConfig; each getter answers null while its supplier is unset.
 */
public class ShareConfigs {

    public static SinaConfig getSinaConfig() {
        return get(ShareConfig.sinaConfig);
    }

    public static String getQqAppId() {
        return get(ShareConfig.qqAppId);
    }

    public static String getWechatAppId() {
        return get(ShareConfig.wechatAppId);
    }

    public static ShareListener getImageLoader() {
        return get(ShareConfig.imageLoader);
    }

    private static <T> T get(Supplier<T> supplier) {
        // A set supplier's value is returned as it is, and may itself be null.
        return supplier == null ? null : supplier.get();
    }

    private ShareConfigs() {
    }
}
