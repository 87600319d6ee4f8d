/*
 * Routes link strings from in-app content, pushes and web pages to app screens or to external
 * apps. openLink and tryOpenLink test the link kind in a fixed order: blive scheme first, then two
 * app-specific link kinds that go to an external app only when its package is installed, then
 * plain web links. Blive links go to handleInkeUri, which rewrites them with parseBliveUri so
 * their parameters parse as a query, tries the Router registry, and otherwise switches on pname,
 * falling back to the live and user/type parameters. buildPushIntent maps a similar pname table to
 * an Intent for PushTransActivity instead of navigating. handleUrl reports whether it consumed a
 * URL raised by a web page. All methods are static and share no state.
 */
package com.quavatro.cyvozo.business.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.ContextHolder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.commercial.pay.PayUtils;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.room.util.LiveStatusNotifier;
import com.quavatro.cyvozo.business.user.account.presenter.AlipayInfoPresenter;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.follow.ui.UserListActivity;
import com.quavatro.cyvozo.business.user.search.ui.SearchActivity;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.ShareEvent;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.link.UriSchemeChecker;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.route.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless holder of static routing helpers, so callers need no instance and calls can come in
 * any order.
 */
public class LinkRouter {

    /**
     * Fire-and-forget routing. A null context or a blank link returns at once. A link that matches
     * no branch, or an app link whose package is missing and which is not also a web link, is
     * silently dropped.
     */
    public static void openLink(Context context, String linkUrl, String from) {
        if (context == null || StringUtils.isBlank(linkUrl))
            return;
        // The blive check must run first: a link that several checkers accept is routed by the
        // earliest branch only.
        if (UriSchemeChecker.isBliveLink(linkUrl)) {
            handleInkeUri(context, linkUrl, from);
        } else if (UriSchemeChecker.isTaobaoLink(linkUrl) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
            DMGT.openUrlExternal(context, linkUrl);
        } else if (UriSchemeChecker.isTmallLink(linkUrl) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
            DMGT.openUrlExternal(context, linkUrl);
        } else if (UriSchemeChecker.isWebLink(linkUrl)) {
            openWebPage(context, linkUrl, from);
        }
    }

    /**
     * Same branch order as openLink, but it reports the outcome. True comes only from
     * handleInkeUri's own result or from the web branch. The two external-app branches leave
     * result false even after opening the link, so callers cannot tell that case from no match.
     */
    public static boolean tryOpenLink(Context context, String linkUrl, String from) {
        if (context == null || StringUtils.isBlank(linkUrl))
            return false;
        // Starts as false, so null context, blank link and unmatched links all return false.
        boolean result = false;
        if (UriSchemeChecker.isBliveLink(linkUrl)) {
            result = handleInkeUri(context, linkUrl, from);
        } else if (UriSchemeChecker.isTaobaoLink(linkUrl) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
            DMGT.openUrlExternal(context, linkUrl);
        } else if (UriSchemeChecker.isTmallLink(linkUrl) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
            DMGT.openUrlExternal(context, linkUrl);
        } else if (UriSchemeChecker.isWebLink(linkUrl)) {
            openWebPage(context, linkUrl, from);
            result = true;
        }
        return result;
    }

    /**
     * 判断 url 中是否包含 pname 参数
     */
    private static boolean hasPnameParam(String url){
        Uri uri = Uri.parse(url);
        String pnam = uri.getQueryParameter("pname");
        // A missing parameter gives null from getQueryParameter. The cast selects the CharSequence
        // overload of isEmpty, which treats null and "" alike.
        if(com.quavatro.cyvozo.base.utils.text.StringUtils.isEmpty((CharSequence) pnam)){
            return false;
        }
        return true;
    }

    /**
     * 是否为 blive scheme 地址
     */
    private static boolean isBliveScheme(String uri){
        // The isEmpty check must come first, so that a null uri never reaches startsWith.
        if(com.quavatro.cyvozo.base.utils.text.StringUtils.isEmpty((CharSequence) uri)
                || !uri.startsWith("blive")){
            return false;
        }
        return true;
    }

