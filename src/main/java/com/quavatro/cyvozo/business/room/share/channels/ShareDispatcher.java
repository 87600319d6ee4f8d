/*
 * Static helpers that share a live room to WeChat moments, WeChat friends, Weibo, QQ and Qzone.
 * Each entry point reports a share action through ShareTracker before sharing, then appends
 * share_uid, a share_from tag and a time parameter to the share address. The text comes from a
 * tips template picked by channel and by whether the live name is empty, then filled with the live
 * name and host nickname. Relative picture paths get the configured image base URL in front.
 * WeChat and Weibo load a bitmap and share from the load callback, while QQ and Qzone pass the
 * picture URL straight on. The class keeps no state, so each call stands alone.
 */
package com.quavatro.cyvozo.business.room.share.channels;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareData;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.newshare.template.ShareTextFormatter;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaWeiboManager;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboAuthListener;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboTokenStore;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;

public class ShareDispatcher {
    /**
     * enter and liveModel must be non-null, and liveModel.creator too unless enter is "start" or
     * "secret". picurl must be non-null because startsWith is called on it.
     */
    public static void shareToWeixinMoments(final Activity context, final String hostName,
                                            final String livename, String picurl, final String share_addr,
                                            LiveModel liveModel, String enter) {
        // "start" and "secret" match case-sensitively and report the current user's uid with role
        // "0". "record" matches ignoring case, reports the creator with the computed role and
        // scene "record", and leaves the last field empty. Any other value reports the creator
        // with scene "live" and repeats enter as the last field.
        if (enter.equals("start") || enter.equals("secret")) {
            ShareTracker.sendShareAction(liveModel.id, UserManager.getInstance().getUid(), "0",
                    enter, "weixin_zone", "0", "live", "", enter);
        } else if (enter.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "weixin_zone", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "weixin_zone", "0", "live", "", enter);
        }
        // The uid is added with a leading "&", so it becomes one more query parameter. For example
        // "p?r=1" with uid 42 becomes "p?r=1&share_uid=42".
        final String share_addrxyt = share_addr + "&share_uid=" + UserManager.getInstance().getUid();
        // States -1 and 0 both show the same toast and dispatch with different reason texts, then
        // return before any share data is built. Any other value goes on to share.
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                return;
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                return;
            default:
                final ShareData object = new ShareData();
                object.shareType = 8;
                // With no live name, title and content are both filled from the template's
                // content, so they end up the same.
                if (TextUtils.isEmpty(livename)) {
                    TipsModel tipsModel = ShareUtils.getTipsModel("wxfriends_noname",
                            ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    object.content = ShareTextFormatter.fillNickname(tipsModel.getContent(), hostName);
                    object.title = ShareTextFormatter.fillNickname(tipsModel.getContent(), hostName);
                } else {
                    TipsModel tipsModel = ShareUtils.getTipsModel("wxfriends",
                            ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    // The live name is filled first and the nickname second, on the content and
                    // then on the title.
                    object.content = ShareTextFormatter.fillLiveName(tipsModel.getContent(), livename);

                    object.content = ShareTextFormatter.fillNickname(object.content, hostName);
                    object.title = ShareTextFormatter.fillLiveName(tipsModel.getTitle(), livename);
                    object.title = ShareTextFormatter.fillNickname(object.title, hostName);
                    // If the filled title comes out empty, the raw live name is used as the title.
                    if (TextUtils.isEmpty(object.title)) {
                        object.title = livename;
                    }
                }

                // Anything not starting with "http" counts as a path under the image base. For
                // example "a/b.jpg" becomes the base URL followed by "a/b.jpg".
                if (!picurl.startsWith("http")) {
                    picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
                }
                // picurl is reassigned above, so it is copied into a final local that the
                // anonymous listener can capture.
                final String picurltemp = picurl;
                // Nothing reaches WeChat until this callback runs. The share data is finished and
                // sent only inside it.
                BitmapUtils.loadBitmap(picurltemp, 100, 100, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        object.thumbnail = bitmap;
                        // url holds the picture address, while imageUrl holds the page link.
                        // toShareEntity sends imageUrl as the entity's url.
                        object.url = picurltemp;
                        object.imageUrl = share_addrxyt + "&" + "share_from=moments" + "&" + ShareUtils.getShareTimeParam();

                        // The final argument is 1 here and 0 in shareToWeixinFriends. That is the
                        // only difference between the two share calls.
                        WxShareHelper.getInstance(context).share(context, toShareEntity(object), 1, 1);
                    }
                });
                break;
        }
    }

    public static void shareToWeixinFriends(final Activity context, final String hostName,
                                            final String livename, String picurl, String share_addr,
                                            LiveModel liveModel, String enter) {
        if (enter.equals("start") || enter.equals("secret")) {
            ShareTracker.sendShareAction(liveModel.id, UserManager.getInstance().getUid(), "0",
                    enter, "weixin", "0", "live", "", enter);
        } else if (enter.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "weixin", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "weixin", "0", "live", "", enter);
        }
        final String share_addrxyt = share_addr + "&share_uid=" + UserManager.getInstance().getUid();
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                return;
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                return;
            default:
                final ShareData object = new ShareData();
                object.shareType = 8;

                // Unlike the moments variant, the no-name case fills the title from the template's
                // title. The named case has no fallback to the live name.
                if (TextUtils.isEmpty(livename)) {
                    TipsModel tipsModel = ShareUtils.getTipsModel("wechat_noname",
                            ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    object.content = ShareTextFormatter.fillNickname(tipsModel.getContent(), hostName);
                    object.title = tipsModel.getTitle();
                    object.title = ShareTextFormatter.fillNickname(object.title, hostName);
                } else {
                    TipsModel tipsModel = ShareUtils.getTipsModel("wechat",
                            ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    object.content = ShareTextFormatter.fillLiveName(tipsModel.getContent(), livename);
                    object.content = ShareTextFormatter.fillNickname(object.content, hostName);
                    object.title = ShareTextFormatter.fillLiveName(tipsModel.getTitle(), livename);
                    object.title = ShareTextFormatter.fillNickname(object.title, hostName);
                }

                if (!picurl.startsWith("http")) {
                    picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
                }
                final String picurltemp = picurl;
                BitmapUtils.loadBitmap(picurltemp, 100, 100, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        object.thumbnail = bitmap;
                        object.url = picurltemp;
                        // Tagged share_from=wechat, so it can be told apart from the moments link.
                        object.imageUrl = share_addrxyt + "&share_from=wechat&" + ShareUtils.getShareTimeParam();
                        WxShareHelper.getInstance(context).share(context, toShareEntity(object), 1, 0);
                    }
                });
                break;
        }
    }

    public static void shareToWeibo(final Activity context, final SinaSsoHandler mSsoHandler,
                                    final String hostName, final String livename,
                                    final String share_addr,
                                    final String picUrl, final Bitmap bitmap, final boolean needLoading,
                                    LiveModel liveModel, String enter) {

        if (enter.equals("start") || enter.equals("secret")) {
            ShareTracker.sendShareAction(liveModel.id, UserManager.getInstance().getUid(), "0",
                    enter, "weibo", "0", "live", "", enter);
        } else if (enter.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "weibo", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "weibo", "0", "live", "", enter);
        }

        // The full link, including share_from=weibo and the time parameter, is built once. The
        // template later inserts it into the post text.
        final String share_addr_new = share_addr + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=weibo&" + ShareUtils.getShareTimeParam();
        // Without the Weibo app, only a toast is shown; nothing is dispatched or shared.
        if (!mSsoHandler.isWeiboInstalled()) {
            ToastUtils.show(ResourceUtils.getString(R.string.share_sina_not_install_tip));
        } else if (WeiboTokenStore.read(context).isSessionValid()) {
            // With no picture URL, the bitmap passed in is shared as it is.
            if (TextUtils.isEmpty(picUrl)) {
                // The dispatch is sent before shareImage is called. Both template branches fill
                // live name and nickname first, then the share URL.
                MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                if (TextUtils.isEmpty(livename)) {
                    TipsModel tipsModel = ShareUtils.getTipsModel("weibo_noname",
                            ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    SinaWeiboManager.getInstance().shareImage(context, ShareTextFormatter.fillShareUrl(ShareTextFormatter.fillLiveAndNickname(tipsModel.getContent(),
                            livename, hostName), share_addr_new), bitmap);
                } else {
                    TipsModel tipsModel = ShareUtils.getTipsModel("weibo",
                            ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    SinaWeiboManager.getInstance().shareImage(context, ShareTextFormatter.fillShareUrl(ShareTextFormatter.fillLiveAndNickname(tipsModel.getContent(),
                            livename, hostName), share_addr_new), bitmap);
                }
            } else {
                String livePicUrl = picUrl;
                if (!livePicUrl.startsWith("http")) {
                    livePicUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
                }
                // The callback's bitmap parameter shadows the method's bitmap, so the loaded
                // picture is the one shared.
                BitmapUtils.loadBitmap(livePicUrl, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                        if (TextUtils.isEmpty(livename)) {
                            TipsModel tipsModel = ShareUtils.getTipsModel("weibo_noname",
                                    ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                            // A missing no-name template falls back to an empty template string,
                            // which is still filled and shared.
                            if (tipsModel != null) {
                                SinaWeiboManager.getInstance().shareImage(context, ShareTextFormatter.fillShareUrl(ShareTextFormatter.fillLiveAndNickname(tipsModel.getContent(),
                                        livename, hostName), share_addr_new), bitmap);
                            } else {
                                SinaWeiboManager.getInstance().shareImage(context, ShareTextFormatter.fillShareUrl(ShareTextFormatter.fillLiveAndNickname("",
                                        livename, hostName), share_addr_new), bitmap);
                            }
                        } else {
                            TipsModel tipsModel = ShareUtils.getTipsModel("weibo",
                                    ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                            if (tipsModel != null) {
                                SinaWeiboManager.getInstance().shareImage(context, ShareTextFormatter.fillShareUrl(ShareTextFormatter.fillLiveAndNickname(tipsModel.getContent(),
                                        livename, hostName), share_addr_new), bitmap);
                            }
                        }
                    }
                });
            }


        } else {
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    // The token is parsed from the bundle the authorization returns.
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (accessToken.isSessionValid()) {
                        // Storing the token makes the next call take the direct-share branch
                        // above.
                        WeiboTokenStore.write(context, accessToken);
                        ToastUtils.show(ResourceUtils.getString(R.string.share_auth_success));
                        if (TextUtils.isEmpty(picUrl)) {
                            MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                            // After a fresh authorization, the text comes from buildShareDesc
                            // string resources rather than tips templates.
                            SinaWeiboManager.getInstance().shareImage(context, buildShareDesc(true, hostName, livename, share_addr_new), bitmap);
                        } else {
                            String livePicUrl = picUrl;
                            if (!livePicUrl.startsWith("http")) {
                                livePicUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
                            }
                            BitmapUtils.loadBitmap(livePicUrl,
                                    new BitmapUtils.BitmapLoadListener() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap) {
                                            MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
                                            SinaWeiboManager.getInstance().shareImage(context, buildShareDesc(true, hostName, livename, share_addr_new), bitmap);
                                        }
                                    });
                        }
                    } else {
                        // On an invalid token, any returned code is appended to the failure toast.
                        // For example code "21" yields the failure text followed by "\nObtained
                        // the code: 21".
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
                    // Cancelling shows a toast and dispatches status 2, unlike the status 4 used
                    // for failures.
                    MessageDispatcher.getInstance().dispatch(50001, 2, 0, "没有验证-验证完后分享-取消分享");                }

                @Override
                public void onWeiboException(WeiboException e) {
                    // The exception is added to the dispatched text through its string form.
                    MessageDispatcher.getInstance().dispatch(50001, 4, 0, "发生异常:" + e);                }
            });
        }
    }

    /**
     * Picks one of four string resources. Sina variants include the share address, while the
     * others do not. An empty or null des selects the "without desc" form, which uses hostName
     * instead. For example (true, "Ann", null, addr) formats share_withsina_withoutdesc with "Ann"
     * and addr.
     */
    private static String buildShareDesc(boolean isSina, String hostName, String des, String shareAddr) {
        String shareDesc;
        if (isSina) {
            if (TextUtils.isEmpty(des)) {
                shareDesc = ResourceUtils.getString(R.string.share_withsina_withoutdesc, hostName, shareAddr);
            } else {
                shareDesc = ResourceUtils.getString(R.string.share_withsina_withdesc, des, shareAddr);
            }
        } else if (TextUtils.isEmpty(des)) {
            shareDesc = ResourceUtils.getString(R.string.share_withwechat_withoutdesc, hostName);
        } else {
            shareDesc = ResourceUtils.getString(R.string.share_withwechat_withdesc, des);
        }
        return shareDesc;
    }

    /**
     * picUrl may be null; it is then passed on as null. isLocalImg skips the base-URL prefix and
     * is forwarded to the QQ helper.
     */
    public static void shareToQq(final Activity context, boolean isLocalImg, final String hostName,
                                 final String livename, final String share_addr, String picUrl,
                                 IUiListener qqShareListener, LiveModel liveModel, String enter) {
        // Here the link is built before tracking, with share_from=qq.
        final String share_addr_new = share_addr + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=qq&" + ShareUtils.getShareTimeParam();
        if (enter.equals("start") || enter.equals("secret")) {
            ShareTracker.sendShareAction(liveModel.id, UserManager.getInstance().getUid(), "0",
                    enter, "qq", "0", "live", "", enter);
        } else if (enter.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "qq", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "qq", "0", "live", "", enter);
        }

        // This first value is replaced in both branches below.
        String shareDesc = buildShareDesc(false, hostName, livename, share_addr_new);

        String qqTitle;
        buildShareDesc(false, hostName, livename, share_addr_new);

        if (TextUtils.isEmpty(livename)) {
			TipsModel tipsModel = ShareUtils.getTipsModel("qq_noname",
                    ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
			shareDesc = ShareTextFormatter.fillNickname(tipsModel.getContent(), hostName);
			// The title always gets one trailing space appended.
			qqTitle = tipsModel.getTitle()+" ";
        } else {
			TipsModel tipsModel = ShareUtils.getTipsModel("qq",
                    ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
			shareDesc = ShareTextFormatter.fillLiveName(tipsModel.getContent(), livename);
			// The nickname is filled only when hostName is non-empty; the WeChat paths fill it
			// unconditionally.
			if(!TextUtils.isEmpty(hostName)){
			    shareDesc = ShareTextFormatter.fillNickname(shareDesc, hostName);
			}
			qqTitle = tipsModel.getTitle()+" ";
        }

        // Only non-null remote paths get the image base. Local images and absolute "http" URLs are
        // passed unchanged.
        if (picUrl != null && !isLocalImg && !picUrl.startsWith("http")) {
        	picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
        }

        QqShareHelper.getInstance().share(context, isLocalImg, qqTitle, shareDesc, share_addr_new, picUrl, qqShareListener);
    }

    /**
     * This has the same shape as shareToQq, but tracks as "qq_zone", tags the link
     * share_from=qzone and calls the Qzone share.
     */
    public static void shareToQzone(final Activity context, boolean isLocalImg, final String hostName,
                                    final String livename, final String share_addr, String picUrl,
                                    IUiListener qqShareListener, LiveModel liveModel, String enter) {

        if (enter.equals("start") || enter.equals("secret")) {
            ShareTracker.sendShareAction(liveModel.id, UserManager.getInstance().getUid(), "0",
                    enter, "qq_zone", "0", "live", "", enter);
        } else if (enter.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "qq_zone", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, getShareParams(liveModel),
                    enter, "qq_zone", "0", "live", "", enter);
        }

        final String share_addr_new = share_addr + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=qzone&" + ShareUtils.getShareTimeParam();

        String shareDesc = buildShareDesc(false, hostName, livename, share_addr_new);

        String qzoneTitle;
        buildShareDesc(false, hostName, livename, share_addr_new);

        if (TextUtils.isEmpty(livename)) {
            TipsModel tipsModel = ShareUtils.getTipsModel("qzone_noname",
                    ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
            // A missing no-name template yields an empty description and a title of a single
            // space.
            if (tipsModel != null) {
                shareDesc = ShareTextFormatter.fillNickname(tipsModel.getContent(), hostName);
                qzoneTitle = tipsModel.getTitle()+" ";
            } else {
                shareDesc = "";
                qzoneTitle = " ";
            }
        } else {
            TipsModel tipsModel = ShareUtils.getTipsModel("qzone",
                    ShareUtils.DEFAULT_TIPS_CONTENT, ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
            shareDesc = ShareTextFormatter.fillLiveName(tipsModel.getContent(), livename);
            if (!TextUtils.isEmpty(hostName)) {
                shareDesc = ShareTextFormatter.fillNickname(shareDesc, hostName);
            }
            qzoneTitle = tipsModel.getTitle()+" ";
        }

        // The same prefix rule as for QQ applies, so local and absolute picture paths are left as
        // they are.
        if (picUrl != null && !isLocalImg && !picUrl.startsWith("http")) {
        	picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
        }

        // isLocalImg only controls the prefixing above; the Qzone call does not receive it.
        QqShareHelper.getInstance().shareToQzone(context, qzoneTitle, shareDesc, share_addr_new, picUrl, qqShareListener);
    }

    /**
     * What WeChat is given: the page link (kept in imageUrl here), the title, the text as its
     * description and the loaded thumbnail.
     */
    private static ShareEntity toShareEntity(ShareData data) {
        ShareEntity entity = new ShareEntity();
        entity.url = data.imageUrl;
        entity.title = data.title;
        entity.description = data.content;
        entity.image = data.thumbnail;
        return entity;
    }

    /**
     * Returns the role string reported as the third tracking field. It is derived from the live
     * model and whether the current user is a manager according to the admin manager.
     */
    public static String getShareParams(LiveModel mLiveModel) {
        return ShareUtils.getShareUserRole(mLiveModel, ManagerProvider.getAdminManager().isManager());
    }
}
