/*
 * Builds a share of a live room and sends it to one of five channels: QQ Zone, QQ, WeChat Moments,
 * WeChat chat and Weibo, each through its own static method. Each method first reports the share
 * to ShareTracker. It then builds a link from the live's share_addr plus channel id, sharer uid,
 * channel tag and a time parameter. It picks a text template by channel, by whether the sharer
 * created the live, by whether the live has a title and by whether more than 300 users are online.
 * It fills that template through ShareTextFormatter and passes title, summary, link and the
 * creator's portrait to the given ShareClient. The two WeChat methods stop early when the WeChat
 * state check returns -1 or 0, and the WeChat chat share can go out as a mini program share
 * instead.
 */
package com.quavatro.cyvozo.business.room.share.channels;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareClient;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.newshare.template.ShareTextFormatter;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.wxshare.WxMiniShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 直播，分享到各渠道
 *
 */
public class LiveShareHelper {

    /**
     * Shares the live to QQ Zone. live, live.creator and enterType are dereferenced without a null
     * check, so callers must pass all three non-null. listener is only handed to ShareClient and
     * is never called here.
     */
    public static void shareToQzone(Activity activity, LiveModel live, String enterType, ShareListener listener, ShareClient shareClient, String beautyMark, boolean manage) {
        // "start" and "secret" report the current user's uid with role "0". The other branches
        // report the creator's id with the role from ShareUtils. "record" (matched
        // case-insensitively) uses the "record" type and an empty last argument, and every other
        // value uses "live" and echoes enterType.
        if (enterType.equals("start") || enterType.equals("secret")) {
            ShareTracker.sendShareAction(live.id, UserManager.getInstance().getUid(), "0", enterType, "qq_zone", "0", "live", "", enterType);
        } else if (enterType.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "qq_zone", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "qq_zone", "0", "live", "", enterType);

        }
        // Every appended piece begins with "&", so it joins share_addr as an extra query
        // parameter. With channel_id 7 and uid 42 the result is share_addr +
        // "&channel_id=7&share_uid=42&share_from=qzone&" + the time parameter.
        StringBuilder sb = new StringBuilder(live.share_addr);
        appendChannelId(live, sb);

        sb.append("&share_uid=").append(UserManager.getInstance().getUid())
                .append("&share_from=")
                .append("qzone")
                .append("&")
                .append(ShareUtils.getShareTimeParam());
        String shareUrl = sb.toString();


