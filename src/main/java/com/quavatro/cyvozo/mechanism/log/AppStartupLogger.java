/*
 * Reports app install and startup events to two analytics sinks: Umeng's MobclickAgent, under the
 * event names basic_install and basic_startup, and the app's own Trackers. Each static method
 * builds both payloads from its arguments plus the current time or login group, sends them at
 * once, and keeps no state.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.DateFormatter2;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicInstall;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicStartup;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * APP启动统计
 */
public class AppStartupLogger {

    /**
     * 发送新增激活
     */
    public static void sendBasicInstall() {
        Map<String, Object> logMap = new HashMap<>();
        // Only Umeng gets the install time, as text in "yyyy-MM-dd HH:mm:ss" form; the tracker
        // record gets no fields set here.
        logMap.put("time", DateFormatter2.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        MobclickAgent.onEventObject(ResourceUtils.getContext(), "basic_install", logMap);
        Trackers.sendTrackData(new TrackBasicInstall());
    }

    /**
     * APP启动埋点
     */
    public static void sendBasicStartup(int STARTUP_FROM_NORMAL) {
        TrackBasicStartup log = new TrackBasicStartup();
        log.start_type = String.valueOf(STARTUP_FROM_NORMAL);
        // The login group goes only to the tracker record, never into the Umeng map.
        log.group = String.valueOf(LoginDialog.getLoginGroup());
        Trackers.sendTrackData(log);

        Map<String, Object> startTypeMap = new HashMap<>();
        // Both sinks get the start type as the same string, so 1 becomes "1".
        startTypeMap.put("start_type", String.valueOf(STARTUP_FROM_NORMAL));
        MobclickAgent.onEventObject(ResourceUtils.getContext(), "basic_startup", startTypeMap);
    }

    /**
     * APP启动埋点(带渠道号)
     */
    public static void sendBasicStartupWithChannel(int startupFromNormal, String channel) {
        TrackBasicStartup log = new TrackBasicStartup();
        log.start_type = String.valueOf(startupFromNormal);
        // A null channel becomes the text "null" in both payloads rather than an absent field.
        log.channel = String.valueOf(channel);
        log.group = String.valueOf(LoginDialog.getLoginGroup());
        Trackers.sendTrackData(log);

        Map<String, Object> startTypeMap = new HashMap<>();
        startTypeMap.put("start_type", String.valueOf(startupFromNormal));
        startTypeMap.put("channel", String.valueOf(channel));
        MobclickAgent.onEventObject(ResourceUtils.getContext(), "basic_startup", startTypeMap);
    }
}
