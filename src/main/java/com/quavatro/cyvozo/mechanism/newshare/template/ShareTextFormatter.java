/*
 * Fills share text templates by replacing literal placeholder tokens such as {$livename} with
 * live-room and user values. formatShareText replaces most tokens in one pass and falls back to a
 * default tip string when the result is empty. It leaves {$shareurl} for fillShareUrl. The other
 * fill methods each replace one or two tokens on an already formatted string. All of them use
 * String.replace, so every occurrence of a token is replaced.
 */
package com.quavatro.cyvozo.mechanism.newshare.template;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class ShareTextFormatter {

    /**
     * 标签 & 标记 & 占位字符串有 ：
     * <p>
     * {$nickname} 昵称
     * {$username} 用户名
     * {$attribute} 直播间属性
     * {$livename} 直播间名称
     * {$shareurl} 分享链接
     * {$creatorname} 创建者名称
     * {$usernu}    在线人数
     * {$point}    主播影响力
     */

    /**
     * 替换分享文案中的占位符，结果为空时使用默认文案
     */
    public static String formatShareText(String src,
                                         boolean alterDescription,
                                         String type,
                                         String creatorName,
                                         String liveTitle,
                                         String userName,
                                         String onlineNum,
                                         String popularVot) {
        String description;
        // Stays empty when no user is logged in, which turns off the nickname swap below.
        String uid = "";
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (null != currentUser)
            uid = String.valueOf(currentUser.id);

        // A name that starts with the default nickname prefix and contains the current uid is
        // shown as the "me" string instead; userName must be non-null.
        if (!uid.isEmpty() && userName.startsWith(ResourceUtils.getString(R.string.default_nick_name)) && userName.contains(uid)) {
            userName = ResourceUtils.getString(R.string.me_txt);
        }
        // Null or empty values become "", so a template of just "{$livename}" with a null
        // liveTitle yields "". The {$nickname} token is filled from creatorName.
        description = src.replace("{$attribute}", (StringUtils.isEmpty((CharSequence) type) ? "" : type))
                .replace("{$creatorname}", (StringUtils.isEmpty((CharSequence) creatorName) ? "" : creatorName))
                .replace("{$livename}", (StringUtils.isEmpty((CharSequence) liveTitle) ? "" : liveTitle))
                .replace("{$username}", (StringUtils.isEmpty((CharSequence) userName) ? "" : userName))
                .replace("{$usernu}", (StringUtils.isEmpty((CharSequence) onlineNum) ? "" : onlineNum))
                .replace("{$point}", (StringUtils.isEmpty((CharSequence) popularVot) ? "" : popularVot))
                .replace("{$nickname}", (StringUtils.isEmpty((CharSequence) creatorName) ? "" : creatorName));

        // The result is empty only when src was empty or held nothing but tokens that resolved to
        // "".
        if (StringUtils.isEmpty((CharSequence) description)) {
            if (alterDescription) {
                description = ResourceUtils.getString(ShareUtils.DEFAULT_TIPS_CONTENT);
            } else {
                description = ResourceUtils.getString(ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
            }
        }
        return description;
    }

    public static String fillShareUrl(String shareDetail, String shareUrl) {
        // Every {$shareurl} occurrence is replaced; shareUrl must be non-null, because
        // String.replace rejects a null replacement.
        return shareDetail.replace("{$shareurl}", shareUrl);

    }

    public static String fillNickname(String shareDetail, String nickname) {
        return shareDetail.replace("{$nickname}", nickname);
    }

    public static String fillLiveName(String shareDetail, String liveName) {
        return shareDetail.replace("{$livename}", liveName);
    }

    public static String fillLiveAndNickname(String shareDetail, String liveName, String nickname) {
        // Unlike the single-token fill methods, empty values are skipped and their tokens stay in
        // place, and a null or empty shareDetail is returned unchanged.
        if (!TextUtils.isEmpty(shareDetail)) {
            if (!TextUtils.isEmpty(liveName)) {
                shareDetail =  shareDetail.replace("{$livename}", liveName);
            }

            if (!TextUtils.isEmpty(nickname)) {
                shareDetail =  shareDetail.replace("{$nickname}", nickname);
            }

        }
        return shareDetail;
    }

}
