/*
 * Builds tracking records for the login steps (screen open, button click, third-party auth, phone
 * auth and final result), fills their fields from the arguments and hands them to
 * Trackers.sendTrackData. The three result builders also report the same outcome to UmengStats.
 * The screen-open record depends on SmidManager: it is sent at once if a smid resolves, and
 * otherwise deferred until SmidManager signals a change. The send* and alias methods further down
 * only delegate to these builders, so a change to a builder affects every name that reaches it.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.stats.UmengStats;
import com.quavatro.cyvozo.mechanism.smid.SmidManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginAuthPhone;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginAuthThird;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginOpen;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginResult;

public class LoginTracker {
    public static void trackLoginOpen(String get, String from) {
        final TrackLoginOpen loginOpen = new TrackLoginOpen();
        loginOpen.get = get;
        loginOpen.enter = from;
        String smid = SmidManager.getInstance().resolveSmid();
        // The record is final so that the anonymous listener can capture it and send it later,
        // after this method has returned.
        SmidManager.OnSmidChangeListener onSmidChangeListener = new SmidManager.OnSmidChangeListener() {
            @Override
            public void onSmidChanged() {
                Trackers.sendTrackData(loginOpen);
                // Clearing the listener right after sending keeps a later smid change from sending
                // the same open record a second time.
                SmidManager.getInstance().clearOnSmidChangeListener();
            }
        };
        // Without a smid yet, the event is sent once the smid becomes available
        if (TextUtils.isEmpty(smid)) {
            SmidManager.getInstance().setOnSmidChangeListener(onSmidChangeListener);
        } else {
            Trackers.sendTrackData(loginOpen);
        }
    }

    public static void trackLoginAuthThird(String platform, int status, String errmsg, String from) {
        // This logs errmsg at error level on every call, whatever the status value is.
        Log.e("第三方授权", "doComplete: 登录失败" + errmsg);
        TrackLoginAuthThird loginAuthThird = new TrackLoginAuthThird();
        loginAuthThird.errmsg = errmsg;
        loginAuthThird.platform = platform;
        // The int status becomes the errcode text, so status 0 is sent as "0".
        loginAuthThird.errcode = String.valueOf(status);
        loginAuthThird.enter = from;
        Trackers.sendTrackData(loginAuthThird);
    }

    public static void trackLoginResult(String platform, int isNew, int status, String errmsg) {
        TrackLoginResult loginResult=new TrackLoginResult();
        loginResult.errcode= String.valueOf(status);
        loginResult.errmsg=errmsg;
        // isNew is sent as its decimal text, for example 1 becomes "1".
        loginResult.is_new= String.valueOf(isNew);
        loginResult.platform=platform;
        Trackers.sendTrackData(loginResult);
        // UmengStats gets the raw int values rather than the string forms written into the record.
        UmengStats.reportLogin(platform,isNew,status,errmsg);
    }

    /**
     * Same as trackLoginResult, but it also sets enter.
     */
    public static void trackLoginResultWithFrom(String platform, int isNew, int status, String errmsg, String from) {
        TrackLoginResult loginResult=new TrackLoginResult();
        loginResult.errcode= String.valueOf(status);
        loginResult.errmsg=errmsg;
        loginResult.is_new= String.valueOf(isNew);
        loginResult.platform=platform;
        loginResult.enter=from;
        Trackers.sendTrackData(loginResult);
        UmengStats.reportLogin(platform,isNew,status,errmsg);
    }

    /**
     * Same as trackLoginResultWithFrom, but it also sets group; all three result builders make the
     * same UmengStats call.
     */
    public static void trackLoginResultWithGroup(String platform, int isNew, int status, String errmsg, String from,String group) {
        TrackLoginResult loginResult=new TrackLoginResult();
        loginResult.errcode= String.valueOf(status);
        loginResult.errmsg=errmsg;
        loginResult.is_new= String.valueOf(isNew);
        loginResult.platform=platform;
        loginResult.enter=from;
        loginResult.group=group;
        Trackers.sendTrackData(loginResult);
        UmengStats.reportLogin(platform,isNew,status,errmsg);
    }

    /**
     * Unlike the third-party step, status arrives as a string and goes into errcode unchanged.
     */
    public static void trackLoginAuthPhone(String status,String errmsg) {
        TrackLoginAuthPhone authphone = new TrackLoginAuthPhone();
        authphone.errcode = status;
        authphone.errmsg = errmsg;
        Trackers.sendTrackData(authphone);
    }

    public static void trackLoginAuthPhoneWithFrom(String status,String errmsg,String from) {
        TrackLoginAuthPhone authphone = new TrackLoginAuthPhone();
        authphone.errcode = status;
        authphone.errmsg = errmsg;
        authphone.enter = from;
        Trackers.sendTrackData(authphone);
    }

    public static void trackLoginClick(String platform) {
        TrackLoginClick loginClick = new TrackLoginClick();
        loginClick.platform = platform;
        Trackers.sendTrackData(loginClick);
    }

    // ---- the same records under the names the login screens call ----

    public static void sendLoginOpen(String get, String from) {
        trackLoginOpen(get, from);
    }

    public static void sendLoginClick(String platform) {
        trackLoginClick(platform);
    }

    public static void sendLoginAuthThird(String platform, int status, String errmsg, String from) {
        trackLoginAuthThird(platform, status, errmsg, from);
    }

    public static void sendLoginAuthPhone(String status, String errmsg) {
        trackLoginAuthPhone(status, errmsg);
    }

    /**
     * The answer to asking for a phone code: the phone step's record, status its error code.
     */
    public static void trackCodeRequest(String status, String errmsg, String from) {
        trackLoginAuthPhoneWithFrom(status, errmsg, from);
    }

    /**
     * The answer to checking the phone code the user typed.
     */
    public static void trackVerifyCode(String status, String errmsg, String from) {
        trackLoginAuthPhoneWithFrom(status, errmsg, from);
    }

    public static void sendLoginResult(String platform, int isNew, int status, String errmsg) {
        trackLoginResult(platform, isNew, status, errmsg);
    }

    public static void sendLoginResultWithFrom(String platform, int isNew, int status, String errmsg, String from) {
        trackLoginResultWithFrom(platform, isNew, status, errmsg, from);
    }

    /**
     * trackLogin is the same call as sendLoginResultWithFrom.
     */
    public static void trackLogin(String platform, int isNew, int status, String errmsg, String from) {
        trackLoginResultWithFrom(platform, isNew, status, errmsg, from);
    }

    public static void sendLoginResultWithGroup(String platform, int isNew, int status, String errmsg, String from,
                                                String group) {
        trackLoginResultWithGroup(platform, isNew, status, errmsg, from, group);
    }

    /**
     * trackLoginWithSource is the same call as sendLoginResultWithGroup.
     */
    public static void trackLoginWithSource(String platform, int isNew, int status, String errmsg, String from,
                                            String group) {
        trackLoginResultWithGroup(platform, isNew, status, errmsg, from, group);
    }
}
