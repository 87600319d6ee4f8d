/*
 * Builds the clipboard share text for a live room from a configured template, and shares an image
 * with text to Sina Weibo. The room id is Base64-encoded into the template, matching the decoding
 * that InkeCommand applies when the text comes back through the clipboard.
 */
package com.quavatro.cyvozo.business.inkecommand;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareClient;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;

public class InkeCommandShare {


    /**
     * Returns empty text when no template or an empty one is configured, null only if substitution
     * throws, and otherwise the template with each placeholder replaced. pubStat 0 selects the
     * private-room template key. Example: nick "A" replaces every {$nickname} with "A".
     */
    public static String buildShareText(String nick, String id, String city, String liveName, String liveId, int pubStat) {
        TipsModel tips = null;
        if (pubStat == 0) {
            tips = ShareUtils.getTipsModel("inke_private_signal", ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
        } else {
            tips = ShareUtils.getTipsModel("inke_signal", ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
        }
        if (tips == null) return "";
        String shareContent = tips.getContent();
        if (StringUtils.isEmpty((CharSequence) shareContent)) {
            return "";
        }

        try {
            // Null arguments become empty text so replace never receives null.
            nick = nick == null ? "" : nick;
            id = id == null ? "" : id;
            city = city == null ? "" : city;
            liveName = liveName == null ? "" : liveName;
            liveId = liveId == null ? "" : liveId;
            // Base64.DEFAULT wraps long output and ends it with a newline, which is copied into
            // the share text.
            String encode = Base64.encodeToString(liveId.getBytes(), Base64.DEFAULT);
            shareContent = shareContent.replace("{$nickname}", nick).replace("{$uid}", id).replace("{$city}", city).replace("{$livename}", liveName).replace("{$liveid}", encode);
            return shareContent;
        } catch (Exception ignored) {
        } catch (Throwable ignored) {
        }
        return null;
    }


    /**
     * Shows a failure toast and returns when the text or image is missing; otherwise it logs the
     * share action and hands an image parameter to shareClient for SINA.
     */
    public static void shareImageToSina(Activity activity, String shareContent, String liveImage, LiveModel live, String inke, ShareListener share_listenner, ShareClient shareClient, boolean amIManager) {
        if (shareContent == null || TextUtils.isEmpty(shareContent) || TextUtils.isEmpty(liveImage)) {
            ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
            return;
        }
        ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, amIManager), inke, "weibo", "1", "live", "", inke);
        ImageShareParam param = new ImageShareParam("", shareContent, "");
        String url = liveImage;
        // Image paths not starting with "http" are treated as relative and prefixed with the
        // ConfigUrl.IMAGE base.
        if (!liveImage.startsWith("http")) {
            url = ConfigUrl.IMAGE.getUrl().concat(liveImage);
        }
        ShareImage image = new ShareImage(url);
        param.setImage(image);
        shareClient.share(activity, ShareTarget.SINA, param, share_listenner);
    }


}
