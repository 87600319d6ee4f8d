/*
 * Static helpers for sharing: resource ids for the default tips text, a share_time query parameter
 * in whole seconds, and a lookup from platform keys to localised display names. The name map is
 * built from string resources on first use and then kept for the process.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ShareHelper {

    // 消息分享文本
    public static final int SHARE_TIPS_DEFAULT_RES_ID = R.string.share_tips_content_default;
    public static final int FALLBACK_TIPS_RES_ID = R.string.share_tips_content_default;

    // 分享时间戳参数
    public static String shareTimeParam() {
        // Milliseconds are divided by 1000 before concatenation, so 5000123 ms gives
        // "share_time=5000".
        return "share_time=" + System.currentTimeMillis() / 1000;
    }

    // 使用缓存避免重复计算
    private static final AtomicReference<Map<String, String>> platformNames =
            new AtomicReference<>(null);

    // 根据平台获取名字
    public static synchronized String getPlatformDisplayName(
            @NonNull String platform) {
        // Only the first map built is stored; later calls reuse it under the method's lock. A key
        // other than the five below returns null.
        platformNames.compareAndSet(null, buildPlatformNames());
        return platformNames.get().get(platform);
    }

    // 分享到平台的名字转换
    private static Map<String, String> buildPlatformNames() {
        Map<String, String> platformNameMaps = new HashMap<>();

        platformNameMaps.put("weibo", AppContexts.getString(R.string.share_sinaweibo));
        platformNameMaps.put("wechat", AppContexts.getString(R.string.share_wechat));
        platformNameMaps.put("wxfriends", AppContexts.getString(R.string.share_friendcircle));
        platformNameMaps.put("qq", AppContexts.getString(R.string.share_qq));
        platformNameMaps.put("qqzone", AppContexts.getString(R.string.share_qqzone));

        return platformNameMaps;
    }
}
