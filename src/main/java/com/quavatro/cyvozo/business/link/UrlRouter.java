/*
 * Turns link strings and push payloads into navigation inside the app. openLink and tryOpenLink
 * sort a URL by scheme. Blive links go to openBliveLink, and links passing isTaobaoLink or
 * isTmallLink go to DMGT.openTaobao when the checked package is installed. Web links open
 * InKeWebActivity through openWebLink. openBliveLink hands a pname registered with Router to
 * Router.dispatch, and otherwise switches on pname (or, with no pname, on startlive, live, user
 * and type) to start screens, dialogs or fetches. createPushIntent reads the same keys but only
 * builds an Intent aimed at PushTransActivity, naming the final screen in PUSH_TO_WHERE, and small
 * parse helpers turn absent or malformed numbers into fixed defaults.
 */
package com.quavatro.cyvozo.business.link;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvozo.gift.giftwall.config.GiftWallActivityTracker;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.DataCache;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringChecker;
import com.quavatro.cyvozo.business.audio.channel.AudioNewChannelActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.MyGainActivity;
import com.quavatro.cyvozo.business.commercial.pay.PayUtils;
import com.quavatro.cyvozo.business.commercial.pay.ui.ChargeActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.room.util.LiveStatusNotifier;
import com.quavatro.cyvozo.business.room.guard.dialog.GuardBuyDialog;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveSlipNetManager;
import com.quavatro.cyvozo.business.room.ui.activity.NewChannelActivity;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.nearby.ui.ShortVideoNearbyActivity;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;
import com.quavatro.cyvozo.business.shortvideo.topic.ui.TopicGatherActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopicDetailActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordActivity;
import com.quavatro.cyvozo.business.user.account.presenter.AlipayInfoPresenter;
import com.quavatro.cyvozo.business.user.account.ui.GiftContributorListActivity;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.follow.ui.UserListActivity;
import com.quavatro.cyvozo.business.user.search.ui.SearchActivity;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.ShareEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.link.LinkSchemeChecker;
import com.quavatro.cyvozo.mechanism.log.AppStartupLogger;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.prelive.PreLiveLauncher;
import com.quavatro.cyvozo.route.Router;
import com.quavatro.cyvozo.rn.InkeReactActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Holds only static methods and no state. Each entry point takes a Context from its caller, except
 * openMessageLink, which uses the activity reported by GiftWallActivityTracker.
 */
public class UrlRouter {

    /**
     * Same branch order and targets as tryOpenLink, but the outcome is not reported, and a URL
     * matching no branch is ignored without any signal.
     */
    public static void openLink(Context context, String urlStr, String from) {
        if (context == null || StringUtils.isBlank(urlStr)) return;

        // The blive check runs first, and the isTaobaoLink/isTmallLink checks run before
        // isWebLink, so a URL accepted by both goes to the installed app. If the package is
        // missing, the same URL can still fall through to the web branch.
        if (LinkSchemeChecker.isBliveLink(urlStr)) {
            openBliveLink(context, urlStr, from);
        } else if (LinkSchemeChecker.isTaobaoLink(urlStr) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

            DMGT.openTaobao(context, urlStr);
        } else if (LinkSchemeChecker.isTmallLink(urlStr) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

            DMGT.openTaobao(context, urlStr);
        } else if (LinkSchemeChecker.isWebLink(urlStr)) {
            openWebLink(context, urlStr, from);
        }

    }

    /**
     * Returns whether the link was handled. For blive links this is openBliveLink's own result,
     * and web links give true. The isTaobaoLink/isTmallLink branches call DMGT.openTaobao but
     * leave goLinkResult false. A null context or blank URL returns false before any check.
     */
    public static boolean tryOpenLink(Context context, String urlStr, String from) {
        if (context == null || StringUtils.isBlank(urlStr)) return false;

        boolean goLinkResult = false;

        if (LinkSchemeChecker.isBliveLink(urlStr)) {
            goLinkResult = openBliveLink(context, urlStr, from);
        } else if (LinkSchemeChecker.isTaobaoLink(urlStr) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

            DMGT.openTaobao(context, urlStr);
        } else if (LinkSchemeChecker.isTmallLink(urlStr) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

            DMGT.openTaobao(context, urlStr);
        } else if (LinkSchemeChecker.isWebLink(urlStr)) {
            openWebLink(context, urlStr, from);
            goLinkResult = true;
        }

        return goLinkResult;
    }

    private static boolean hasPname(String link) {
        return !StringChecker.isEmpty((CharSequence) Uri.parse(link).getQueryParameter("pname"));
    }

    /**
     * Unlike fixBliveLink, this prefix test accepts an empty or null link and returns false for
     * it.
     */
    private static boolean startsWithBlive(String link) {
        return !StringChecker.isEmpty((CharSequence) link) && link.startsWith("blive");
    }

    private static Uri parseLinkUri(String link) {

        Uri uri;

        if (startsWithBlive(link) && !hasPname(link)) {
            // 兼容只有host, 没有其他query 或者param node为空的
            link = link.replace("blive://", "blive://?");
            uri = Uri.parse(link);
        } else {
            uri = Uri.parse(link);
        }

        return uri;

    }

    public static String fixBliveLink(String link) {
        if (link.startsWith("blive") && !link.contains("blive://?")) {
            link = link.replace("blive://", "blive://?");
        }
        return link;
    }

