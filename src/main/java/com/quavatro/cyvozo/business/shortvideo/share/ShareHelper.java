/*
 * Builds share requests for a short video and sends them to WeChat moments, WeChat friends, Sina
 * Weibo, QQ and Qzone through the matching helper singletons. Each entry point tags the share link
 * with a share_from value and the share time (the Qzone path does neither) and appends the video
 * size. A relative cover path becomes absolute by prefixing the ConfigUrl.IMAGE URL. The WeChat
 * paths check the client state and share only once a 100 by 100 thumbnail has loaded; the Weibo
 * path reuses a stored token or authorizes first. Outcomes are reported through toasts and
 * MessageDispatcher events.
 */
package com.quavatro.cyvozo.business.shortvideo.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaWeiboManager;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboAuthListener;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboTokenStore;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareData;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;

/**
 * Static methods only and no fields; each call takes the activity to share from.
 */
public class ShareHelper {

    /**
     * 朋友圈
     */
    public static void shareWeChatMoments(final Activity context, final String title, final String content, final String picurl, final String share_addr, final int videoWidth, final int videoHeight) {
        // The returned instance is not kept; the call comes before the static checkWxState, and
        // the share step fetches the instance again.
        WxShareHelper.getInstance(context);
        // States -1 and 0 show the not-installed toast and dispatch a failure event, state 2 shows
        // the check-failure toast, and any other value goes on to share.
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                break;
            case 2:
                ToastUtils.show(ResourceUtils.getString(R.string.share_wx_check_failure));
                break;

            default:
                final ShareData shareData = new ShareData();
                shareData.shareType = 8;
                shareData.content = content;
                shareData.title = title;
                // A cover path not starting with "http" is taken as relative to the image host, so
                // "a/b.jpg" becomes the ConfigUrl.IMAGE URL followed by "a/b.jpg"; https URLs also
                // pass unchanged.
                String picurltemp = picurl;
                if (!picurltemp.startsWith("http")) {
                    picurltemp = ConfigUrl.IMAGE.getUrl().concat(picurltemp);
                }
                final String shareAddr = share_addr;
                final String picurl2 = picurltemp;
                // Nothing is shared until this callback runs and fills in the rest of the share
                // data, which is why the values it needs are copied into final locals.
                BitmapUtils.loadBitmap(picurltemp, 100, 100, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onLoad(Bitmap bitmap) {
                        shareData.thumbnail = bitmap;
                        shareData.url = picurl2;
                        // The link gets share_from=moments, the time parameter and, when both
                        // sizes are known, the video size; with 720 by 1280 it ends in
                        // "&w=720&h=1280".
                        shareData.imageUrl = shareAddr + "&share_from=moments&" + ShareUtils.getShareTimeParam();
                        shareData.imageUrl = appendVideoSize(shareData.imageUrl, videoWidth, videoHeight);
                        // The share call differs from the friends path only in this last argument.
                        WxShareHelper.getInstance(context).share(context, toShareEntity(shareData), 1, 1);
                    }
                });
                break;
        }
    }

    /**
     * 微信好友
     */
    public static void shareWeChatFriends(final Activity context, final String title, final String content, final String picurl, final String share_addr, final int videoWidth, final int videoHeight) {
        // Same flow as shareWeChatMoments; only the share_from value and the last share argument
        // differ.
        WxShareHelper.getInstance(context);
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                break;
            case 2:
                ToastUtils.show(ResourceUtils.getString(R.string.share_wx_check_failure));
                break;
            default:
                final ShareData shareData = new ShareData();
                shareData.shareType = 8;
                shareData.content = content;
                shareData.title = title;
                String picurltemp = picurl;
                if (!picurltemp.startsWith("http")) {
                    picurltemp = ConfigUrl.IMAGE.getUrl().concat(picurltemp);
                }
                final String shareAddr = share_addr;
                final String picurl2 = picurltemp;
                BitmapUtils.loadBitmap(picurltemp, 100, 100, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onLoad(Bitmap bitmap) {
                        shareData.thumbnail = bitmap;
                        shareData.url = picurl2;
                        shareData.imageUrl = shareAddr + "&share_from=wechat&" + ShareUtils.getShareTimeParam();
                        shareData.imageUrl = appendVideoSize(shareData.imageUrl, videoWidth, videoHeight);
                        WxShareHelper.getInstance(context).share(context, toShareEntity(shareData), 1, 0);
                    }
                });
                break;
        }
    }

    /**
     * 新浪微博
     */
    public static void shareToSinaWeibo(final Activity context, final SinaSsoHandler ssoHandler, final String title, String share_addr, final String picUrl, final Bitmap bitmap, final int videoWidth, final int videoHeight) {
        // The link is built before the install check, so the direct share and the
        // post-authorization share both use it.
        share_addr = appendVideoSize(share_addr + "&share_from=weibo&" + ShareUtils.getShareTimeParam(), videoWidth, videoHeight);

        if (!ssoHandler.isWeiboInstalled()) {
            ToastUtils.show(ResourceUtils.getString(R.string.share_sina_not_install_tip));
            return;
        }
        Oauth2AccessToken unKeepAccesstoken = WeiboTokenStore.read(context);
        final String shareAddr = share_addr;
        // A stored session that is still valid shares at once; otherwise authorization runs, and
        // the share happens only after it returns a valid token.
        if (unKeepAccesstoken.isSessionValid()) {
            //本地封面
            if (TextUtils.isEmpty(picUrl)) {
                // With no cover URL, the bitmap argument is shared as is; the event is dispatched
                // before the share call.
                MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                SinaWeiboManager.getInstance().shareImage(context, buildSinaContent(title, shareAddr), bitmap);
            } else {
                //在线视频封面
                String livePicUrl = picUrl;
                if (!livePicUrl.startsWith("http")) {
                    livePicUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
                }

                // This load passes no target size, unlike the WeChat thumbnails. The loaded bitmap
                // shadows the method's bitmap argument, which this branch does not use.
                BitmapUtils.loadBitmap(livePicUrl, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onLoad(Bitmap bitmap) {
                        MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                        SinaWeiboManager.getInstance().shareImage(context, buildSinaContent(title, shareAddr), bitmap);
                    }
                });
            }


        } else {
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (accessToken.isSessionValid()) {
                        // The new token is stored, so the next share takes the valid-session
                        // branch without authorizing again.
                        WeiboTokenStore.write(context, accessToken);
                        ToastUtils.show(ResourceUtils.getString(R.string.share_auth_success));
                        //本地封面
                        if (TextUtils.isEmpty(picUrl)) {
                            MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                            SinaWeiboManager.getInstance().shareImage(context, buildSinaContent(title, shareAddr), bitmap);
                            return;
                        }
                        //在线视频封面
                        String livePicUrl = picUrl;
                        if (!livePicUrl.startsWith("http")) {
                            livePicUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
                        }

                        BitmapUtils.loadBitmap(livePicUrl, new BitmapUtils.BitmapLoadListener() {
                            @Override
                            public void onLoad(Bitmap bitmap) {
                                MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                                SinaWeiboManager.getInstance().shareImage(context, buildSinaContent(title, shareAddr), bitmap);
                            }
                        });
                    } else {
                        // An invalid token can still come with a "code" entry in the bundle; when
                        // present it is appended to the failure toast on a new line.
                        String code = values.getString("code");
                        String message = ResourceUtils.getString(R.string.share_auth_failure);
                        if (!TextUtils.isEmpty(code)) {
                            message = message + "\nObtained the code: " + code;
                        }
                        ToastUtils.show(message);
                        MessageDispatcher.getInstance().dispatch(50001, 4, 0, "认证失败");
                    }
                }

                @Override
                public void onCancel() {
                    ToastUtils.show(ResourceUtils.getString(R.string.share_auth_cancel));
                    MessageDispatcher.getInstance().dispatch(50001, 2, 0, "没有验证-验证完后分享-取消分享");

                }

                @Override
                public void onWeiboException(WeiboException e) {
                    // SDK exceptions only dispatch an event; unlike cancellation and auth failure,
                    // no toast is shown.
                    MessageDispatcher.getInstance().dispatch(50001, 4, 0, "发生异常:" + e);
                }
            });
        }
    }

    /**
     * The web page WeChat shows: imageUrl carries the share link, content the description.
     */
    private static ShareEntity toShareEntity(ShareData shareData) {
        ShareEntity entity = new ShareEntity();
        entity.url = shareData.imageUrl;
        entity.title = shareData.title;
        entity.description = shareData.content;
        // The thumbnail is the 100 by 100 bitmap loaded before the share.
        entity.image = shareData.thumbnail;
        return entity;
    }

    private static String appendVideoSize(String share_addr, int videoWidth, int videoHeight) {
        // Both sizes must differ from -1 for anything to be appended: ("x?id=1", 720, 1280)
        // returns "x?id=1&w=720&h=1280", while a width of -1 returns the input unchanged. Any
        // other value, including 0, is appended as it is.
        if (videoHeight != -1 && videoWidth != -1)
            share_addr += "&w=" + videoWidth + "&h=" + videoHeight;
        return share_addr;
    }


    /**
     * 分享图片给QQ
     */
    public static void shareImageToQq(Activity context, boolean localImage, String title, String content, String share_addr, String picUrl, int videoWidth, int videoHeight, IUiListener qqShareListener) {
        // Unlike shareToQq, this link gets only the video size, with no share_from or time
        // parameter, and it is sent to Qzone.
        share_addr = appendVideoSize(share_addr, videoWidth, videoHeight);
        String imageUrl = picUrl;


        // A null URL or a local image is passed through untouched; only a remote path that does
        // not start with "http" gets the image-host prefix.
        if (null != picUrl && !localImage && !picUrl.startsWith("http")) {
            imageUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
        }
        QqShareHelper.getInstance().shareToQzone(context, title, content, share_addr, imageUrl, qqShareListener);
    }

    /**
     * 生成新浪微博的内容文本
     */
    private static String buildSinaContent(String content, String shareAddr) {
        // The share link is formatted into the share_withsina_livedesc string, which is appended
        // after the title text.
        return content + ResourceUtils.getString(R.string.share_withsina_livedesc,
                shareAddr);
    }

    /**
     * 分享到qq，可以是图片也可以是视频
     *
     * @param localImage      是否是本地图片
     */
    public static void shareToQq(final Activity context, final String title, final String content, final String share_addr, final String picUrl, IUiListener qqShareListener, boolean localImage, final int videoWidth, final int videoHeight) {

        // The link is tagged share_from=qq plus the time parameter before the size is appended.
        String share_url = share_addr + "&share_from=qq&" + ShareUtils.getShareTimeParam();
        share_url = appendVideoSize(share_url, videoWidth, videoHeight);
        String imageUrl = picUrl;


        if (null != picUrl && !localImage && !picUrl.startsWith("http")) {
            imageUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
        }
        QqShareHelper.getInstance().share(context, false, title, content, share_url, imageUrl, qqShareListener);
    }
}
