/*
 * Sends PK stream tracking events and keeps a process-wide pking flag. Each public static track
 * method fixes a stage name and an info type, which is "http" when a response is passed and "link"
 * otherwise. It then fills a TrackPkStreamMoni through trackPkStream and sends it with
 * Trackers.sendTrackData. trackPkStart sets the flag on the single instance and trackPkEnd clears
 * it, so isPking reflects whichever of the two ran last, or false if neither has run.
 */
package com.quavatro.cyvozo.business.room.roompk.util;

import com.quavatro.cyvozo.business.room.roompk.entity.PKEndEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkStreamMoni;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class PkTracker {
    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance.
     */
    private static PkTracker instance = new PkTracker();
    private boolean pking;

    private PkTracker() {
    }

    public static PkTracker getInstance() {
        return instance;
    }

    /**
     * opponent_id is turned into text, so -1 is sent as "-1". result is set only when a response
     * is given, as error code, a colon and the message: for example, code 1 with message "fail"
     * gives "1: fail".
     */
    private static void trackPkStream(String stage, String live_id, String pkid, int opponent_id, String key, String info_type, BaseHttpResponse response) {
        TrackPkStreamMoni trackPkStreamMoni = new TrackPkStreamMoni();
        trackPkStreamMoni.stage = stage;
        trackPkStreamMoni.live_id = live_id;
        trackPkStreamMoni.pkid = pkid;
        trackPkStreamMoni.opponent_id = "" + opponent_id;
        trackPkStreamMoni.key = key;
        trackPkStreamMoni.info_type = info_type;
        if (response != null) {
            trackPkStreamMoni.result = response.getErrorCode() + ": " + response.getErrorMessage();
        }
        Trackers.sendTrackData(trackPkStreamMoni);
    }

    public static void trackInviting(int invitee_id, BaseHttpResponse response) {
        // Invite events send empty live id and pk id, with the other user's id in the opponent
        // field.
        trackPkStream("inviting", "", "", invitee_id, "", "http", response);
    }

    public static void trackInvitingAccepted(int id) {
        trackPkStream("inviting_accepted", "", "", id, "", "link", null);
    }

    public static void trackInvitingAnswer(int inviter_id, String key, BaseHttpResponse response) {
        trackPkStream("inviting_answer", "", "", inviter_id, key, "http", response);
    }

    public static void trackPkStart(PKStartEntity entity) {
        // The flag is set first, even when entity is null.
        getInstance().setPking(true);
        String pkid = null;
        // A null entity leaves pkid null and opponent_id at -1, and a missing away leaves
        // opponent_id at -1 as well.
        if (entity != null) {
            pkid = entity.pkid + "";
        }
        int opponent_id = -1;
        if (entity != null && entity.away != null) {
            opponent_id = entity.away.id;
        }
        trackPkStream("pk_start", "", pkid, opponent_id, "", "link", null);
    }

    public static void trackPkEnd(PKEndEntity entity) {
        // Clears the flag first, mirroring trackPkStart.
        getInstance().setPking(false);
        String pkid = null;
        if (entity != null) {
            pkid = entity.pkid + "";
        }
        int opponent_id = -1;
        if (entity != null && entity.away != null) {
            opponent_id = entity.away.id;
        }
        trackPkStream("pk_end", "", pkid, opponent_id, "", "link", null);
    }

    public static void trackPkBreak(LiveModel mLiveModel, PKStartEntity entity, ObjectResponse<BaseModel> baseModelRspInkeDefault) {
        String live_id = null;
        // Unlike start and end, this stage reports the LiveModel id, or null when no model is
        // given, along with the given response.
        if (mLiveModel != null) {
            live_id = mLiveModel.id;
        }
        String pkid = null;
        if (entity != null) {
            pkid = entity.pkid + "";
        }
        int opponent_id = -1;
        if (entity != null && entity.away != null) {
            opponent_id = entity.away.id;
        }
        trackPkStream("pk_break", live_id, pkid, opponent_id, "", "http", baseModelRspInkeDefault);
    }

    public static void trackMatch(ObjectResponse<BaseModel> baseModelRspInkeDefault) {
        // Match and match cancel events carry no ids, only -1 as opponent plus the response
        // outcome.
        trackPkStream("match", "", "", -1, "", "http", baseModelRspInkeDefault);
    }

    public static void trackMatchCancel(ObjectResponse<BaseModel> baseModelRspInkeDefault) {
        trackPkStream("match_cancel", "", "", -1, "", "http", baseModelRspInkeDefault);
    }

    /**
     * Private, so only trackPkStart and trackPkEnd change the flag.
     */
    private void setPking(boolean PKing) {
        pking = PKing;
    }

    public boolean isPking() {
        return pking;
    }
}
