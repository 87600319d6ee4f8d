/*
 * Reports a vote tracking event: position, activity id as a string, and a hint flag of "1" or "0"
 * are copied into a TrackLiveVote and sent through Trackers.
 */
package com.quavatro.cyvozo.business.room.roomhavefun;

import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveVote;

public class LiveVoteTracker {
    /**
     * 投票埋点上报
     *
     * @param act_id 投票活动的id
     */
    public static void trackVote(String pos, int act_id, boolean hasHint) {
        TrackLiveVote trackVote = new TrackLiveVote();
        trackVote.pos = pos;
        trackVote.act_id = String.valueOf(act_id);
        trackVote.hint = hasHint ? "1" : "0";
        Trackers.sendTrackData(trackVote);
    }
}
