/*
 * Helpers that assemble share data: a seconds-based query parameter, a tip model looked up in the
 * TemplateManager tips with a fallback built from string resources, a role code for the current
 * user in a live room, and a display name for a platform key. The platform name map is built from
 * string resources and held in a static AtomicReference, so every caller shares it and it is
 * stored once for the life of the class.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ShareUtils {


    public static final int DEFAULT_TIPS_CONTENT_ALT = R.string.share_tips_content_default;
    public static final int DEFAULT_TIPS_CONTENT = R.string.share_tips_content_default;
    /**
     * Stays null until the first getPlatformName call stores the built map.
     */
    private static final AtomicReference<Map<String, String>> platformNameCache = new AtomicReference<>(null);

    public static String getShareTimeParam() {
        // Milliseconds are truncated to whole seconds, so 12345678 ms gives "share_time=12345".
        return "share_time=" + (System.currentTimeMillis() / 1000);
    }

    /**
     * 获取指定类型的分享提示文案，不存在时使用默认文案。
     */
    public static TipsModel getTipsModel(String type, int alterContentId, int defaultContentId) {
        //从模板中获取指定类型的分享提示文案
        TipsModel tips = null;
        ArrayList<TipsModel> tipsModels = TemplateManager.getInstance().getTips();
        if (tipsModels != null) {
            for (int i = 0; i < tipsModels.size(); i++) {
                // compareTo returns zero only for identical strings, so the first tip whose type
                // matches exactly is used; type must be non-null.
                if (type.compareTo(tipsModels.get(i).getType()) == 0) {
                    tips = tipsModels.get(i);
                    break;
                }
            }
        }
        //不存在，提供默认文案
        if (tips == null) {
            // Fallback used when there are no tips or none matches: the content comes from
            // alterContentId and the title from defaultContentId.
            tips = new TipsModel();
            tips.setContent(ResourceUtils.getString(alterContentId));
            tips.setType(type);
            tips.setTitle(ResourceUtils.getString(defaultContentId));
        }
        return tips;
    }


    public static String getShareUserRole(LiveModel live, boolean isManager) {
        String role = "1";

        // The current user counts as the anchor only when the room creator's id equals
        // UserManager's uid; a null live or creator never counts as the anchor.
        boolean isAnchorSelf = (live != null && live.creator != null
                && live.creator.id == UserManager.getInstance().getUid());
        if (isAnchorSelf) {
            role = "0";
        } else {
            // Role codes are "0" for the anchor, "2" for a manager who is not the anchor, and "1"
            // for anyone else, so being the anchor takes precedence over isManager.
            if (isManager) {
                role = "2";
            }
        }
        return role;
    }

    public static synchronized String getPlatformName(@NonNull String platformKey) {
        // The map argument is built on every call, but compareAndSet keeps only the first one, and
        // the method lock makes callers run one at a time; a key not in the map returns null.
        platformNameCache.compareAndSet(null, buildPlatformNameMap());
        return platformNameCache.get().get(platformKey);
    }

    private static Map<String, String> buildPlatformNameMap() {
        Map<String, String> platformNameMaps = new HashMap<>();
        platformNameMaps.put("weibo", ResourceUtils.getString(R.string.share_sinaweibo));
        platformNameMaps.put("wechat", ResourceUtils.getString(R.string.share_wechat));
        platformNameMaps.put("wxfriends", ResourceUtils.getString(R.string.share_friendcircle));
        platformNameMaps.put("qq", ResourceUtils.getString(R.string.share_qq));
        platformNameMaps.put("qqzone", ResourceUtils.getString(R.string.share_qqzone));
        return platformNameMaps;
    }

}
