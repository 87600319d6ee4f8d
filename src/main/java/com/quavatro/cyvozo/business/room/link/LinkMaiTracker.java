/*
 * Sends link-mic analytics records for status, quick apply, apply, wait, agree and reply. Each
 * method fills one new generated track object, converting int arguments to strings with
 * String.valueOf, and passes it to Trackers.sendTrackData; nothing is kept between calls.
 */
package com.quavatro.cyvozo.business.room.link;

import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMai;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMaiAgree;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMaiApply;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMaiQuickapply;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMaiReply;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMaiWait;

/**
 * 连麦的埋点事件
 */

public class LinkMaiTracker {

    /**
     * wait_users is a count sent as text: a status of 2 with 5 waiting users goes out as "2" and
     * "5".
     */
    public static void sendMaiStatus(String live_id, int live_uid, String role, int status, int wait_users) {
        final TrackLiveMai track = new TrackLiveMai();
        track.live_id = live_id;
        track.live_uid = String.valueOf(live_uid);
        track.role = role;
        track.status = String.valueOf(status);
        track.wait_users = String.valueOf(wait_users);
        Trackers.sendTrackData(track);
    }

    /**
     * Quick apply, apply and wait records carry the same live_id, live_uid and type fields; only
     * apply adds res_id.
     */
    public static void sendMaiQuickApply(String live_id, int live_uid, int type) {
        final TrackLiveMaiQuickapply track = new TrackLiveMaiQuickapply();
        track.live_id = live_id;
        track.live_uid = String.valueOf(live_uid);
        track.type = String.valueOf(type);
        Trackers.sendTrackData(track);
    }

    public static void sendMaiApply(String live_id, int live_uid, int type) {
        final TrackLiveMaiApply track = new TrackLiveMaiApply();
        track.live_id = live_id;
        track.live_uid = String.valueOf(live_uid);
        track.type = String.valueOf(type);
        // res_id is fixed at "0" on every apply record.
        track.res_id = "0";
        Trackers.sendTrackData(track);
    }

    public static void sendMaiWait(String live_id, int live_uid, int type) {
        final TrackLiveMaiWait track = new TrackLiveMaiWait();
        track.live_id = live_id;
        track.live_uid = String.valueOf(live_uid);
        track.type = String.valueOf(type);
        Trackers.sendTrackData(track);
    }

    /**
     * Unlike the others, this record carries no live_uid, only type and apply_uid.
     */
    public static void sendMaiAgree(String live_id, int type, int apply_uid) {
        final TrackLiveMaiAgree track = new TrackLiveMaiAgree();
        track.live_id = live_id;
        track.type = String.valueOf(type);
        track.apply_uid = String.valueOf(apply_uid);
        Trackers.sendTrackData(track);
    }

    public static void sendMaiReply(String live_id, int live_uid, int type, String action) {
        final TrackLiveMaiReply track = new TrackLiveMaiReply();
        track.live_id = live_id;
        track.live_uid = String.valueOf(live_uid);
        track.type = String.valueOf(type);
        // action, like live_id, is copied as the caller's string without conversion.
        track.action = action;
        Trackers.sendTrackData(track);
    }
}
