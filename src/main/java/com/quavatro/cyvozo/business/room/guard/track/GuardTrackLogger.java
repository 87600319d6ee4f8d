/*
 * Reports guard-related tracking events by filling one generated tracking object per event and
 * sending it through Trackers.getTracker(). The purchase dialog reports its open and buy taps, and
 * getLiveType turns a LiveModel into the live_type string these events carry.
 */
package com.quavatro.cyvozo.business.room.guard.track;

import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGuardBusi;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGuardBusiBuy;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGuardListBuy;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveGuardList;

/**
 * 守护埋点统一日志类
 */

public class GuardTrackLogger {

    /** 获取当前live类型 */
    public static String getLiveType(LiveModel live) {
        // A null model gives an empty string rather than a live type.
        if (live == null) {
            return "";
        }
        // Returns "radio" when LiveModelChecks.isNotAudioRoom reports true, and "live" otherwise.
        return LiveModelChecks.isNotAudioRoom(live) ? "radio" : "live";
    }

    /** 守护业务埋点 */
    public static void logGuardBusi(String liveType, String enter) {
        TrackGuardBusi track = new TrackGuardBusi();
        track.live_type = liveType;
        track.enter = enter;

        // Fields left unset by the caller are sent as null.
        Trackers.getTracker().trackEvent(track);
    }

    /** 查看守护列表 */
    public static void logGuardListShow(String liveType, String enter) {
        TrackLiveGuardList track = new TrackLiveGuardList();
        track.live_type = liveType;
        track.enter = enter;

        Trackers.getTracker().trackEvent(track);
    }

    /** 守护信息点击埋点 （func - guard_busi）*/
    public static void logGuardBusiBuy(String button) {
        TrackGuardBusiBuy track = new TrackGuardBusiBuy();
        track.button = button;

        Trackers.getTracker().trackEvent(track);
    }

    /** 守护列表点击埋点（func - live_guard_list） */
    public static void logGuardListBuy(String button) {
        TrackGuardListBuy track = new TrackGuardListBuy();
        track.button = button;

        Trackers.getTracker().trackEvent(track);
    }
}
