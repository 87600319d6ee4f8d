/*
 * Shares a web page to WeChat through a lazily created singleton. share prepares the image, then
 * shareWebpage checks WeChat's state and builds a message with a title, description and thumbnail.
 * The message either answers a request from WeChat or is sent as a new request to a chat or the
 * timeline. Failures before sending show a toast and post message 50000 with arg 4. The IWXAPI and
 * launchExtras are static and shared by all callers, and shareTo holds the last target.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.weixin;

import android.content.Context;
import android.os.Bundle;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WxShareHelper {

    /**
     * Set by the constructor; because checkWxState is static, it reports 2 until an instance has
     * been built.
     */
    private static IWXAPI api;

    private Context context;

    private static WxShareHelper instance;

    /**
     * buildRespTransaction reads the transaction id of WeChat's request from these extras, so they
     * must be set before a reply-mode share.
     */
    public static Bundle launchExtras;

    public int shareTo = 0;

    public static WxShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxShareHelper(context);
        }
        return instance;
    }

    private WxShareHelper(final Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WX_APP_ID");
        this.context = AppContexts.getAppContext();
    }

    public void share(final Context context, ShareEntity entity, int shareType, int shareTo) {

        this.shareTo = shareTo;
        try {
            // A failed image preparation is printed and the share goes on with entity.image
            // unchanged; for a null entity the NullPointerException is caught here too, and
            // shareWebpage then reports empty content.
            entity.image = BitmapUtils.prepareImage(context, entity.image);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        shareWebpage(entity, shareType, shareTo);
    }

    /**
     * 分享网页
     */
    private int shareWebpage(ShareEntity entity, int shareType, int shareTo) {

        int res = 0;

        if (entity == null) {
            ToastUtil.show(AppContexts.getString4(R.string.share_content_empty));
            MessageDispatcher.getInstance().postMessage(50000, 4, 0, "分享内容为空");

            return res;
        }

        // checkWxState codes: 1 proceeds; -1 means the reported API level is not positive or is
        // below the threshold; 0 means not installed; 2 means there is no api object. Any other
        // value also proceeds.
        switch (checkWxState()) {
            case -1:
                ToastUtil.show(AppContexts.getString4(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().postMessage(50000, 4, 0, "不支持此操作");
                res = -1;
                return res;
            case 0:
                try {
                    ToastUtil.show(AppContexts.getString4(R.string.share_not_install_tip));
                    MessageDispatcher.getInstance().postMessage(50000, 4, 0, "没有安装");
                    return res;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            case 2:
                ToastUtil.show(AppContexts.getString4(R.string.share_wx_check_failure));
                MessageDispatcher.getInstance().postMessage(50000, 4, 0, "检测失败");
                res = 2;
                return res;
            case 1:
                break;
            default:
                break;
        }

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = entity.url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        // shareTo 1 targets the timeline, where the description doubles as the title; any other
        // value sends to a chat with the real title.
        if (shareTo == 1) {
            msg.title = entity.description;
        } else {
            msg.title = entity.title;
        }
        msg.description = entity.description;
        // Without an image, the launcher icon decoded at 150x150 is used; otherwise the image is
        // scaled to 180x180.
        msg.setThumbImage(entity.image == null ? BitmapUtils.decodeDrawable(context, R.drawable.ic_launcher, 150, 150) : BitmapUtils.scaleBitmap(entity.image, 180, 180));

        // shareType 0 replies to a request WeChat sent this app and reuses its transaction; 1
        // starts a new send whose transaction is a prefix plus the current milliseconds; other
        // values send nothing.
        switch (shareType) {
            case 0:
                GetMessageFromWX.Resp getmessageResp = new GetMessageFromWX.Resp();
                getmessageResp.transaction = buildRespTransaction();
                getmessageResp.message = msg;
                api.sendResp(getmessageResp);
                break;
            case 1:
                SendMessageToWX.Req sendmessageReq = new SendMessageToWX.Req();
                sendmessageReq.transaction = generateTransaction("duomi");
                sendmessageReq.message = msg;
                sendmessageReq.scene = shareTo == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(sendmessageReq);
                break;

            default:
                break;
        }

        return res;
    }

    /**
     * Starts at 1 and keeps that value only when api exists, WeChat is installed and its supported
     * API level reaches the threshold; that path also registers the app id.
     */
    public static int checkWxState() {
        int errorCode = 1;

        if (api == null) {
            errorCode = 2;
        } else if (!api.isWXAppInstalled()) {
            errorCode = 0;
        } else if (api.getWXAppSupportAPI() > 0) {
            // minimum supported WeChat API level
            if (api.getWXAppSupportAPI() >= 553779201) {
                if (!api.registerApp("YOUR_WX_APP_ID")) {
                }
            } else {
                errorCode = -1;
            }
        } else {
            errorCode = -1;
        }

        return errorCode;
    }

    /**
     * Brings WeChat up, e.g. after a share text was copied for pasting there.
     */
    public boolean openWeChat() {
        return api.openWXApp();
    }

    /**
     * A null type gives just the milliseconds, so a time of 42 gives "42", while "duomi" gives
     * "duomi42".
     */
    public static String generateTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private String buildRespTransaction() {
        GetMessageFromWX.Req request = new GetMessageFromWX.Req(launchExtras);
        return request.transaction;
    }

}