    /**
     * 解析 blive://xxxx 格式地址
     */
    public static Uri parseBliveUri(String uri){
        Uri result;
        if (isBliveScheme(uri) && !hasPnameParam(uri)){
            uri = uri.replace("blive://", "blive://?");
            result = Uri.parse(uri);
        }else{
            result = Uri.parse(uri);
        }
        return result;
    }

    public static String normalizeBliveLink(String link) {
        if (link.startsWith("blive") && !link.contains("blive://?")) {
            return link.replace("blive://", "blive://?");
        } else {
            return link;
        }
    }

    /**
     * Handle INKEUri
     */
    public static boolean handleInkeUri(Context context, String linkUrl, String from) {
        boolean result;
        if (context == null || StringUtils.isBlank(linkUrl)) {
            return false;
        }
        Uri uri = parseBliveUri(linkUrl);
        String pname = uri.getQueryParameter("pname");
        String fromInScheme = uri.getQueryParameter("from");
        String option = uri.getQueryParameter("option");
        String fromCur = TextUtils.isEmpty(fromInScheme) ? from : fromInScheme;
        // Pnames registered with Router take priority over every hard-coded case below, so
        // registering a name such as "search" would bypass the switch's own handling.
        if (Router.isRegistered(pname)) {
            Router.dispatch(context, pname, uri, fromCur);
            result = true;
        } else {
            String liveId = uri.getQueryParameter("live");
            String audioLiveId = uri.getQueryParameter("audioliveid");
            String audiouser = uri.getQueryParameter("audiouser");
            String productid = uri.getQueryParameter("productid");
            String money = uri.getQueryParameter("money");
            String num = uri.getQueryParameter("num");
            String record = uri.getQueryParameter("record");
            String userIdStr = uri.getQueryParameter("user");
            String tab_key = uri.getQueryParameter("tab_key");
            String feedid = uri.getQueryParameter("feedid");
            String flag = uri.getQueryParameter("flag");
            String feedId = uri.getQueryParameter("feedId");
            // Both ids are -1 when missing or not an int. The personalhome and contributionlist
            // cases and the user/type fallback rely on that -1.
            int userId = parseUserId(userIdStr);
            int userAId = parseUserId(audiouser);
            String topic = uri.getQueryParameter("topic");
            // Mapped to 0 when the link says msgtype=2 and to 1 otherwise. The mapped value, not
            // the raw one, is what gotoChatRoom receives.
            int msgtype = parseMsgType(uri.getQueryParameter("msgtype"));
            String message_tab = uri.getQueryParameter("tab");
            // Defaults to handled, and only explicit branches below reset it to false.
            result = true;
            if (!StringUtils.isBlank(pname)) { //大厅跳转
                switch (pname) {
                    case "none":
                        // Explicitly marked as having no destination, so the caller sees false.
                        result = false;
                        break;
                    case "recommend":
                        DMGT.openMainFromPush(context, linkUrl);
                        break;
                    case "hallhot":  //热门列表
                        // Each hall pname maps to a fixed integer for openMainHall.
                        // buildPushIntent's push_to_hall extra uses the same integers for the same
                        // pnames, so the two tables must change together.
                        DMGT.openMainHall(context, 4);
                        break;
                    case "hallfollow":  //关注列表
                        DMGT.openMainHall(context, 7);
                        break;
                    case "halldiscovery":  //推荐列表
                        DMGT.openMainHall(context, 21);
                        break;
                    case "hallnew":  //最新列表
                        DMGT.openMainHall(context, 8);
                        break;
                    case "livestream":
                    // Recognised but with no action, and still reported as handled.
                    case "recent":
                        break;
                    case "personalcenter":  //个人中心
                        DMGT.openMainHall(context, 13);
                        break;
                    case "privatemsg":  //私信
                        // userId may be -1 when the link carries no valid user. It is passed on
                        // unchecked, unlike the personalhome and contributionlist cases.
                        BlackManager.getInstance().gotoChatRoom(context, userId, msgtype);
                        break;
                    case "fans":  //粉丝
                        // Opens the current user's own list, taken from UserManager. Any user
                        // parameter in the link is ignored here.
                        DMGT.openUserList(context, "type_fans", UserManager.getInstance().getUid());
                        break;
                    case "personalhome":  //个人主页
                        // Without a numeric user parameter nothing opens, but the result stays
                        // true.
                        if (userId != -1) {
                            DMGT.openOtherUserHome(context, userId, "web");
                        }
                        break;
                    case "contributionlist":  //贡献榜
                        if (userId != -1) {
                            DMGT.openContributorRank(context, userId);
                        }
                        break;
                    case "following":  //关注
                        DMGT.openUserList(context, "type_follows", UserManager.getInstance().getUid());
                        break;
                    case "search":  //搜索页
                        DMGT.openSearch(context, "");
                        break;
                    case "customerservice":
                        DMGT.openCustomerService(context);
                        break;
                    case "alipay":
                        new AlipayInfoPresenter(context).loadLoginInfo();
                        break;
                    case "webshare":  //h5分享webview
                        //通知H5分享
                        EventBus.getDefault().post(new ShareEvent(null, true));
                        break;
                    case "tab":
                        // tab_key is passed through as read, and may be null when the link has no
                        // such parameter.
                        DMGT.openMainTab(context, tab_key);
                        break;
                    case "profileedit":  //个人资料
                        DMGT.openUserInfoEdit(context, "", "uc");
                        break;
                    case "setting":  //设置
                        DMGT.openUserSetting(context);
                        break;
                    case "message":  //消息
                        // Only the exact string "2" selects openIMGreet. Any other value, or a
                        // missing tab, opens openIMChatContacts.
                        if ("2".equals(message_tab))
                            DMGT.openIMGreet(context, "push");
                        else
                            DMGT.openIMChatContacts(context, "push", "0");
                        break;
                    case "myincome":  //H5收益
                        DMGT.openMyGain(context);
                        break;
                    case "myrank":  //H5等级和榜单规则
                        // The title comes from a string resource and the URL from ConfigUrl. No
                        // link parameter affects this page.
                        WebKitParam wkParam = new WebKitParam(AppContexts.getString4(R.string.userhome_my_level), ConfigUrl.RANK_INFO_PAGE.getUrl());
                        InKeWebActivity.openLink(context, wkParam);
                        break;
                    case "charge":  //充值
                        ServiceCenter.resolve(ChargeService.class).openCharge(context, "uc", "click_charge");
                        break;
                    case "audioroom":
                        // A blank audioliveid skips the room but still returns true.
                        if (!StringUtils.isBlank(audioLiveId)) {
                            // The locals below are copied into final variables so the anonymous
                            // listener can capture them.
                            final String finalPage = uri.getQueryParameter("finalpage");
                            final Context _context = context;
                            final String s = fromCur;
                            int shareUid = 0;
                            try {
                                // Integer.parseInt throws NumberFormatException for null too, so a
                                // missing or non-numeric share_uid leaves shareUid at 0.
                                shareUid = Integer.parseInt(uri.getQueryParameter("share_uid"));
                            } catch (NumberFormatException e) {
                            }
                            final int finalShareUid = shareUid;
                            final boolean goHomePage = "home".equalsIgnoreCase(finalPage);
                            // The room opens inside the listener callback, with the live id the
                            // listener passes, which may differ from audioLiveId. This method has
                            // already returned true by then, so its result does not reflect
                            // whether the room opened.
                            LiveStatusNotifier.notifyLiveStatus(new LiveStatusNotifier.LiveStatusListener() {
                                @Override
                                public void onStatusChanged(String liveId) {
                                    DMGT.gotoRoom2(_context, liveId, FromRegistry.EnterSourceKind.fromName(s), finalShareUid, option);
                                }
                            }, audioLiveId, userAId);
                        }
                        break;
                    case "wake":  //从唤醒scheme跳转
                        String channel = uri.getQueryParameter("channel");
                        // Only records the start-up channel, with the fixed kind value 3. No
                        // screen is opened.
                        StartupTracker.trackStartupWithChannel(3, channel);
                        break;
                    case "taxesIdentityAuthentication":  //实名认证
                        DMGT.openUploadAuth(context);
                        break;
                    case "phonebind":
                        // Uses the same "ACCOUNT_SAFE" value that buildPushIntent puts into its
                        // phonebind intent.
                        ServiceCenter.resolve(LoginService.class).bindAccount(context, "ACCOUNT_SAFE");
                        break;
                    case "rn":
                        String moduleName = uri.getQueryParameter("moduleName");
                        break;
                    case "topicDetail":
                        String topicName = uri.getQueryParameter("topicName");
                        String topicId = uri.getQueryParameter("topicId");
                        break;
                    case "rn_ranklist":
                    case "rn_favor":
                        break;
                    case "web":
                        String url = uri.getQueryParameter("url");
                        // A url parameter that is missing or not a web link opens nothing, yet the
                        // result stays true.
                        if (UriSchemeChecker.isWebLink(url)) {
                            // Stays null unless the host check below passes. A null value then
                            // gets the constructor form with false.
                            WebKitParam webKitParamTmp = null;
                            ArrayList<String> safeDomains = TemplateManager.getInstance().getSafeWebDomains();
                            // With an empty or null safe-domain list, every URL takes the false
                            // form.
                            if (!CollectionUtils.isEmpty(safeDomains)) {
                                try {
                                    // 提取链接的主域名，与安全域名列表比对
                                    String linkHost = Uri.parse(url).getHost();
                                    // Rejects any URL containing a backslash, and any URL with no
                                    // host, before matching.
                                    if (linkHost != null && url.indexOf('\\') < 0) {
                                        // Takes the last two labels of a host ending in .com or
                                        // .cn, in any case. Example: "m.shop.example.com" gives
                                        // group "example.com", and a WebKitParam(url) is built
                                        // only if that exact string is in safeDomains. Hosts with
                                        // other endings never match.
                                        Pattern p = Pattern.compile("[^.]+\\.(com|cn)$", Pattern.CASE_INSENSITIVE);
                                        Matcher matcher = p.matcher(linkHost);
                                        if (matcher.find()) {
                                            String host = matcher.group();
                                            if (safeDomains.contains(host)) {
                                                webKitParamTmp = new WebKitParam(url);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse or match failure also falls back to the false form
                                    // instead of aborting the navigation.
                                    webKitParamTmp = new WebKitParam(url, false);
                                    e.printStackTrace();
                                }
                            }
                            if (webKitParamTmp == null) {
                                webKitParamTmp = new WebKitParam(url, false);
                            }
                            // Tags the page with the resolved source, so a from inside the link
                            // beats the caller's from.
                            webKitParamTmp.setFrom(fromCur);
                            InKeWebActivity.openLink(context, webKitParamTmp);
                        }
                        break;
                    default:
                        // Any pname that is neither registered nor listed here yields false.
                        result = false;
                        break;
                }
            } else if (!StringUtils.isBlank(liveId)) {
                // Reached only when pname is blank. The source is always the link kind, never
                // fromCur.
                DMGT.gotoRoom4(context, liveId, FromRegistry.EnterSourceKind.fromLink());
            } else if (userId != -1) { //通知栏跳转
                // The type parameter is parsed like user. A missing or non-numeric type gives -1,
                // and the result is then false.
                int paramType = parseTypeParam(uri.getQueryParameter("type"));
                if (paramType != -1) {
                    switch (paramType) {
                        case 1:  //关注页
                            // Types 1 and 0 both pass the whole original link to openMainFromPush,
                            // which receives linkUrl and not the rewritten uri.
                            DMGT.openMainFromPush(context, linkUrl);
                            break;
                        case 0: //新关注
                            DMGT.openMainFromPush(context, linkUrl);
                            break;
                        case 4: //热门列表
                            DMGT.openMainHall(context, 4);
                            break;
                        case 5: //other user home
                            // Uses openUserHome, not the openOtherUserHome that the personalhome
                            // pname uses.
                            DMGT.openUserHome(context, userId);
                            break;
                        case 6: //贡献榜
                            DMGT.openContributorRank(context, userId);
                            break;
                        default:
                            result = false;
                            break;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 普通链接跳转
     */
    private static void openWebPage(Context context, String linkUrl, String from) {
        switch (from) {
            case "ticker": //跑马灯
                // For ticker links the page is built from a RequestParams that adds new=1 to
                // linkUrl, and an empty first argument is passed to WebKitParam instead of the raw
                // URL.
                RequestParams params = new RequestParams(linkUrl);
                params.addParam("new", 1);
                WebKitParam webViewParam = new WebKitParam("", params);
                webViewParam.setFrom(from);
                InKeWebActivity.openLink(context, webViewParam);
                break;

            default:
                WebKitParam param = new WebKitParam(linkUrl);
                param.setFrom(from);
                InKeWebActivity.openLink(context, param);
                break;
        }
    }

    /**
     * Returns the parsed int, or -1 for null, blank or unparseable input. Example: "5" gives 5,
     * "abc" gives -1. Because -1 is the sentinel, a literal "-1" cannot be told apart from a
     * missing value.
     */
    public static int parseTypeParam(String type) {
        int result = -1;
        if (!StringUtils.isBlank(type)) {
            try {
                result = Integer.parseInt(type);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Same rule as parseTypeParam. A value beyond int range such as "99999999999" fails parseInt
     * and gives -1, while "0" gives a real id of 0.
     */
    public static int parseUserId(String user) {
        int result = -1;
        if (!StringUtils.isBlank(user)) {
            try {
                result = Integer.parseInt(user);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Inverts the link's encoding: "2" becomes 0, and any other number, blank or bad text becomes
     * 1. Example: "1" gives 1, "2" gives 0, null gives 1.
     */
    public static int parseMsgType(String msgtype) {
        int result = 1;
        if (!StringUtils.isBlank(msgtype)) {
            try {
                int type = Integer.parseInt(msgtype);
                if (type == 2) {
                    result = 0;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns true only when the URL is one of the two app-specific link kinds and the required
     * package is installed. A matching link without the app gives false and opens nothing.
     */
    public static boolean openTaobaoLink(Context context, String url) {
        boolean ret = false;
        if (UriSchemeChecker.isTaobaoLink(url) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
            DMGT.openUrlExternal(context, url);
            ret = true;
        } else if (UriSchemeChecker.isTmallLink(url) && PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
            DMGT.openUrlExternal(context, url);
            ret = true;
        }
        return ret;
    }

    public static String getQueryParam(String strUrl, String strParam) {
        // Returns "" only for blank input or a thrown exception. A parameter that is simply absent
        // gives null from getQueryParameter.
        String str = "";
        try {
            if (!StringUtils.isBlank(strUrl) && !StringUtils.isBlank(strParam)) {
                Uri uri;
                if (!strUrl.contains("//?")) {
                    // replaceFirst takes a regex, but "//" has no special characters, so only the
                    // first literal "//" gains the "?".
                    strUrl = strUrl.replaceFirst("//", "//?");
                }
                uri = Uri.parse(strUrl);
                str = uri.getQueryParameter(strParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 构建push的intent
     */
    public static Intent buildPushIntent(Context context, PushModel pushItem) {
        Intent intent = null;
        String linkUrl = pushItem != null ? pushItem.link : null;
        if (context == null || StringUtils.isBlank(linkUrl)) {
            return null;
        }
        // Web links skip all pname parsing. They carry their WebKitParam in a Bundle plus the
        // PUSH_MODEL extra, and unlike the scheme branch they get no setData.
        if (UriSchemeChecker.isWebLink(linkUrl)) {
            WebKitParam param = new WebKitParam(linkUrl);
            intent = new Intent(context, PushTransActivity.class);
            intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
            Bundle bun = new Bundle();
            bun.putSerializable("WEBKIT_PARAMS", param);
            intent.putExtras(bun);
            intent.putExtra("PUSH_MODEL", pushItem);
        } else {
            // Inline version of the "?" insertion done by getQueryParam, so the parameters below
            // parse as a query.
            if (!linkUrl.contains("//?")) {
                linkUrl = linkUrl.replaceFirst("//", "//?");
            }
            Uri uri = Uri.parse(linkUrl);
            String pname = uri.getQueryParameter("pname");
            String liveId = uri.getQueryParameter("live");
            int userId = parseUserId(uri.getQueryParameter("user"));
            String record = uri.getQueryParameter("record");
            String topic = uri.getQueryParameter("topic");
            int msgtype = parseMsgType(uri.getQueryParameter("msgtype"));
            String feedid = uri.getQueryParameter("feedid");
            String message_tab = uri.getQueryParameter("tab");
            String tabKey = uri.getQueryParameter("tabKey");
            String feedId = uri.getQueryParameter("feedid");
            // Precedence matches handleInkeUri: pname first, then user with type. Unlike
            // handleInkeUri it never consults Router and has no live fallback, so such links
            // return null.
            if (!StringUtils.isBlank(pname)) { //大厅跳转
                switch (pname) {
                    case "none":
                    case "start":
                        // These pnames, like room, record, livestream, privatemsg and
                        // contributionlist below, leave intent null, so no notification intent is
                        // returned.
                        break;
                    case "audioroom":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        // The hall cases carry the rewritten link as user_from_push. The hall ones
                        // also carry push_to_hall with the same integers handleInkeUri passes to
                        // openMainHall.
                        intent.putExtra("user_from_push", linkUrl);
                        break;
                    case "recommend":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", linkUrl);
                        break;
                    case "hallhot": //热门
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", linkUrl);
                        intent.putExtra("push_to_hall", 4);
                        break;
                    case "hallfollow": //关注
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", linkUrl);
                        intent.putExtra("push_to_hall", 7);
                        break;
                    case "halldiscovery": //推荐
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", linkUrl);
                        intent.putExtra("push_to_hall", 21);
                        break;
                    case "hallnew": //最新
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", linkUrl);
                        intent.putExtra("push_to_hall", 8);
                        break;
                    case "room":
                        break;
                    case "record":
                        break;
                    case "livestream":
                        break;
                    case "personalcenter": //个人中心
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                        intent.putExtra("user_from_push", linkUrl);
                        intent.putExtra("push_to_hall", 13);
                        break;
                    case "privatemsg":
                        break;
                    case "fans":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                        intent.putExtra("friend_type", "type_fans");
                        intent.putExtra("userid", UserManager.getInstance().getUid());
                        break;
                    case "personalhome":
                        // Needs a numeric user parameter. Without one, intent stays null and the
                        // method returns null.
                        if (userId != -1) {
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", OtherUserHomeActivity.class.getCanonicalName());
                            intent.putExtra("user_id", userId);
                            intent.putExtra("from_private_chat", false);
                            intent.putExtra("source_from", "push");
                        }
                        break;
                    case "contributionlist":
                        break;
                    case "following":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                        intent.putExtra("friend_type", "type_follows");
                        intent.putExtra("userid", UserManager.getInstance().getUid());
                        break;
                    case "search":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", SearchActivity.class.getCanonicalName());
                        intent.putExtra("keyword", "");
                        intent.putExtra("from", "push");
                        break;
                    case "phonebind":
                        intent = new Intent(context, PushTransActivity.class);
                        // Named by a literal class-name string rather than a class reference, so
                        // renaming or moving that activity will not be caught at compile time.
                        intent.putExtra("PUSH_TO_WHERE", "com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity");
                        intent.putExtra("FROM_PHONE_LOGIN", "ACCOUNT_SAFE");
                        break;
                    case "profileedit":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserInfoEditActivity.class.getCanonicalName());
                        intent.putExtra("transforImageUrlFromLocal", "");
                        intent.putExtra("from", "push");
                        break;
                    case "setting":
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserSettingActivity.class.getCanonicalName());
                        break;
                    case "message":
                        if ("2".equals(message_tab)) {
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
                    case "myrank": //排行榜
                        WebKitParam wkParam = new WebKitParam(AppContexts.getString4(R.string.userhome_my_level), ConfigUrl.RANK_INFO_PAGE.getUrl());
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
                        Bundle bun = new Bundle();
                        bun.putSerializable("WEBKIT_PARAMS", wkParam);
                        intent.putExtras(bun);
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already set on the
                        // intent.
                        if (!(context instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        break;
                    case "charge":
                        intent = new Intent(context, PushTransActivity.class);
                        // This branch adds only enter_type and no PUSH_TO_WHERE extra.
                        intent.putExtra("enter_type", "uc");
                        break;
                    case "web":
                        String url = uri.getQueryParameter("url");
                        if (UriSchemeChecker.isWebLink(url)) {
                            WebKitParam param = new WebKitParam(url);
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("WEBKIT_PARAMS", param);
                            intent.putExtras(bundle);
                            if (!(context instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (userId != -1) {  //for nofific bar
                int paramType = parseTypeParam(uri.getQueryParameter("type"));
                if (paramType != -1) {
                    switch (paramType) {
                        case 1: //新关注
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                            intent.putExtra("user_from_push", linkUrl);
                            break;
                        case 3: //粉丝page
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                            intent.putExtra("friend_type", "type_fans");
                            intent.putExtra("userid", UserManager.getInstance().getUid());
                            break;
                        case 4: //热门列表
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                            intent.putExtra("user_from_push", linkUrl);
                            intent.putExtra("push_to_hall", 4);
                            break;
                        case 5: //other user home
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", OtherUserHomeActivity.class.getCanonicalName());
                            intent.putExtra("user_id", userId);
                            intent.putExtra("source_from", "push");
                            intent.putExtra("from_private_chat", false);
                            break;
                        case 0: //最新关注
                            intent = new Intent(context, PushTransActivity.class);
                            intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                            intent.putExtra("user_from_push", linkUrl);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Each intent built from a scheme link also carries the push model and the rewritten
            // link as its data URI.
            if (intent != null) {
                intent.putExtra("PUSH_MODEL", pushItem);
                intent.setData(Uri.parse(linkUrl));
            }
        }
        return intent;
    }

    /**
     * H5调用客户端
     */
    public static boolean handleUrl(String urlParams) {
        boolean isDeal = false;
        if (!TextUtils.isEmpty(urlParams)) {
            // A null ContextHolder context means nothing is consumed, and false is returned.
            Context context = ContextHolder.getContext();
            if (null != context) {
                if (!TextUtils.isEmpty(urlParams) && (urlParams.startsWith("tel:"))) {
                    if (null != context) {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(urlParams));
                        ActivityLauncher.launchIntent(context, intent);
                        isDeal = true;
                    }
                } else {
                    Uri uri = Uri.parse(urlParams);
                    String scheme = uri.getScheme();
                    // http and https are left to the caller, and only non-web schemes are routed
                    // here.
                    if (!TextUtils.isEmpty(scheme) && !UriSchemeChecker.isWebLink(urlParams)) {
                        if (UriSchemeChecker.isWeixinLink(urlParams)) {
                            DMGT.openViewUri(context, urlParams);
                            isDeal = true;
                        } else if (UriSchemeChecker.isBliveLink(urlParams)) {
                            // An empty from is passed, so only a from parameter inside the link
                            // sets the source. handleInkeUri's own result is ignored, and the URL
                            // counts as consumed even when no target was found.
                            handleInkeUri(context, urlParams, "");
                            isDeal = true;
                        } else if (UriSchemeChecker.isTaobaoLink(urlParams)) {
                            if (PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
                                DMGT.openUrlExternal(context, urlParams);
                            }
                            // Counted as consumed even when the package is missing, so the page
                            // does not try to load the scheme itself.
                            isDeal = true;

                        } else if (UriSchemeChecker.isTmallLink(urlParams)) {
                            if (PayUtils.isAppInstalled(context, "com.taobao.taobao")) {
                                DMGT.openUrlExternal(context, urlParams);
                            }
                            isDeal = true;
                        }
                    }
                }
            }
        }
        return isDeal;
    }


}
