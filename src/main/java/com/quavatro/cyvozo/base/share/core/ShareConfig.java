package com.quavatro.cyvozo.base.share.core;

import com.quavatro.cyvozo.base.share.core.config.sina.SinaConfig;
import com.quavatro.cyvozo.base.utils.guava.Supplier;

/**
 * The app ids and the image loader that the share core reads; the app fills them in once
 * (ShareClients.getGlobalShareClient).
 */
public class ShareConfig {
    public static volatile Supplier<String> qqAppId;
    public static volatile Supplier<String> wechatAppId;
    public static volatile Supplier<SinaConfig> sinaConfig;
    public static volatile Supplier<ShareListener> imageLoader;

    private ShareConfig() {
    }
}
