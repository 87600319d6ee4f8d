/*
 * Sends analytics events for the gift contribution board. Each static method builds one generated
 * track record, copies its arguments into that record's fields and passes it to
 * Trackers.sendTrackData. No state is kept between calls.
 */
package com.quavatro.cyvozo.newcontributor;

import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContribution;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionList;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionMystery;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionRule;

/**
 * 礼物贡献榜埋点
 */

public class GiftContributorTracker {

    /**
     *  礼物贡献榜入口点击
     *
     */
    public static void trackEnter(String enter) {
        // The entry value is passed through unchanged; nothing here checks it for null or empty.
        TrackGiftContribution trackGiftContribution = new TrackGiftContribution();
        trackGiftContribution.enter = enter;
        Trackers.sendTrackData(trackGiftContribution);
    }


    /**
     * 礼物贡献榜列表
     *
     */
    public static void trackList(String type) {
        // The list type string goes out exactly as the caller gives it.
        TrackGiftContributionList trackGiftContributionList = new TrackGiftContributionList();
        trackGiftContributionList.type = type;
        Trackers.sendTrackData(trackGiftContributionList);
    }


    /**
     * 礼物贡献榜 规则说明
     *
     */
    public static void trackRule() {
        // The rule event carries no fields, so an empty record is sent.
        TrackGiftContributionRule trackGiftContributionRule = new TrackGiftContributionRule();
        Trackers.sendTrackData(trackGiftContributionRule);
    }

    /**
     * 礼物贡献榜 神秘人开关通知
     *
     */
    public static void trackMystery(String action,String button) {
        // Both strings are stored as given, so null arguments reach the tracker as null.
        TrackGiftContributionMystery trackGiftContributionMystery = new TrackGiftContributionMystery();
        trackGiftContributionMystery.action = action;
        trackGiftContributionMystery.button = button;
        Trackers.sendTrackData(trackGiftContributionMystery);
    }

}