    /**
     * Handles one blive link and returns true when it was acted on. A pname registered with Router
     * wins over everything below; otherwise parameters are read once and a switch chooses the
     * action. The result stays true for every listed pname, including those that do nothing
     * (rn_favor, livestream, recent) or skip their action because a parameter is missing. It
     * becomes false for pname none, an unknown pname, and the no-pname paths that match nothing.
     */
    public static boolean openBliveLink(Context context, String urlStr, String from) {
        if (context == null || StringUtils.isBlank(urlStr)) return false;

        Uri uri = parseLinkUri(urlStr);


        String pname = uri.getQueryParameter("pname");
        // The Router check comes first, so registering a pname there takes it away from the switch
        // below for every caller of this method.
        if (Router.isRegistered(pname)) {
            Router.dispatch(context, pname, uri, from);
            return true;
        }

        // Only cases that cannot act set this to false.
        boolean result = true;

        // Each value is null when its key is absent. feedid and feedId are separate keys because
        // getQueryParameter is case-sensitive. type holds the flag parameter, not the type
        // parameter read later.
        String live = uri.getQueryParameter("live");
        String audioliveid = uri.getQueryParameter("audioliveid");
        String audiouser = uri.getQueryParameter("audiouser");
        String productid = uri.getQueryParameter("productid");
        String money = uri.getQueryParameter("money");
        String num = uri.getQueryParameter("num");
        String record = uri.getQueryParameter("record");
        String user = uri.getQueryParameter("user");
        String tabkey = uri.getQueryParameter("tab_key");
        String feedid = uri.getQueryParameter("feedid");
        String type = uri.getQueryParameter("flag");
        String feedId = uri.getQueryParameter("feedId");
        // -1 means absent or non-numeric, and user and audiouser are parsed independently. Several
        // cases below test userID against -1 before using it.
        int userID = parseUserId(user);
        int audioUserId = parseUserId(audiouser);

        String topicNmae = uri.getQueryParameter("topic");

        // parseMsgType maps msgtype 2 to 0 and anything else to 1; only privatemsg uses the
        // result.
        int msgtype = parseMsgType(uri.getQueryParameter("msgtype"));

        String tabStr = uri.getQueryParameter("tab");
        // tabIndex defaults to 0 when tab is missing or non-numeric (for example tab=abc gives 0).
        // tabStr itself is kept because the message case compares the raw text with "2".
        int tabIndex = parseTabIndex(tabStr);


        // Without a pname the choice falls back on other keys in a fixed order: startlive, then
        // live, then a user id with a type.
        if (StringUtils.isBlank(pname)) {
            String startliveHost = uri.getQueryParameter("startlive");

            if (urlStr.contains("startlive") && StringUtils.isBlank(startliveHost)) {
                PreLiveLauncher.startPreLive(context, topicNmae, from);
            } else if (!StringUtils.isBlank(live)) {
                // A live id opens the room with source web, whatever the from argument is.
                DMGT.enterRoom(context, live, "web", 0);
            } else if (userID != -1) {
                int param_type = parseTypeValue(uri.getQueryParameter("type"));

                if (param_type != -1) {
                    switch (param_type) {
                        // Types 0 and 1 both pass the whole original URL text to
                        // DMGT.openMainWithLink, not the parsed values.
                        case 0:
                            DMGT.openMainWithLink(context, urlStr);
                            break;
                        case 1:
                            DMGT.openMainWithLink(context, urlStr);
                            break;
                        case 3:
                            // Type 3 opens the fan list without passing the user id from the link.
                            DMGT.openFansList(context);
                            break;
                        case 4:
                            // Type 4 uses the same hall tab index 4 as the hallhot pname.
                            DMGT.openHallTab(context, 4);
                            break;
                        case 5:

                            DMGT.openOtherUserHome(context, userID);
                            break;
                        case 6:

                            DMGT.openContributorList(context, userID);
                            break;
                        default:
                            result = false;
                    }
                } else
                    result = false;

            } else {
                result = false;
            }
        } else {
            // Comparisons are exact and case-sensitive: Room does not match room, and any unlisted
            // value reaches default.
            switch (pname) {
                case "none":
                    result = false;
                    break;
                // Opens the guard purchase dialog for the room in live and the id in user. userID
                // is not checked here, so it may be -1.
                case "jumptoguardpurchase":
                    GuardBuyDialog guardBuyDialog = new GuardBuyDialog(context);
                    // A missing live parameter is passed on as an empty string instead of null.
                    if (live == null) {
                        live = "";
                    }
                    guardBuyDialog.setRoomInfo(userID, live);
                    guardBuyDialog.setTrackInfo("", "uc_guard_list");
                    guardBuyDialog.show();
                    break;
                case "rn_ranklist":
                    // Opens the Rank module with every raw query pair, pname included, forwarded
                    // as Bundle strings through queryToBundle.
                    InkeReactActivity.start(context, "Rank", queryToBundle(uri));
                    break;
                case "rn":
                    // The module name comes from moduleName; if that key is absent, null is passed
                    // to InkeReactActivity.start. The bundle of raw pairs, moduleName included, is
                    // forwarded as well.
                    String reactModule = uri.getQueryParameter("moduleName");
                    InkeReactActivity.start(context, reactModule, queryToBundle(uri));
                    break;
                // These pnames are accepted and reported as handled, but no action is taken.
                case "rn_favor":
                case "livestream":
                case "recent":
                    break;
                case "start":
                    PreLiveLauncher.startPreLive(context, topicNmae, from);
                    break;
                // Needs a non-blank live id. Room entry is deferred to the listener given to
                // LiveStatusNotifier.notifyLiveStatus together with the live id and user id. The
                // listener enters whichever id it receives, using this call's context and from.
                case "room":
                    if (!StringUtils.isBlank(live)) {
                        final String lastFinalpageStr = uri.getQueryParameter("finalpage");
                        final boolean lastFinalpage = "home".equalsIgnoreCase(lastFinalpageStr);
                        final Context _context = context;
                        LiveStatusNotifier.notifyLiveStatus(
                                new LiveStatusNotifier.LiveStatusListener() {
                                    @Override
                                    public void onStatusChanged(String liveId) {
                                        DMGT.enterRoom(_context, liveId, from, 0);
                                    }
                                }
                                , live, userID);
                    }
                    break;
                // Same deferred entry as room, but keyed on audioliveid and audiouser instead of
                // live and user.
                case "audioroom":
                    if (!StringUtils.isBlank(audioliveid)) {
                        final String lastFinalpageStr = uri.getQueryParameter("finalpage");
                        final boolean lastFinalpage = "home".equalsIgnoreCase(lastFinalpageStr);
                        final Context _context = context;
                        LiveStatusNotifier.notifyLiveStatus(
                                new LiveStatusNotifier.LiveStatusListener() {
                                    @Override
                                    public void onStatusChanged(String liveId) {
                                        DMGT.enterRoom(_context, liveId, from, 0);
                                    }
                                }
                                , audioliveid, audioUserId);
                    }
                    break;
                // Like the type 0 and 1 path, this hands the full URL text to
                // DMGT.openMainWithLink.
                case "recommend":
                    DMGT.openMainWithLink(context, urlStr);
                    break;
                // Opens only when playId is non-empty; a missing playId still leaves the result
                // true.
                case "fastmatch":
                    String playId = uri.getQueryParameter("playId");
                    if (!TextUtils.isEmpty(playId)) {
                        DMGT.openFastMatch(context, playId);
                    }
                    break;

                // Each hall pname maps to a fixed index for DMGT.openHallTab: hallhot 4,
                // hallfollow 7, halldiscovery 21, hallnew 8, personalcenter 13.
                case "hallhot":
                    DMGT.openHallTab(context, 4);
                    break;
                case "hallfollow":
                    DMGT.openHallTab(context, 7);
                    break;
                case "halldiscovery":
                    DMGT.openHallTab(context, 21);
                    break;
                case "hallnew":
                    DMGT.openHallTab(context, 8);
                    break;
                case "personalcenter":
                    DMGT.openHallTab(context, 13);
                    break;
                // Requires a valid user id. The tab index comes from the tab parameter (0 if
                // missing or non-numeric) and is passed as text, so tab=2 gives "2". The source is
                // fixed to web.
                case "personalhome":
                    if (userID != -1) {
                        if (StringUtils.isBlank(Integer.toString(tabIndex))) {
                            tabIndex = 0;
                        }
                        DMGT.openUserHome(context, userID, String.valueOf(tabIndex), "web");
                    }
                    break;
                case "contributionlist":
                    // Opens only with a valid user id; otherwise nothing happens and the result
                    // stays true.
                    if (userID != -1) {
                        DMGT.openContributorList(context, userID);
                    }
                    break;
                case "search":
                    // Search opens with an empty keyword; none of the link's parameters are used.
                    DMGT.openSearch(context, "");
                    break;
                case "profileedit":
                    DMGT.openUserInfoEdit(context, "", "uc");
                    break;
                case "myincome":
                    DMGT.openMyGain(context);
                    break;
                // The level description page takes its title from string resources and its URL
                // from ConfigUrl.RANK_INFO_PAGE, both independent of the link.
                case "myrank":
                    //等级说明
                    WebKitParam wp = new WebKitParam(ResourceUtils.getString(R.string.userhome_my_level), ConfigUrl.RANK_INFO_PAGE.getUrl());
                    InKeWebActivity.openLink(context, wp);
                    break;
                case "charge":
                    // ChargeService is resolved through ServiceCenter at call time, with the fixed
                    // source values uc and click_charge.
                    ServiceCenter.resolve(ChargeService.class).openRecharge(context, "uc", "click_charge");
                    break;
                // point falls back to 0 when missing or non-numeric. Integer.parseInt(null) and
                // parseInt("12a") both throw NumberFormatException, which is caught and printed,
                // and the conversion screen still opens with 0.
                case "convertincoin":
                    int point = 0;
                    String ptStr = uri.getQueryParameter("point");
                    try {
                        point = Integer.parseInt(ptStr);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    DMGT.openConvertPoint(context, point, "TYPE_POINT");
                    break;
                case "setting":
                    DMGT.openSetting(context);
                    break;


                // Compares the raw tab text. tab=2 opens the greeting list; any other value or no
                // tab opens chat contacts with sub value 0. Both use source push regardless of
                // from.
                case "message":
                    if ("2".equals(tabStr)) {
                        DMGT.openGreet(context, "push");
                    } else
                        DMGT.openChatContacts(context, "push", "0");
                    break;
                case "privatemsg":
                    // userID is passed unchecked, so it is -1 when user is missing; msgtype is the
                    // mapped value, 0 or 1.
                    BlackManager.getInstance().gotoChatRoom(context, userID, msgtype);
                    break;
                case "fans":
                    // Both list cases use the signed-in uid from UserManager, not the user
                    // parameter.
                    DMGT.openUserList(context, "type_fans", UserManager.getInstance().getUid());
                    break;
                case "following":
                    DMGT.openUserList(context, "type_follows", UserManager.getInstance().getUid());
                    break;
                case "customerservice":
                    DMGT.openCustomerService(context);
                    break;
                // Needs a non-empty record id. The user id is passed as parsed, possibly -1.
                case "record":

                    if (!TextUtils.isEmpty(record)) {
                        DMGT.openRecordPlayer(context, record, userID, from);
                    }
                    break;
                case "webshare":
                    // Only posts a ShareEvent on the default EventBus; whichever subscriber is
                    // registered does the work.
                    EventBus.getDefault().post(new ShareEvent(null, true));
                    break;
                // tab_key, with an underscore, selects the main tab; a missing key passes null.
                case "tab":
                    DMGT.openMainTab(context, tabkey);
                    break;
                case "alipay":
                    new AlipayInfoPresenter(context).loadLoginInfo();
                    break;
                case "phonebind":
                    ServiceCenter.resolve(LoginService.class).openBindPhone(context, "ACCOUNT_SAFE");
                    break;
                // This type parameter is compared as text, separate from the numeric type of the
                // no-pname path. audio opens the audio channel page and anything else the live
                // channel page, both with tab_key.
                case "channelpage":
                    String typeCh = uri.getQueryParameter("type");
                    if ("audio".equals(typeCh)) {
                        AudioNewChannelActivity.start(context, tabkey);
                    } else {
                        // 直播频道
                        if (!TextUtils.isEmpty(from)) {
                            // The caller's from is forwarded when non-empty; otherwise link is
                            // used as the source.
                            NewChannelActivity.start(context, tabkey, from);
                        } else {
                            NewChannelActivity.start(context, tabkey, "link");
                        }

                    }

                    break;

                // Needs a non-empty key. The live list for it is fetched through a subscription
                // whose outcome does not affect this method's result. Lists that CollectionUtils
                // reports as empty are filtered out, so get(0) below has an element, and errors
                // only print a stack trace.
                case "pushLiveList":
                    String key = uri.getQueryParameter("key");
                    if(!TextUtils.isEmpty(key)){

                        LiveSlipNetManager.fetchLiveListByKey(key).filter(liveModels -> !CollectionUtils.isEmpty(liveModels)) // 过滤掉空列表
                                .subscribe(liveModels -> {

                            LiveModel useLive = liveModels.get(0);

                            // The whole list is stored in DataCache under push_live_list before
                            // the first entry is entered with source live_list.
                            DataCache.put("push_live_list",liveModels);
                            DMGT.enterLiveRoom(context,useLive,"live_list",0);

                        }, throwable -> ThrowableExtension.printStackTrace(throwable));
                    }
                    break;
                // The source tag comes from the link's own from parameter, not the method's from
                // argument. The user id is passed as text, so a missing user becomes "-1".
                case "feed":
                    String liveFormTag = uri.getQueryParameter("from");
                    ShortVideoNavigator.openFeedPlayerByIdFrom(context, String.valueOf(userID), feedid, 6, liveFormTag);
                    break;

                // Opens url only when it is a web link. Its host is compared with each domain in
                // TemplateManager's list through isHostInDomain. A match builds WebKitParam(murl);
                // no match, an empty list, a missing host or an exception all end in
                // WebKitParam(murl, false).
                case "web":

                    String murl = uri.getQueryParameter("url");

                    if (LinkSchemeChecker.isWebLink(murl)) {

                        WebKitParam param = null;

                        // With an empty list the loop is skipped and param stays null, which leads
                        // to the two-argument form below.
                        ArrayList<String> list = TemplateManager.getInstance().getSafeWebDomains();

                        if (!CollectionUtils.isEmpty(list)) {
                            try {

                                String host = Uri.parse(murl).getHost();

                                if (!TextUtils.isEmpty(host)) {
                                    for (String domain : list) {
                                        if (isHostInDomain(host, domain)) {
                                            param = new WebKitParam(murl);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure chooses the same two-argument form as an
                                // unmatched host.
                                param = new WebKitParam(murl, false);
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        if (param == null) {

                            param = new WebKitParam(murl, false);
                        }
                        // from is set on whichever form was built before the web screen opens.
                        param.setFrom(from);
                        InKeWebActivity.openLink(context, param);
                    }

                    break;
                // When a phone bind is required and the context is an Activity, only the bind
                // dialog is shown. Otherwise, with both topicName and topicId present, recording
                // starts with the topic if permissions are granted, or the denied ones are
                // requested with request code 100. After that block, startVideoRecordWithFlag runs
                // in every non-dialog path, carrying the flag parameter.
                case "shortvideorecord":

                    // 判断绑定手机号
                    if (PhoneBindManager.getInstance().needPhoneBind() && context instanceof Activity) {
                        ShortVideoPhoneBindDialog dialog = new ShortVideoPhoneBindDialog(context);
                        dialog.show();
                    } else {

                        // 跳转进入上传页，增加话题的详情
                        String topicName = uri.getQueryParameter("topicName");
                        String topicId = uri.getQueryParameter("topicId");
                        if (!TextUtils.isEmpty(topicName) && !TextUtils.isEmpty(topicId)) {
                            // 判断权限
                            if (InkePermission.hasPermissions(PermissionHelper.SHORT_VIDEO_PERMISSIONS)) {
                                TopicEntity topicEntity = new TopicEntity();
                                topicEntity.setTopicId(topicId);
                                topicEntity.setTopicName(topicName);
                                ShortVideoNavigator.startVideoRecordWithTopic(context, "SHORT_VIDEO_RECORD_FROM_TOPIC_DETAIL", topicEntity);
                            } else {
                                // When getDeniedPermissions returns null or an empty array,
                                // nothing is requested.
                                String[] permission = PermissionHelper.getDeniedPermissions(context, PermissionHelper.SHORT_VIDEO_PERMISSIONS);
                                if (permission != null && permission.length > 0) {
                                    InkePermission.requestPermissions(context, ResourceUtils.getString(R.string.apply_for_permission), 100, permission);
                                }
                            }
                        }
                        ShortVideoNavigator.startVideoRecordWithFlag(context, "SHORT_VIDEO_RECORD_FROM_ROUTER", type, "0");
                    }
                    break;

                case "shortvideoNearby":
                    ShortVideoLauncher.openShortVideoNearby(context, from);

                    break;

                case "shortvideoTopicAggregation":
                    ShortVideoLauncher.openTopicGather(context, from);

                    break;
                // Needs a non-empty topicId; topicName may be null and is passed through as is.
                case "topicDetail":
                    String topicName1 = uri.getQueryParameter("topicName");
                    String topicId = uri.getQueryParameter("topicId");
                    if (!StringChecker.isEmpty(topicId)) {
                        ShortVideoLauncher.openTopicDetail(context, topicId, topicName1, from, true);
                    }
                    break;
                // name is null when absent and is passed on unchanged.
                case "uploadidcard":
                    String name = uri.getQueryParameter("name");
                    DMGT.openUploadIdCard(context, name);
                    break;
                // Logs a startup with the channel parameter; nothing opens and the result stays
                // true.
                case "wake":
                    String channelStr = uri.getQueryParameter("channel");
                    AppStartupLogger.sendBasicStartupWithChannel(3, channelStr);
                    break;
                // Unknown pname values report false to the caller.
                default:
                    result = false;
                    break;
            }
        }

        return result;
    }


    /**
     * Case-insensitive suffix match on label boundaries: the host either equals the domain or ends
     * with "." plus the domain. Example: host x.y.z with domain y.z gives offset 5 - 3 = 2; the
     * char at 1 is '.' and the region from 2 matches y.z, so the result is true. Host xy.z gives
     * offset 1 and char 'x' at 0, so false. An empty domain never matches, and host must be
     * non-null.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (TextUtils.isEmpty(domain)) return false;
        if (host.equalsIgnoreCase(domain)) return true;
        // offset > 0 excludes hosts no longer than the domain, which the equality check already
        // covered, and keeps charAt(offset - 1) in range.
        int offset = host.length() - domain.length();
        return offset > 0 && host.charAt(offset - 1) == '.'
                && host.regionMatches(true, offset, domain, 0, domain.length());
    }

    /**
     * 打开网页链接
     */
    private static void openWebLink(Context context, String urlStr, String from) {

        // Chooses how to wrap the URL by the from tag. from must be non-null, since a switch on a
        // null String throws NullPointerException, and openLink and tryOpenLink pass their from
        // argument straight through.
        switch (from) {

            // For ticker, the URL is wrapped in RequestParams with new=1 added, and the title is
            // empty.
            case "ticker":
                RequestParams param = new RequestParams(urlStr);
                param.addParam("new", 1);
                WebKitParam wp = new WebKitParam("", param);
                wp.setFrom(from);
                InKeWebActivity.openLink(context, wp);
                break;
            // live_preview_detail builds the same one-argument param as the default case.
            case "live_preview_detail":
                WebKitParam ip = new WebKitParam(urlStr);
                ip.setFrom(from);
                InKeWebActivity.openLink(context, ip);
                break;
            default:
                WebKitParam defaultParams = new WebKitParam(urlStr);
                defaultParams.setFrom(from);
                InKeWebActivity.openLink(context, defaultParams);
                break;
        }

    }


    /**
     * Returns the parsed number, or -1 when blank or non-numeric. For example "5" gives 5, while
     * "x" or "3000000000", which is beyond int range, gives -1. Callers treat -1 as no type.
     */
    public static int parseTypeValue(String typeValue) {
        int type = -1;
        if (!StringUtils.isBlank(typeValue)) {
            try {
                type = Integer.parseInt(typeValue);
            } catch (Exception e) {
            }
        }
        return type;
    }

    /**
     * Same parsing and -1 fallback as parseTypeValue, so an id outside int range also becomes -1.
     */
    public static int parseUserId(String userId) {
        int type = -1;
        if (!StringUtils.isBlank(userId)) {
            try {
                type = Integer.parseInt(userId);
            } catch (Exception e) {
            }
        }
        return type;
    }

    /**
     * Maps msgtype to the value privatemsg passes on: "2" gives 0, "1" gives 1, and anything else,
     * including blank or non-numeric text, gives 1.
     */
    public static int parseMsgType(String msgtype) {
        int type = 1;
        if (!StringUtils.isBlank(msgtype)) {
            try {
                int tmpType = Integer.parseInt(msgtype);
                switch (tmpType) {
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 0;
                        break;
                    default:
                        type = 1;
                        break;
                }
            } catch (Exception e) {
            }
        }
        return type;
    }

    /**
     * Same parsing as parseTypeValue, but a blank or malformed tab yields 0 instead of -1.
     */
    public static int parseTabIndex(String tabValue) {
        int type = 0;
        if (!StringUtils.isBlank(tabValue)) {
            try {
                type = Integer.parseInt(tabValue);
            } catch (Exception e) {
            }
        }
        return type;
    }

    /**
     * 单独处理淘宝，天猫链接跳转
     *
     * @param urlStr  淘宝或天猫链接
     */
    public static boolean openTaobaoLink(Context context, String urlStr) {

        // Returns true only when the URL passes isTaobaoLink or isTmallLink and the checked
        // package is installed. Unlike openLink, there is no web fallback.
        boolean result = false;
        if (LinkSchemeChecker.isTaobaoLink(urlStr) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

            DMGT.openTaobao(context, urlStr);
            result = true;
        } else if (LinkSchemeChecker.isTmallLink(urlStr) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

            DMGT.openTaobao(context, urlStr);
            result = true;
        }
        return result;
    }

    /**
     * Reads one query value from a link. Returns "" when either argument is blank or parsing
     * throws, and null when the key is absent, since getQueryParameter returns null in that case.
     */
    public static String getLinkParameter(String urlStr, String param) {

        String result = "";
        try {

            if (StringUtils.isBlank(param) || StringUtils.isBlank(urlStr)) return result;

            urlStr = urlStr.contains("//?") ? urlStr : urlStr.replaceFirst("//", "//?");
            Uri uri = Uri.parse(urlStr);
            result = uri.getQueryParameter(param);

        } catch (Exception e) {

            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }


    /**
     * Builds the Intent for a push payload but does not start it; the link comes from model.link.
     * Every Intent built here targets PushTransActivity, names the final activity's canonical
     * class name in PUSH_TO_WHERE, and carries the model under PUSH_MODEL. null is returned for a
     * null context, a blank link, and any link whose pname or type has no Intent case.
     */
    public static Intent createPushIntent(Context context, PushModel model) {

        Intent intent = null;

        String urlStr = null;

        if (model != null) {
            urlStr = model.link;
        }

        if (context == null || StringUtils.isBlank(urlStr)) return intent;

        // Web links skip pname parsing. The URL goes into a WebKitParam serialized under
        // WEBKIT_PARAMS, and PUSH_MODEL is added here because this branch never reaches the shared
        // step at the end.
        if (LinkSchemeChecker.isWebLink(urlStr)) {
            WebKitParam wp = new WebKitParam(urlStr);
            intent = new Intent(context, PushTransActivity.class);
            intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
            Bundle b = new Bundle();
            b.putSerializable("WEBKIT_PARAMS", wp);
            intent.putExtras(b);
            intent.putExtra("PUSH_MODEL", model);
        } else {
            urlStr = urlStr.contains("//?") ? urlStr : urlStr.replaceFirst("//", "//?");
            Uri uri = Uri.parse(urlStr);

            String pname = uri.getQueryParameter("pname");
            String live = uri.getQueryParameter("live");
            String userStr = uri.getQueryParameter("user");
            String recordId = uri.getQueryParameter("record");
            String topicName = uri.getQueryParameter("topic");
            int msgtype = parseMsgType(uri.getQueryParameter("msgtype"));
            String tabStr = uri.getQueryParameter("tab");

            int tabIndex = parseTabIndex(tabStr);
            int user = parseUserId(userStr);
            String feedid = uri.getQueryParameter("feedid");
            String messeage_tab = uri.getQueryParameter("tab");

            // Reads tabKey in camel case, while openBliveLink reads tab_key. user and tab follow
            // the same parse rules as in openBliveLink.
            String tabkey = uri.getQueryParameter("tabKey");
            String feedId = uri.getQueryParameter("feedid");

            // Without a pname, only a valid user id with a numeric type yields an Intent. The type
            // numbers follow openBliveLink's no-pname cases, and main-screen entries carry the
            // full URL in user_from_push.
            if (StringUtils.isBlank(pname)) {

                if (user != -1) {
                    int type = parseTypeValue(uri.getQueryParameter("type"));
                    if (type != -1) {
                        switch (type) {
                            case 0: {
                                intent = new Intent(context, PushTransActivity.class);
                                intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                                intent.putExtra("user_from_push", urlStr);
                                break;
                            }
                            case 1: {
                                intent = new Intent(context, PushTransActivity.class);
                                intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                                intent.putExtra("user_from_push", urlStr);
                                break;
                            }
                            case 3: {
                                intent = new Intent(context, PushTransActivity.class);
                                intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                                intent.putExtra("friend_type", "type_fans");
                                intent.putExtra("userid", UserManager.getInstance().getUid());
                                break;
                            }
                            // Type 4 adds push_to_hall 4, the same value the hallhot pname sends.
                            case 4: {
                                intent = new Intent(context, PushTransActivity.class);
                                intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                                intent.putExtra("user_from_push", urlStr);
                                intent.putExtra("push_to_hall", 4);
                                break;
                            }
                            case 5: {
                                intent = new Intent(context, PushTransActivity.class);
                                intent.putExtra("PUSH_TO_WHERE", OtherUserHomeActivity.class.getCanonicalName());
                                intent.putExtra("user_id", user);
                                intent.putExtra("source_from", "push");
                                intent.putExtra("from_private_chat", false);
                                break;
                            }
                            case 6: {
                                intent = new Intent(context, PushTransActivity.class);
                                intent.putExtra("PUSH_TO_WHERE", GiftContributorListActivity.class.getCanonicalName());
                                intent.putExtra("userid", user);
                                break;
                            }
                            // Type 2 or any unlisted number leaves intent null.
                            default: {

                            }
                        }
                    }
                }
            } else {
                // Listed pnames with no Intent (none, start, room, privatemsg, customerservice,
                // record, webshare, tab, channelpage) and any unlisted pname leave intent null.
                switch (pname) {
                    case "none":
                        break;
                    case "start":
                        break;
                    case "room":
                        break;
                    case "recommend":
                        // Main-screen cases pass the full URL as user_from_push. The hall cases
                        // also put the tab index used by openBliveLink under push_to_hall: hallhot
                        // 4, hallfollow 7, halldiscovery 21, hallnew 8, personalcenter 13.
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", urlStr);
                        break;
                    case "hallhot":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", urlStr);
                        intent.putExtra("push_to_hall", 4);
                        break;
                    case "hallfollow":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", urlStr);
                        intent.putExtra("push_to_hall", 7);
                        break;
                    case "halldiscovery":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", urlStr);
                        intent.putExtra("push_to_hall", 21);
                        break;
                    case "hallnew":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", urlStr);
                        intent.putExtra("push_to_hall", 8);
                        break;
                    case "personalcenter":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", urlStr);
                        intent.putExtra("push_to_hall", 13);
                        break;
                    // Needs a valid user id. Unlike openBliveLink, no tab index is put on the
                    // Intent; the target is the other-user home with source push.
                    case "personalhome":
                        if (user != -1) {
                            if (StringUtils.isBlank(Integer.toString(tabIndex))) {

                            }
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", OtherUserHomeActivity.class.getCanonicalName());
                            intent.putExtra("user_id", user);
                            intent.putExtra("from_private_chat", false);
                            intent.putExtra("source_from", "push");
                        }
                        break;
                    case "contributionlist":
                        if (user != -1) {
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", GiftContributorListActivity.class.getCanonicalName());
                            intent.putExtra("userid", user);
                        }
                        break;
                    case "search":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", SearchActivity.class.getCanonicalName());
                        intent.putExtra("keyword", "");
                        intent.putExtra("from", "push");
                        break;
                    case "profileedit":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserInfoEditActivity.class.getCanonicalName());
                        intent.putExtra("transforImageUrlFromLocal", "");
                        intent.putExtra("from", "push");
                        break;
                    case "myincome":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MyGainActivity.class.getCanonicalName());
                        break;
                    // Uses the same title and ConfigUrl page as openBliveLink's myrank, wrapped as
                    // WEBKIT_PARAMS.
                    case "myrank":
                        //等级说明
                        WebKitParam wp = new WebKitParam(ResourceUtils.getString(R.string.userhome_my_level), ConfigUrl.RANK_INFO_PAGE.getUrl());

                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
                        Bundle b = new Bundle();
                        b.putSerializable("WEBKIT_PARAMS", wp);
                        intent.putExtras(b);

                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already set on this
                        // Intent.
                        if (!(context instanceof Activity)) {

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        break;
                    case "charge":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", ChargeActivity.class.getCanonicalName());
                        intent.putExtra("enter_type", "uc");
                        break;
                    case "setting":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserSettingActivity.class.getCanonicalName());
                        break;
                    // Uses the raw tab text again: "2" targets the greeting list, and anything
                    // else the contacts list with pv_sub 0.
                    case "message":
                        if ("2".equals(messeage_tab)) {
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", IMGreetActivity.class.getCanonicalName());
                            intent.putExtra("pv_enter", "push");
                        } else {
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", IMChatContactsActivity.class.getCanonicalName());
                            intent.putExtra("pv_enter", "push");
                            intent.putExtra("pv_sub", "0");
                        }
                        break;
                    case "privatemsg":
                        break;
                    case "fans":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                        intent.putExtra("friend_type", "type_fans");
                        intent.putExtra("userid", UserManager.getInstance().getUid());
                        break;
                    case "following":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                        intent.putExtra("friend_type", "type_follows");
                        intent.putExtra("userid", UserManager.getInstance().getUid());
                        break;
                    case "customerservice":
                        break;
                    case "record":
                        break;
                    case "webshare":
                        break;
                    case "tab":

                        break;
                    // The target is named by a string class name instead of a class literal;
                    // PUSH_TO_WHERE holds a canonical name either way.
                    case "phonebind":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", "com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity");
                        intent.putExtra("FROM_PHONE_LOGIN", "ACCOUNT_SAFE");
                        break;
                    case "channelpage":
                        break;
                    // channel is handled only here, not in openBliveLink; it passes tabKey as
                    // pushTabKey.
                    case "channel":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", NewChannelActivity.class.getCanonicalName());
                        intent.putExtra("pushTabKey", tabkey);
                        if (!(context instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        break;
                    // The user id goes as text, so a missing user becomes "-1"; feedid may be
                    // null.
                    case "feed":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", ShortVideoPlayerActivity.class.getCanonicalName());
                        intent.putExtra("INTENT_PARAM_USER_ID", String.valueOf(user));
                        intent.putExtra("INTENT_PARAM_FEED_ID", feedid);
                        break;
                    case "shortvideorecord":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", VideoRecordActivity.class.getCanonicalName());
                        break;
                    // Needs a non-empty topicId. The arguments come from
                    // TopicDetailActivity.createArguments with source push and are merged into the
                    // extras.
                    case "topicDetail": {
                        String detailTopicName = uri.getQueryParameter("topicName");
                        String topicId = uri.getQueryParameter("topicId");
                        if (!StringChecker.isEmpty(topicId)) {
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", TopicDetailActivity.class.getCanonicalName());
                            Bundle setTopicArguments = TopicDetailActivity.createArguments(topicId, detailTopicName, "push", true);
                            intent.putExtras(setTopicArguments);
                        }
                        break;
                    }
                    case "shortvideoNearby":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", ShortVideoNearbyActivity.class.getCanonicalName());
                        if (!(context instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        break;
                    // The arguments are a NewChannelActivity.Param holding tabKey and source push,
                    // serialized under param.
                    case "shortvideoTopicAggregation":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", TopicGatherActivity.class.getCanonicalName());

                        Bundle pushBundle = new Bundle();
                        NewChannelActivity.Param pushParam = new NewChannelActivity.Param();
                        pushParam.channelTabKey = tabkey;
                        pushParam.from = "push";
                        pushBundle.putSerializable("param", pushParam);
                        intent.putExtras(pushBundle);
                        if (!(context instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        break;
                    // Only a web url parameter yields an Intent. Unlike openBliveLink's web case
                    // there is no domain check, and the one-argument WebKitParam form is used.
                    case "web":
                        String urlData = uri.getQueryParameter("url");
                        if (LinkSchemeChecker.isWebLink(urlData)) {
                            WebKitParam webkitparam = new WebKitParam(urlData);
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
                            Bundle urlb = new Bundle();
                            urlb.putSerializable("WEBKIT_PARAMS", webkitparam);
                            intent.putExtras(urlb);
                            if (!(context instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }
                        break;
                }
            }
            // Shared final step for the non-web branch; when no case built an Intent, null is
            // returned without the model.
            if (intent != null) {

                intent.putExtra("PUSH_MODEL", model);
            }

        }

        return intent;

    }

    /**
     * Opens a link found in message text on the activity reported by GiftWallActivityTracker. tel:
     * links open with ACTION_VIEW, and links accepted by isWeixinLink, isBliveLink, isTaobaoLink
     * or isTmallLink go to their handlers. It returns false for an empty URL, no current activity,
     * a URL without a scheme, a web link, or an unrecognised scheme.
     */
    public static boolean openMessageLink(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // The caller supplies no Context, so navigation uses whichever activity the tracker
            // reports at that moment.
            Context context = GiftWallActivityTracker.getCurrentActivity();
            if (context != null) {
                // tel: is checked before the scheme is parsed, so phone links never reach the
                // branches below; ActivityStarter starts the view intent.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    if (context != null) {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url));
                        ActivityStarter.startActivity(context, intent);
                        result = true;
                    }
                } else {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Web links are excluded here, so the caller sees false for them.
                    if (!TextUtils.isEmpty(scheme) && !LinkSchemeChecker.isWebLink(url)) {
                        if (LinkSchemeChecker.isWeixinLink(url)) {
                            DMGT.openWeixin(context, url);
                            result = true;
                        } else if (LinkSchemeChecker.isBliveLink(url)) {
                            // openBliveLink's own result is ignored; any blive link counts as
                            // handled.
                            openBliveLink(context, url, "");
                            result = true;
                        } else if (LinkSchemeChecker.isTaobaoLink(url)) {
                            if (PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

                                DMGT.openTaobao(context, url);
                            }
                            result = true;
                        } else if (LinkSchemeChecker.isTmallLink(url)) {
                            if (PayUtils.isAppInstalled(context, "com.taobao.taobao")) {

                                DMGT.openTaobao(context, url);
                            }
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the raw query into a Bundle of strings for InkeReactActivity.start. Values stay
     * percent-encoded because the encoded query is split as is, and a later duplicate key
     * overwrites an earlier one. Example: pname=rn&moduleName=Rank&t=a%20b gives keys pname,
     * moduleName and t, with t holding a%20b.
     */
    private static Bundle queryToBundle(Uri uri) {
        Bundle b = new Bundle();
        if (uri != null) {
            // getEncodedQuery returns null when there is no query; TextUtils.isEmpty covers both
            // that and an empty query, leaving the Bundle empty.
            String enQuery = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(enQuery)) {

                String[] querys = enQuery.split("&");

                for (String query : querys) {
                    //每组内容分割
                    String[] items = query.split("=");

                    // Warns through Contracts.warnIf when a pair does not split into exactly two
                    // parts. a=b=c gives three parts, flag gives one, and a= also gives one
                    // because String.split drops trailing empty strings.
                    Contracts.warnIf(items.length != 2, "query \u683c\u5f0f\u4e0d\u5bf9" + query);


                    // Only pairs that split into exactly two parts are stored.
                    if (items.length == 2) {
                        String key = items[0];
                        String data = items[1];

                        b.putString(key, data);
                    }
                }
            }
        }

        return b;
    }
}
