/*
 * Sends WeChat mini-program share cards and routes links that come back from WeChat into the app.
 * shareUserHome and shareLive each build a WXMiniProgramObject from a params object, wrap it in a
 * WXMediaMessage whose thumbnail comes from toThumbBytes, and send it as a SendMessageToWX
 * request. The mini-program page path comes from the params' buildPath, which appends the current
 * user's uid from UserManager as share_uid. handleShowMessage runs the opposite way, opening the
 * messageExt link of an incoming WeChat show-message request.
 */
package com.quavatro.cyvozo.wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.mechanism.helper.AssertHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("WeakerAccess")
public class WxMiniShare {

    /**
     * Reads the wechat_mini_share switch from ServiceInfoManager; neither share method checks it,
     * so any gating happens at the caller.
     */
    public static boolean isMiniShareEnabled() {
        return ServiceInfoManager.getInstance().isSwitchEnabled("wechat_mini_share");
    }

    /**
     * Shares a user's home page to a friend chat; a null params.thumb yields an empty thumbnail
     * array rather than null.
     */
    public static void shareUserHome(@NonNull IWXAPI wxApi, @NonNull UserHomeShareParams params) {
        Logger.infoRecord(true, "微信小程序分享个人主页: %s", params);

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = params.webShareUrl;// 兼容低版本的网页链接
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = params.buildPath();            //小程序页面路径

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = params.title;                    // 小程序消息title
        msg.description = params.content;               // 小程序消息desc
        msg.thumbData = toThumbBytes(params.thumb); // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat echoes the transaction back in its response, so this value is what ties a later
        // result to this request.
        req.transaction = WxShareHelper.generateTransaction("webpage");
        req.message = msg;
        req.scene = 0;  //分享到好友会话
        // sendReq only hands the request to the WeChat client; the outcome arrives later through
        // the SDK's response callback, not from this call.
        wxApi.sendReq(req);
    }

    /**
     * Same steps as shareUserHome; only the params type, and so the page path and default texts,
     * differ.
     */
    public static void shareLive(@NonNull IWXAPI wxApi, @NonNull LiveShareParams params) {
        Logger.infoRecord(true, "微信小程序分享直播: %s", params);

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = params.webShareUrl;// 兼容低版本的网页链接
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = params.buildPath();            //小程序页面路径

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = params.title;                    // 小程序消息title
        msg.description = params.content;               // 小程序消息desc
        msg.thumbData = toThumbBytes(params.thumb); // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WxShareHelper.generateTransaction("webpage");
        req.message = msg;
        req.scene = 0;  //分享到好友会话
        wxApi.sendReq(req);
    }

    /**
     * Returns an empty array instead of null when there is no bitmap. The stream starts at 131072
     * bytes (128 KB), so a thumbnail up to that size fits without the buffer growing. PNG is
     * lossless, so Bitmap.compress ignores the quality value 80.
     */
    private static byte[] toThumbBytes(@Nullable Bitmap thumb) {
        if (thumb == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(131072);
        thumb.compress(Bitmap.CompressFormat.PNG, 80, out);
        return out.toByteArray();
    }

    /**
     * Opens the link carried in messageExt through LinkRouter with a fixed source tag. A null
     * message or empty link is first passed to AssertHelper and, if execution continues, skipped
     * by the checks that follow. Any exception thrown while routing is reported through
     * CrashReport rather than propagated to the caller.
     */
    public static void handleShowMessage(@NonNull Context context, @NonNull ShowMessageFromWX.Req showReq) {

        WXMediaMessage wxMsg = showReq.message;
        AssertHelper.assertValid(wxMsg != null);
        if (wxMsg != null) {
            String link = wxMsg.messageExt;
            AssertHelper.assertValid(!TextUtils.isEmpty(link));
            Logger.infoRecord(true, "微信小程序打开音泡，link: %s", link);
            try {
                if (!TextUtils.isEmpty(link)) {
                    LinkRouter.openLink(context, link, "inkeminiprogram");
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    @SuppressWarnings("unused")
    public static class UserHomeShareParams {
        public int uid;
        /**
         * Defaults used when the caller leaves title and content unset.
         */
        public String title = "美丽如我，还不快来音泡看一下";
        public String content = "快到碗里来";
        public String webShareUrl;
        public Bitmap thumb;

        /**
         * For example, uid 42 while the current user is 7 gives a path ending in
         * from=anchor_card&uid=42&share_uid=7.
         */
        String buildPath() {
            return "/pages/anchor/anchor?&origin=inkeapp&from=anchor_card&uid=" + uid + "&share_uid="
                    + UserManager.getInstance().getUid();
        }

        @Override
        public String toString() {
            return "UserHomeShareParams{" +
                "uid=" + uid +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", webShareUrl='" + webShareUrl + '\'' +
                ", thumb=" + thumb +
                '}';
        }
    }

    @SuppressWarnings("unused")
    public static class LiveShareParams {
        public int uid;
        public String liveId;
        public String title = "快来看直播吧";
        public String content = "来自音泡的分享";
        public String webShareUrl;
        public Bitmap thumb;

        /**
         * For example, uid 42, liveId "abc" and current user 7 give a path ending in
         * uid=42&liveid=abc&share_uid=7.
         */
        String buildPath() {
            return "/pages/index/index?origin=inkeapp&uid=" + uid + "&liveid=" + liveId + "&share_uid="
                    + UserManager.getInstance().getUid();
        }

        @Override
        public String toString() {
            return "LiveShareParams{" +
                "uid=" + uid +
                ", liveId='" + liveId + '\'' +
                ", thumb=" + thumb +
                ", webShareUrl='" + webShareUrl + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
        }
    }
}