        // The template key is chosen only for the creator sharing their own live, compared by id
        // against the logged-in uid. Anyone else gets one of the two "new_" keys, whatever the
        // online count. Both defaults are passed to getTipsModel, presumably for when the key has
        // no configured tips.
        TipsModel model;
        if (live.creator.id == UserManager.getInstance().getUid()) {
            if (TextUtils.isEmpty(live.name)) {//主播本人，无直播标题
                // The threshold is strict: 301 online users selects "many_users_qzone_noname", and
                // exactly 300 selects "less_users_qzone_noname". The count is read from the passed
                // live, not from RoomManager's current live.
                if (live.online_users > 300) {
                    //,主播本人，无直播标题，人数>300
                    model = ShareUtils.getTipsModel(
                            "many_users_qzone_noname",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                } else {
                    //主播本人，无直播标题，人数<=300
                    model = ShareUtils.getTipsModel(
                            "less_users_qzone_noname",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                }
            } else {//主播本人，有直播标题
                if (live.online_users > 300) {
                    //,主播本人，有直播标题，人数>300
                    model = ShareUtils.getTipsModel(
                            "many_users_qzone",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                } else {
                    //主播本人，有直播标题，人数<=300
                    model = ShareUtils.getTipsModel(
                            "less_users_qzone",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                }
            }
        } else {//非主播
            if (TextUtils.isEmpty(live.name)) {
                //非主播，无直播标题
                model = ShareUtils.getTipsModel(
                        "new_qzone_noname",
                        ShareUtils.DEFAULT_TIPS_CONTENT,
                        ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
            } else {
                //非主播，有直播标题
                model = ShareUtils.getTipsModel(
                        "new_qzone",
                        ShareUtils.DEFAULT_TIPS_CONTENT,
                        ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
            }
        }

        // The title and the summary both come from the content template and differ only by the
        // boolean flag. The online count and gold count come from RoomManager's current room
        // rather than from live.
        String title = ShareTextFormatter.formatShareText(
                model.getContent(),
                true,
                beautyMark,
                live.creator.nick,
                live.name,
                getUserNick(),
                getOnlineCount(),
                String.valueOf(RoomManager.ins().getGoldCount())
        );

        String summary = ShareTextFormatter.formatShareText(
                model.getContent(),
                false,
                beautyMark,
                live.creator.nick,
                live.name,
                getUserNick(),
                getOnlineCount(),
                String.valueOf(RoomManager.ins().getGoldCount())
        );

        // A portrait that does not start with "http" is taken as a path and prefixed with the
        // configured image base URL. A null portrait stays null and is still wrapped in a
        // ShareImage.
        String picurl = live.creator.getPortrait();
        if (picurl != null) {
            if (!picurl.startsWith("http")) {
                picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
            }
        }

        ThumbShareParam shareParamImage = new ThumbShareParam(title, summary, shareUrl);
        ShareImage thumb = new ShareImage(picurl);
        shareParamImage.setThumb(thumb);
        shareClient.share(activity, ShareTarget.QZONE, shareParamImage, listener);
    }

    /**
     * Shares the live to QQ with the same steps as QQ Zone, but here the link is built before the
     * share is reported. Unlike the QQ Zone share, the title is filled from the template's title
     * and the summary from its content.
     */
    public static void shareToQq(Activity activity, LiveModel live, String enterType, ShareListener listener, ShareClient shareClient, String beautyMark, boolean manage) {
        StringBuilder sb = new StringBuilder(live.share_addr);
        appendChannelId(live, sb);
        // The channel tag "qq" ends up in the link as share_from, while the tracker receives "qq"
        // as its channel argument.
        sb.append("&share_uid=").append(UserManager.getInstance().getUid())
                .append("&share_from=")
                .append("qq")
                .append("&")
                .append(ShareUtils.getShareTimeParam());
        String shareUrl = sb.toString();

        // The same enterType mapping as the other channels, with "qq" as the tracked channel.
        if (enterType.equals("start") || enterType.equals("secret")) {
            ShareTracker.sendShareAction(live.id, UserManager.getInstance().getUid(), "0", enterType, "qq", "0", "live", "", enterType);
        } else if (enterType.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "qq", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "qq", "0", "live", "", enterType);
        }

        TipsModel model;
        // The keys follow the QQ Zone pattern with "qq" in place of "qzone". For example, a
        // creator with a titled live and 500 viewers gets "many_users_qq".
        if (live.creator.id == UserManager.getInstance().getUid()) {
            if (TextUtils.isEmpty(live.name)) {//主播本人，无直播标题
                if (live.online_users > 300) {
                    //,主播本人，无直播标题，人数>300
                    model = ShareUtils.getTipsModel(
                            "many_users_qq_noname",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                } else {//主播本人，无直播标题，人数<=300
                    model = ShareUtils.getTipsModel(
                            "less_users_qq_noname",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                }

            } else {//主播本人，有直播标题
                if (live.online_users > 300) {
                    //,主播本人，有直播标题，人数>300
                    model = ShareUtils.getTipsModel(
                            "many_users_qq",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                } else {//主播本人，有直播标题，人数<=300
                    model = ShareUtils.getTipsModel(
                            "less_users_qq",
                            ShareUtils.DEFAULT_TIPS_CONTENT,
                            ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                }
            }
        } else {//非主播
            if (TextUtils.isEmpty(live.name)) {
                //非主播，无直播标题
                model = ShareUtils.getTipsModel("new_qq_noname",
                        ShareUtils.DEFAULT_TIPS_CONTENT,
                        ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
            } else {
                //非主播，有直播标题
                model = ShareUtils.getTipsModel("new_qq",
                        ShareUtils.DEFAULT_TIPS_CONTENT,
                        ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
            }
        }

        // Both texts are filled from the same room figures, so the two strings differ only by
        // template part and flag.
        String title = ShareTextFormatter.formatShareText(
                model.getTitle(),
                true,
                beautyMark,
                live.creator.nick,
                live.name,
                getUserNick(),
                getOnlineCount(),
                String.valueOf(RoomManager.ins()
                        .getGoldCount())
        );

        String summary = ShareTextFormatter.formatShareText(
                model.getContent(),
                false,
                beautyMark,
                live.creator.nick,
                live.name,
                getUserNick(),
                getOnlineCount(),
                String.valueOf(RoomManager.ins()
                        .getGoldCount())
        );

        // Same portrait normalisation as the other channels: only a non-null value lacking an
        // "http" prefix is prefixed.
        String picurl = live.creator.getPortrait();
        if (picurl != null) {
            if (!picurl.startsWith("http")) {
                picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
            }
        }
        ThumbShareParam shareParamImage = new ThumbShareParam(title, summary, shareUrl);
        ShareImage thumb = new ShareImage(picurl);
        shareParamImage.setThumb(thumb);
        // The QQ target receives a thumbnail-style parameter holding title, summary, link and
        // portrait.
        shareClient.share(activity, ShareTarget.QQ, shareParamImage, listener);
    }

    /**
     * Shares the live to WeChat Moments. The share is reported and the link is built before WeChat
     * is checked, so a report is sent even when the share then stops at the state check.
     */
    public static void shareToWeixinMoments(Activity activity, LiveModel live, String enterType, ShareListener listener, ShareClient shareClient, String beauty, boolean manage) {
        if (enterType.equals("start") || enterType.equals("secret")) {
            ShareTracker.sendShareAction(live.id, UserManager.getInstance().getUid(), "0", enterType, "weixin_zone", "0", "live", "", enterType);
        } else if (enterType.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "weixin_zone", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "weixin_zone", "0", "live", "", enterType);
        }

        StringBuilder sb = new StringBuilder(live.share_addr);
        appendChannelId(live, sb);

        // The link tag here is "moments", while the tracker above receives "weixin_zone".
        sb.append("&share_uid=").append(UserManager.getInstance().getUid())
                .append("&share_from=")
                .append("moments")
                .append("&")
                .append(ShareUtils.getShareTimeParam());
        String shareUrl = sb.toString();

        // Only the -1 and 0 results block the share. Any other value falls to the default branch.
        // Both blocking cases show the same toast but dispatch different message texts, and
        // listener is not called in either case.
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtils.show(AppContextUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(AppContextUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                break;
            default:
                TipsModel tipsModel;
                // The template keys use "wxfriends" even though this method targets Moments. The
                // WeChat chat share below uses "wechat" keys instead.
                if (live.creator.id == UserManager.getInstance().getUid()) {//主播本人
                    if (TextUtils.isEmpty(live.name)) {//主播本人，无直播标题
                        if (live.online_users > 300) {
                            //,主播本人，无直播标题，人数>300
                            tipsModel = ShareUtils.getTipsModel(
                                    "many_users_wxfriends_noname",
                                    ShareUtils.DEFAULT_TIPS_CONTENT,
                                    ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                            );
                        } else {//主播本人，无直播标题，人数<=300
                            tipsModel = ShareUtils.getTipsModel(
                                    "less_users_wxfriends_noname",
                                    ShareUtils.DEFAULT_TIPS_CONTENT,
                                    ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                            );
                        }
                    } else {//主播本人，有直播标题
                        if (live.online_users > 300) {
                            //,主播本人，有直播标题，人数>300
                            tipsModel = ShareUtils.getTipsModel(
                                    "many_users_wxfriends",
                                    ShareUtils.DEFAULT_TIPS_CONTENT,
                                    ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                            );
                        } else {//主播本人，有直播标题，人数<=300
                            tipsModel = ShareUtils.getTipsModel(
                                    "less_users_wxfriends",
                                    ShareUtils.DEFAULT_TIPS_CONTENT,
                                    ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                            );
                        }
                    }
                } else {//非主播
                    if (TextUtils.isEmpty(live.name)) {//非主播，无直播标题
                        tipsModel = ShareUtils.getTipsModel(
                                "new_wxfriends_noname",
                                ShareUtils.DEFAULT_TIPS_CONTENT,
                                ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                        );
                    } else {//非主播，有直播标题
                        tipsModel = ShareUtils.getTipsModel(
                                "new_wxfriends",
                                ShareUtils.DEFAULT_TIPS_CONTENT,
                                ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                        );
                    }
                }

                // As in the QQ Zone share, the title and the summary both come from the content
                // template and are told apart only by the boolean flag.
                String title = ShareTextFormatter.formatShareText(
                        tipsModel.getContent(),
                        true,
                        beauty,
                        live.creator.nick,
                        live.name,
                        getUserNick(),
                        getOnlineCount(),
                        String.valueOf(RoomManager.ins().getGoldCount())
                );
                String summary = ShareTextFormatter.formatShareText(
                        tipsModel.getContent(),
                        false,
                        beauty,
                        live.creator.nick,
                        live.name,
                        getUserNick(),
                        getOnlineCount(),
                        String.valueOf(RoomManager.ins().getGoldCount())
                );
                String picurl = live.creator.getPortrait();
                // This null-and-prefix check is the same rule as the nested form used in the QQ
                // methods.
                if (picurl != null && !picurl.startsWith("http")) {
                    picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
                }
                ThumbShareParam shareParamImage = new ThumbShareParam(title, summary, shareUrl);
                ShareImage thumb = new ShareImage(picurl);
                shareParamImage.setThumb(thumb);

                // The target constant is used with the spelling under which it is declared.
                shareClient.share(activity, ShareTarget.WEIXIN_MONMENT, shareParamImage, listener);
                break;
        }
    }

    /**
     * Shares the live to WeChat chat. It is the only method here that returns early, with a log
     * line, when live or its creator is null. enterType must still be non-null.
     */
    public static void shareToWeixin(Activity activity, LiveModel live, String enterType, ShareListener listener, ShareClient shareClient, String beauty, boolean manage) {
        if (live == null || live.creator == null) {
            Logger.infoRecord(true, "shareLiveWithWx() param is null,return");
            return;
        }

        if (enterType.equals("start") || enterType.equals("secret")) {
            ShareTracker.sendShareAction(live.id, UserManager.getInstance().getUid(), "0", enterType, "weixin", "0", "live", "", enterType);
        } else if (enterType.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "weixin", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manage), enterType, "weixin", "0", "live", "", enterType);
        }

        // The link starts from share_addr and the channel id, but the sharer and time parameters
        // are added only in the default branch below. This is because a tip_id from the chosen
        // template may follow them.
        StringBuilder sb = new StringBuilder(live.share_addr);

        appendChannelId(live, sb);

        // Same WeChat state gate as Moments: -1 and 0 show the toast and dispatch a message, and
        // nothing is shared.
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtils.show(AppContextUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(AppContextUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                break;
            default:
                // The null initialiser is always replaced, because every branch of the role, title
                // and online-count tree assigns a model.
                TipsModel tipsModel = null;
                if (live.creator.id == UserManager.getInstance().getUid()) {
                    //主播本人
                    if (TextUtils.isEmpty(live.name)) {
                        //主播本人，无直播标题
                        if (live.online_users > 300) {
                            //主播本人，无直播标题，人数>300
                            tipsModel = ShareUtils.getTipsModel(
                                    "many_users_wechat_noname", ShareUtils.DEFAULT_TIPS_CONTENT
                                    , ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                        } else {
                            //主播本人，无直播标题，人数<=300
                            tipsModel = ShareUtils.getTipsModel(
                                    "less_users_wechat_noname", ShareUtils.DEFAULT_TIPS_CONTENT
                                    , ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                        }
                    } else {
                        //主播本人，有直播标题
                        if (live.online_users > 300) {
                            //主播本人，有直播标题，人数>300
                            tipsModel = ShareUtils.getTipsModel(
                                    "many_users_wechat", ShareUtils.DEFAULT_TIPS_CONTENT
                                    , ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                        } else {
                            //主播本人，有直播标题，人数<=300
                            tipsModel = ShareUtils.getTipsModel(
                                    "less_users_wechat", ShareUtils.DEFAULT_TIPS_CONTENT
                                    , ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                        }
                    }
                } else {
                    //非主播
                    if (TextUtils.isEmpty(live.name)) {
                        //非主播，无直播标题
                        tipsModel = ShareUtils.getTipsModel(
                                "new_wechat_noname", ShareUtils.DEFAULT_TIPS_CONTENT
                                , ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    } else {
                        //非主播，有直播标题
                        tipsModel = ShareUtils.getTipsModel(
                                "new_wechat", ShareUtils.DEFAULT_TIPS_CONTENT
                                , ShareUtils.DEFAULT_TIPS_CONTENT_ALT);
                    }
                }

                // The appended parameters mirror the other channels with the tag "wechat". Only
                // this channel also appends the template's tip_id, and only when that id is
                // non-empty.
                sb.append("&share_uid=").append(UserManager.getInstance().getUid())
                        .append("&share_from=")
                        .append("wechat")
                        .append("&")
                        .append(ShareUtils.getShareTimeParam());
                if (!TextUtils.isEmpty(tipsModel.getTip_id())) {
                    sb.append("&tip_id=").append(tipsModel.getTip_id());
                }
                // title, summary and shareUrl are final because the anonymous bitmap listener
                // below captures them.
                final String shareUrl = sb.toString();

                // The title is filled from the template's title and the summary from its content,
                // as in the QQ share.
                final String title = ShareTextFormatter.formatShareText(
                        tipsModel.getTitle(),
                        true,
                        beauty,
                        live.creator.nick,
                        live.name,
                        getUserNick(),
                        getOnlineCount(),
                        String.valueOf(RoomManager.ins().getGoldCount())
                );
                final String summary = ShareTextFormatter.formatShareText(
                        tipsModel.getContent(),
                        false,
                        beauty,
                        live.creator.nick,
                        live.name,
                        getUserNick(),
                        getOnlineCount(),
                        String.valueOf(RoomManager.ins()
                                .getGoldCount())
                );
                String picurl = live.creator.getPortrait();
                if (picurl != null && !picurl.startsWith("http")) {
                    picurl = ConfigUrl.IMAGE.getUrl().concat(picurl);
                }
                // The log records the final portrait URL and link before the choice between mini
                // program and normal sharing.
                Logger.infoRecord(true, "shareLiveWithWx() picurl=%s, shareAddr=%s", picurl, shareUrl);
                // Mini program sharing only from activities carrying the Shareable annotation
                if (WxMiniShare.isMiniShareEnabled() && isMiniProgramAllowed(activity)) {
                    // The mini program path needs both the global WxMiniShare switch and an
                    // annotated activity. If either is missing, the normal ShareClient path runs.
                    Logger.infoRecord(true, "shareLiveWithWx() WxMiniProgramShare");
                    // The portrait URL is turned into a sized variant, 300 by 240, before loading.
                    String imageUrl = ImageUrlBuilder.buildSizeUrl(picurl, 300, 240);
                    // Loading is asynchronous, so the mini program share is sent from the callback
                    // after this method has returned. On this path shareClient and listener are
                    // never used, so callers get no completion callback from here.
                    BitmapUtils.loadBitmap(imageUrl, new BitmapUtils.BitmapLoadListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // The WeChat API object is taken from the WXAccount singleton built on
                            // the application context, not from the passed activity.
                            IWXAPI wxApi = WXAccount.getInstance(AppContextUtils.getAppContext()).api;
                            WxMiniShare.LiveShareParams shareParams = new WxMiniShare.LiveShareParams();
                            shareParams.title = title;
                            shareParams.content = summary;
                            shareParams.thumb = bitmap;
                            // The mini program receives the creator's id and the live id alongside
                            // the web link, which carries share_uid, share_from, the time
                            // parameter and an optional tip_id.
                            shareParams.uid = live.creator.id;
                            shareParams.webShareUrl = shareUrl;
                            shareParams.liveId = live.id;
                            // The bitmap may be null, for instance when loading fails. The share
                            // is still sent, with a null thumbnail, and only the log records which
                            // case occurred.
                            Logger.infoRecord(true, "shareLiveWithWx() WxMiniProgramShare.onBitmapLoaded() bitmap=%s", (bitmap == null) ? "null" : "not null");
                            WxMiniShare.shareLive(wxApi, shareParams);
                        }
                    });
                } else {
                    Logger.infoRecord(true, "shareLiveWithWx() startShare shareAddr=%s", shareUrl);
                    // The fallback uses the same thumbnail parameter shape as QQ and Moments,
                    // aimed at the WeChat target.
                    ThumbShareParam shareParamImage = new ThumbShareParam(title, summary, shareUrl);
                    ShareImage thumb = new ShareImage(picurl);
                    shareParamImage.setThumb(thumb);
                    shareClient.share(activity, ShareTarget.WEIXIN, shareParamImage, listener);
                }
                break;
        }
    }

    /**
     * Checks the runtime class of the passed activity, not its superclasses unless the annotation
     * is inherited. Reflection only sees the annotation if Shareable is kept at runtime. A null
     * activity would throw here.
     */
    private static boolean isMiniProgramAllowed(Activity activity) {
        return activity.getClass().isAnnotationPresent(Shareable.class);
    }

    /**
     * Shares the live to Weibo as an image post. The link is placed inside the text itself, and
     * the title is empty.
     */
    public static void shareToWeibo(final Activity activity, final LiveModel live, final String enterType, final ShareListener listener, final ShareClient shareClient, final String beautyMark, boolean manager) {
        if (enterType.equals("start") || enterType.equals("secret")) {
            ShareTracker.sendShareAction(live.id, UserManager.getInstance().getUid(), "0", enterType, "weibo", "0", "live", "", enterType);
        } else if (enterType.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manager), enterType, "weibo", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(live.id, live.creator.id, ShareUtils.getShareUserRole(live, manager), enterType, "weibo", "0", "live", "", enterType);
        }

        StringBuilder sb = new StringBuilder(live.share_addr);
        appendChannelId(live, sb);

        sb.append("&share_uid=").append(UserManager.getInstance().getUid())
                .append("&share_from=")
                .append("weibo")
                .append("&")
                .append(ShareUtils.getShareTimeParam());
        String shareUrl = sb.toString();

        // Only the creator gets role-, title- and count-dependent keys. Every other sharer gets
        // "new_weibo_noname", even when the live has a title.
        TipsModel tipsModel = null;

        if (live.creator.id == UserManager.getInstance().getUid()) {
            //主播本人
            if (TextUtils.isEmpty(live.name)) {
                //主播本人，无直播标题
                if (live.online_users > 300) {
                    //主播本人，无直播标题，人数>300
                    tipsModel = ShareUtils.getTipsModel(
                            "many_users_weibo_noname", ShareUtils.DEFAULT_TIPS_CONTENT
                            , ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                    );
                } else {
                    //主播本人，无直播标题，人数<=300
                    tipsModel = ShareUtils.getTipsModel(
                            "less_users_weibo_noname", ShareUtils.DEFAULT_TIPS_CONTENT
                            , ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                    );
                }
            } else {
                //主播本人，有直播标题
                if (live.online_users > 300) {
                    //主播本人，有直播标题，人数>300
                    tipsModel = ShareUtils.getTipsModel(
                            "many_users_weibo", ShareUtils.DEFAULT_TIPS_CONTENT
                            , ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                    );
                } else {
                    //主播本人，有直播标题，人数<=300
                    tipsModel = ShareUtils.getTipsModel(
                            "less_users_weibo", ShareUtils.DEFAULT_TIPS_CONTENT
                            , ShareUtils.DEFAULT_TIPS_CONTENT_ALT
                    );
                }
            }
        } else {
            //非主播
            tipsModel = ShareUtils.getTipsModel(
                    "new_weibo_noname", ShareUtils.DEFAULT_TIPS_CONTENT
                    , ShareUtils.DEFAULT_TIPS_CONTENT_ALT
            );
        }

        // The content template is formatted once, and that result is then formatted again with the
        // same arguments to produce the summary.
        String pre = ShareTextFormatter.formatShareText(
                tipsModel.getContent(),
                false,
                beautyMark,
                live.creator.nick,
                live.name,
                getUserNick(),
                getOnlineCount(),
                String.valueOf(RoomManager.ins()
                        .getGoldCount())
        );

        String summary = ShareTextFormatter.formatShareText(
                pre,
                false,
                beautyMark,
                live.creator.nick,
                live.name,
                getUserNick(),
                getOnlineCount(),
                String.valueOf(RoomManager.ins()
                        .getGoldCount())
        );
        // fillShareUrl places the link into the formatted summary, which becomes the body of the
        // post. The link is also passed to ImageShareParam.
        summary = ShareTextFormatter.fillShareUrl(summary, shareUrl);
        ImageShareParam shareParamImage = new ImageShareParam("", summary, shareUrl);
        ShareImage thumb = null;
        // Unlike the other channels, an empty portrait is also treated as missing. In that case
        // the image is built from the integer 0 instead of a URL, and a relative path gets the
        // image base URL prefix.
        String picUrl = live.creator.getPortrait();
        if (!TextUtils.isEmpty(picUrl)) {
            if (!picUrl.startsWith("http")) {
                picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
            }
            thumb = new ShareImage(picUrl);
        } else {
            thumb = new ShareImage(0);
        }
        shareParamImage.setImage(thumb);
        // Weibo gets an image parameter set through setImage, while the other channels set a
        // thumbnail on ThumbShareParam.
        shareClient.share(activity, ShareTarget.SINA, shareParamImage, listener);
    }

    /**
     * Returns the logged-in user's nick for the share text. It returns an empty string when there
     * is no current user, and the nick as stored, which may itself be null, otherwise.
     */
    private static String getUserNick() {
        String username = "";
        UserModel userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            username = userInfo.nick;
        }
        return username;
    }

    /**
     * Reads the online count from RoomManager's current live rather than from the live being
     * shared, so the two can differ. Returns "0" when no live is current.
     */
    private static String getOnlineCount() {
        LiveModel liveModel = RoomManager.ins().getCurrentLive();
        if (liveModel != null) {
            return String.valueOf(liveModel.online_users);
        } else {
            return "0";
        }
    }

    /**
     * Adds the channel id only when live is non-null and the id is non-zero. For example,
     * channel_id 0 leaves the builder unchanged, while 12 adds "&channel_id=12".
     */
    private static void appendChannelId(LiveModel live, StringBuilder stringBuilder) {
        if (live != null && live.channel_id != 0) {
            stringBuilder.append("&channel_id=").append(live.channel_id);
        }
    }
}
