/*
 * Builds share-action and share-result records and sends them through Trackers. A shared timestamp
 * links the two records: each action stamps the current time and stores it, and a later result
 * reads that stored value. A result therefore carries the stamp of the most recent action, or of
 * the last value set directly, so the order of calls matters. Role codes are translated into names
 * only on the action record.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareResult;

public class ShareTracker {
    /**
     * Volatile so that a result sent on another thread sees the newest stamp. It stays null until
     * an action runs or a value is set.
     */
    private volatile static String shareTimestamp;

    public static void trackShareAction(String liveId, int uid, String role, String enter, String platform, String type, String manner, String duration, String stage) {
        final TrackShareAction trackShareAction = new TrackShareAction();
        trackShareAction.method=type;
        trackShareAction.type= manner;
        trackShareAction.stage = stage;
        trackShareAction.obj_id=liveId;
        trackShareAction.obj_uid= String.valueOf(uid);
        trackShareAction.role = normalizeRole(role);
        // This stores milliseconds since the epoch as decimal text, and the value overwrites any
        // earlier stamp that a pending result would have used.
        setShareTimestamp(String.valueOf(System.currentTimeMillis()));
        trackShareAction.timestamp = shareTimestamp;
        trackShareAction.platform = platform;

        Trackers.sendTrackData(trackShareAction);
    }


    /**
     * "0", "1" and "2" map to liver, user and manager. Any other value, null included, is returned
     * unchanged, because equalsIgnoreCase(null) returns false.
     */
    private static String normalizeRole(String role) {
        if ("0".equalsIgnoreCase(role)) {
            return "liver";
        } else if("1".equalsIgnoreCase(role)) {
            return "user";
        } else if("2".equalsIgnoreCase(role)) {
            return "manager";
        } else {
            return role;
        }
    }

    public static void trackShareResult(String liveid, int uid, String platform, String status, String errmsg, String role) {
        TrackShareResult trackShareResult = new TrackShareResult();
        trackShareResult.obj_uid = String.valueOf(uid);
        trackShareResult.obj_id = liveid;
        trackShareResult.errmsg = errmsg;
        trackShareResult.platform = platform;
        trackShareResult.status = status;
        // If no stamp has been set, String.valueOf sends the text "null" rather than a null field.
        trackShareResult.timestamp = String.valueOf(shareTimestamp);
        Trackers.sendTrackData(trackShareResult);
    }

    public static void setShareTimestamp(String key) {
        shareTimestamp = key;
    }

    // ---- the same records under the names the share screens call ----

    public static void sendShareAction(String liveId, int uid, String role, String enter, String platform, String type,
                                       String manner, String duration, String stage) {
        trackShareAction(liveId, uid, role, enter, platform, type, manner, duration, stage);
    }

    public static void sendShareResult(String liveid, int uid, String platform, String status, String errmsg,
                                       String role) {
        trackShareResult(liveid, uid, platform, status, errmsg, role);
    }

    /**
     * A share of something that is no live (a short video): no role.
     */
    public static void sendShareResultNoRole(String objectId, int uid, String platform, String status, String errmsg) {
        // The role argument is null here.
        trackShareResult(objectId, uid, platform, status, errmsg, null);
    }

    /**
     * This lets a caller choose the stamp that the next share result will carry, without sending
     * an action.
     */
    public static void setLastTimestamp(String timestamp) {
        setShareTimestamp(timestamp);
    }
}
