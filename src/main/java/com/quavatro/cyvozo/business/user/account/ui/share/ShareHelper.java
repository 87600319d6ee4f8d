/*
 * Builds a per-user share link for each social channel and passes it, with the user's portrait, to
 * that channel's share helper. Every method appends the user id, a share_from tag naming the
 * channel and ShareUtils' time parameter to the given address. The WeChat and Weibo paths load the
 * portrait bitmap asynchronously and share only inside the load callback, so nothing is sent until
 * the image arrives. The QQ and Qzone paths pass the portrait URL instead of a bitmap. Weibo
 * checks the install first, then the stored token, and falls back to SSO authorization, saving a
 * valid token before sharing.
 */
package com.quavatro.cyvozo.business.user.account.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils.BitmapLoadListener;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaWeiboManager;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboAuthListener;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboTokenStore;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.wxshare.WxMiniShare;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;

/**
 * Holds no fields; every method is static and package-private, and any shared state lives in the
 * singletons it calls.
 */
class ShareHelper {

    /**
     * Shares to WeChat Moments as a ShareEntity with a 100x100 portrait thumbnail.
     */
    static void shareToWechatMoments(final Activity context,String shareAddr, final String title, final String summary, final UserModel userModel ) {


        // Only the uid is added here, so "X" with id 7 gives "X?uid=7". The share_from tag and
        // time parameter are added in the callback, so the time is taken when the bitmap arrives.
        final String shareUrl = shareAddr + "?uid=" + userModel.id;

        // Both -1 and 0 show the same not-installed tip and dispatch a message without sharing.
        // Any other value goes on to share.
        switch (WxShareHelper.checkWxState()) {
            case -1: //微信不支持此操作
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                break;
            case 0://微信没有安装
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                break;
            default:
                final String addr = shareUrl;
                final ShareEntity object = new ShareEntity();
                object.title = title;
                object.description = summary;
                final String url = ImageUrlBuilder.resolveUrl(userModel.getPortrait());
                // Title and description are set before the load starts. Image and url are filled
                // in only when onLoaded runs, and the share call follows them.
                BitmapUtils.loadSizedBitmap(url, 100, 100, new BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        object.image = bitmap;
                        object.url = addr + "&share_from=moments&" + ShareUtils.getShareTimeParam();
                        // The only difference from the ShareEntity path in shareToWechat is the
                        // last argument, 1 here and 0 there.
                        WxShareHelper.getInstance(context).share(context,object, 1, 1);
                    }
                });
                break;
            }
    }


    /**
     * Shares to a WeChat chat, either as a mini-program card or as a ShareEntity link, depending
     * on WxMiniShare.isMiniShareEnabled().
     */
    static void shareToWechat(final Activity context,String shareAddr, final String title, final String summary, final UserModel userModel) {

        switch (WxShareHelper.checkWxState()) {

            case -1: //微信不支持此操作
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000,4, 0, "微信不支持此操作");
                break;

            case 0://微信没有安装
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000,4, 0, "微信没有安装");
                break;

            default:
                // Unlike the Moments path, the full address with the time parameter is built
                // before the bitmap loads. Both branches below capture it.
                final String addr = shareAddr + "?uid=" + userModel.id + "&share_from=wechat&" + ShareUtils.getShareTimeParam();
                if (WxMiniShare.isMiniShareEnabled()) {
                    // The mini-program thumbnail is requested at 300x240 through buildSizeUrl and
                    // loaded at that size. The fallback branch asks BitmapUtils for 100x100
                    // instead.
                    String portrait = ImageUrlBuilder.buildSizeUrl(ImageUrlBuilder.resolveUrl(userModel.getPortrait()), 300, 240);
                    BitmapUtils.loadBitmap(portrait, new BitmapLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // The API object comes from the WXAccount singleton built with the
                            // application context, not from the passed Activity.
                            IWXAPI wxApi = WXAccount.getInstance(ResourceUtils.getAppContext()).api;
                            WxMiniShare.UserHomeShareParams shareParams = new WxMiniShare.UserHomeShareParams();
                            shareParams.title = title;
                            shareParams.content = summary;
                            shareParams.uid = userModel.id;
                            shareParams.thumb = bitmap;
                            // The plain web address rides along as webShareUrl in addition to the
                            // uid.
                            shareParams.webShareUrl = addr;
                            WxMiniShare.shareUserHome(wxApi, shareParams);
                        }
                    });
                } else {
                    final ShareEntity object = new ShareEntity();
                    object.title = title;
                    object.description = summary;
                    final String url = ImageUrlBuilder.resolveUrl(userModel.getPortrait());
                    BitmapUtils.loadSizedBitmap(url, 100, 100, new BitmapLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            object.image = bitmap;
                            object.url = addr;
                            WxShareHelper.getInstance(context).share(context,object, 1, 0);
                        }
                    });
                }
                break;
            }
    }

    /**
     * Has three outcomes: a toast if Weibo is missing, a direct share if a stored token is still
     * valid, and otherwise SSO authorization followed by the same share logic.
     */
    static void shareToWeibo(final Activity context, SinaSsoHandler mSsoHandler,String shareAddr, final String title, final String summary, final UserModel userModel) {
        final String addr = shareAddr + "?uid=" + userModel.id + "&share_from=weibo&" + ShareUtils.getShareTimeParam();

        // The not-installed branch only shows a toast and dispatches nothing, unlike the WeChat
        // paths.
        if (!mSsoHandler.isWeiboInstalled()) {
            ToastUtils.show(ResourceUtils.getString(R.string.share_sina_not_install_tip));

        } else if (WeiboTokenStore.read(context).isSessionValid()) {


            String picUrl = ImageUrlBuilder.resolveUrl(userModel.getPortrait());

            // An empty portrait URL skips the bitmap load and shares text with a null image
            // straight away.
            if (TextUtils.isEmpty(picUrl)) {
                MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                // The summary and address are joined with no separator, so "Hi" and "X?uid=7&..."
                // become "HiX?uid=7&...".
                String content = summary + addr;
                SinaWeiboManager.getInstance().shareImage(context, content, null);
            } else {
                String url = picUrl;
                // Relative portrait paths get the IMAGE base URL prepended. The prefix check also
                // matches https addresses, which are left as they are.
                if (!url.startsWith("http")) {
                    url = ConfigUrl.IMAGE.getUrl().concat(picUrl);
                }

                BitmapUtils.loadBitmap(url, new BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                        String content = summary + addr;
                        SinaWeiboManager.getInstance().shareImage(context, content, bitmap);
                    }
                });
            }
        } else {
            // Sharing happens only inside onComplete, after a valid token is parsed and stored.
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (accessToken.isSessionValid()) {
                        // Saving the token lets the next call take the valid-session branch
                        // without authorizing again.
                        WeiboTokenStore.write(context, accessToken);

                        ToastUtils.show(ResourceUtils.getString(R.string.share_auth_success));

                        String picUrl = ImageUrlBuilder.resolveUrl(userModel.getPortrait());
                        // The content is built once, before the branch, so the bitmap callback can
                        // capture it.
                        String content = summary + addr;

                        if (TextUtils.isEmpty(picUrl)) {
                            MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                            SinaWeiboManager.getInstance().shareImage(context, content, null);
                        } else {
                            String url = picUrl;
                            if (!url.startsWith("http")) {
                                url = ConfigUrl.IMAGE.getUrl().concat(picUrl);
                            }

                            BitmapUtils.loadBitmap(url, new BitmapLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                                    SinaWeiboManager.getInstance().shareImage(context, content, bitmap);
                                }
                            });
                        }

                    } else {
                        // The failure toast shows the "code" value from the bundle only when one
                        // is present.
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
                    // Exceptions are dispatched but not toasted, so the user sees no message in
                    // this case.
                    MessageDispatcher.getInstance().dispatch(50001, 4, 0, "发生异常:" + e);
                }
            });

        }
    }

    /**
     * Passes the portrait as a URL to QqShareHelper, so nothing loads here and the share starts
     * right away.
     */
    static void shareToQq(Activity context, String shareAddr, String title, String summary, UserModel userModel, IUiListener qqShareListener) {

        String shareUrl = shareAddr + "?uid=" + userModel.id + "&share_from=qq&" + ShareUtils.getShareTimeParam();

        String picUrl = ImageUrlBuilder.resolveUrl(userModel.getPortrait());
        // A null portrait URL is passed through as null instead of being prefixed.
        if(picUrl != null && !picUrl.startsWith("http")){
            picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
        }

        QqShareHelper.getInstance().share(context, false, title, summary, shareUrl, picUrl, qqShareListener);
    }

    /**
     * Follows shareToQq, but with the qzone share_from tag and QqShareHelper.shareToQzone.
     */
    static void shareToQzone(Activity context,String shareAddr,String title,String content,UserModel userModel,IUiListener callback){
        String shareUrl = shareAddr + "?uid=" + userModel.id + "&share_from=qzone&" + ShareUtils.getShareTimeParam();
        String picUrl = ImageUrlBuilder.resolveUrl(userModel.getPortrait());
        if(picUrl != null && !picUrl.startsWith("http")){
            picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
        }
        QqShareHelper.getInstance().shareToQzone(context,title,content,shareUrl,picUrl,callback);
    }
}
