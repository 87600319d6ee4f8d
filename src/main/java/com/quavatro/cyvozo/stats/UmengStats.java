/*
 * Sends analytics events through Umeng's MobclickAgent. Each public report method follows the same
 * steps. It builds a base map of uid, cv, imei and datetime, and adds its own fields. It
 * serializes the whole map into a "data" JSON string, removes the top-level "datetime", and sends
 * the map under a fixed event name. The uid, cv and imei values are cached in static fields. The
 * static initializer registers a user watcher that clears the uid cache on every login and logout.
 * Within this class, cv and imei are kept once a non-empty value is read.
 */
package com.quavatro.cyvozo.stats;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.time.DateFormatUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengStats {
    private static String cachedUid = "";
    private static String cachedCv = "";
    private static String cachedImei = "";

    static {
        // Registered once, when the class is first initialized. Emptying cachedUid makes the next
        // getUid call read from UserManager again, so events after an account switch carry the new
        // uid.
        UserManager.getInstance().addWatcher(new UserWatcherAdapter() {
            @Override
            public void afterLogin() {
                cachedUid = "";
            }

            @Override
            public void afterLogout() {
                cachedUid = "";
            }
        });
    }

    public static void reportInstall() {
        Map<String, Object> params = buildBaseParams();
        // "data" is serialized before "datetime" is removed. The JSON string therefore still holds
        // the timestamp and base fields, while the top-level map sent to Umeng does not; swapping
        // these two lines would drop the timestamp entirely.
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "basic_install", params);
    }

    public static void reportStartup() {
        Map<String, Object> params = buildBaseParams();
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "basic_startup", params);
    }

    /**
     * Only errorCode 0 counts as success; any other value, negative included, is a failure. For
     * example, errorCode 5 with errormsg "timeout" yields err "5_timeout", and a null errormsg
     * yields "5_null" through string concatenation.
     */
    public static void reportLogin(String platform, int firstLogin, int errorCode, String errormsg) {
        if (errorCode == 0) {
            reportLoginSuccess(platform, firstLogin);
        } else {
            reportLoginFailure(platform, errorCode, errormsg);
        }
    }

    private static void reportLoginSuccess(String platform, int firstLogin) {
        Map<String, Object> params = buildBaseParams();
        params.put("platform", platform);
        // Sent as a string, so firstLogin 1 becomes "1".
        params.put("first_login", firstLogin + "");
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "login_success", params);
    }

    private static void reportLoginFailure(String platform, int errorCode, String errormsg) {
        Map<String, Object> params = buildBaseParams();
        params.put("platform", platform);
        params.put("err", errorCode + "_" + errormsg);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "login_failure", params);
    }

    public static void reportEnterRoom(String rid, String from) {
        Map<String, Object> params = buildBaseParams();
        params.put("rid", rid);
        params.put("from", from);
        // Logs the entry source at debug level before the event goes out.
        IKLog.debug("enter from umeng: " + from);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "enter_room_success", params);
    }

    public static void reportCreateRoom(String rid, String from) {
        Map<String, Object> params = buildBaseParams();
        params.put("rid", rid);
        params.put("from", from);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "create_room_success", params);
    }

    public static void reportLeaveRoomFromBack(String rid) {
        Map<String, Object> params = buildBaseParams();
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "leave_room_from_back", params);
    }

    public static void reportSendGiftSuccess(JSONObject giftObj) {
        // A null gift object sends nothing at all.
        if (giftObj == null) return;
        Map<String, Object> params = buildBaseParams();
        // optInt gives 0 when "id" is missing or not numeric, so such gifts report giftid "0".
        params.put("giftid", giftObj.optInt("id") + "");
        // The room id is not passed in; it comes from ClubManagerInstance at call time, so it
        // reflects whichever show that manager holds then.
        params.put("rid", ClubManagerInstance.getInstance().getShowId());
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "send_gift_success", params);
    }

    public static void reportSendGiftFailure(JSONObject giftObj, String errCode, String errMsg) {
        if (giftObj == null) return;
        Map<String, Object> params = buildBaseParams();
        params.put("giftid", giftObj.optInt("id") + "");
        params.put("rid", ClubManagerInstance.getInstance().getShowId());
        // errCode and errMsg are joined with an underscore, e.g. "1001_balance" for code "1001"
        // and message "balance".
        params.put("err", errCode + "_" + errMsg);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "send_gift_failure", params);
    }

    public static void reportShareToHall(String rid, String result, String error) {
        Map<String, Object> params = buildBaseParams();
        params.put("rid", rid);
        params.put("result", result);
        // err is added only for a non-empty error; otherwise both the event map and its "data"
        // JSON lack the err key.
        if (!TextUtils.isEmpty(error)) {
            params.put("err", error);
        }
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "share_to_hall", params);
    }

    public static void reportApplyMic(String rid) {
        Map<String, Object> params = buildBaseParams();
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "apply_mic", params);
    }

    /**
     * A link (mic) application in a room, as {@link #reportApplyMic(String)}.
     */
    public static void trackLinkApply(String rid) {
        reportApplyMic(rid);
    }

    public static void reportRoomChat(String rid) {
        Map<String, Object> params = buildBaseParams();
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "room_chat", params);
    }

    public static void reportPrivateChat(String to) {
        Map<String, Object> params = buildBaseParams();
        params.put("to", to);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "private_chat", params);
    }

    /**
     * A private message sent, as {@link #reportPrivateChat(String)}.
     */
    public static void onSendMessage(String to) {
        reportPrivateChat(to);
    }

    public static void reportShare(String platform, String rid) {
        Map<String, Object> params = buildBaseParams();
        params.put("platform", platform);
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "share", params);
    }

    public static void reportChargeSuccess(String productId, String type) {
        Map<String, Object> params = buildBaseParams();
        // The payment type is stored under the "platform" key, the same key login and share events
        // use for their platform.
        params.put("platform", type);
        params.put("app_product_id", productId);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "charge_success", params);
    }

    public static void reportChargeFailure(String productId, String type, String errCode, String errMsg) {
        Map<String, Object> params = buildBaseParams();
        params.put("platform", type);
        params.put("app_product_id", productId);
        params.put("err", errCode + "_" + errMsg);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(AppContexts.getAppContext(), "charge_failure", params);
    }


    @NonNull
    private static Map<String, Object> buildBaseParams() {
        // A fresh map on each call keeps events from sharing state. Callers may add or overwrite
        // keys, and must remove "datetime" only after building "data".
        Map<String, Object> params = new HashMap<>();
        params.put("uid", getUid());
        params.put("cv", getCv());
        params.put("imei", getImei());
        params.put("datetime", getDateTime());
        return params;
    }

    @NonNull
    private static String getDateTime() {
        // Read when the base map is built, with second precision per the pattern.
        return DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Once a non-empty uid is cached, it is reused until the next login or logout, which clear it.
     */
    private static String getUid() {
        // "0" is the fallback sent whenever no uid can be obtained.
        String uid = "0";
        if (!TextUtils.isEmpty(cachedUid)) {
            uid = cachedUid;
        } else {
            // The fetched value is cached even when empty. In that case "0" is returned and the
            // next call fetches again, so an empty uid is never locked in.
            cachedUid = UserManager.getInstance().getUid() + "";
            uid = TextUtils.isEmpty(cachedUid) ? uid : cachedUid;
        }
        return uid;
    }

    private static String getCv() {
        String cv = "0";
        if (!TextUtils.isEmpty(cachedCv)) {
            cv = cachedCv;
        } else {
            // The header map may have no "cv" entry. TextUtils.isEmpty treats null as empty, so
            // "0" is reported and the lookup repeats on the next event until a real value appears.
            cachedCv = HttpParamsManager.getInstance().getHeaderMap().get("cv");
            cv = TextUtils.isEmpty(cachedCv) ? cv : cachedCv;
        }
        return cv;
    }

    private static String getImei() {
        String imei = "0";
        if (!TextUtils.isEmpty(cachedImei)) {
            imei = cachedImei;
        } else {
            // Same retry rule as cv: a missing or empty "imei" header reports "0". Nothing in this
            // class ever clears cachedImei, so the first non-empty value lasts for the process.
            cachedImei = HttpParamsManager.getInstance().getHeaderMap().get("imei");
            imei = TextUtils.isEmpty(cachedImei) ? imei : cachedImei;
        }
        return imei;
    }
}
