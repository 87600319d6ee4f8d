/*
 * Real-time Action event feed_new_show that batches several feed items: duration and tab key
 * describe the batch, and each Info record holds one item's feed, position and live data.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

import java.util.List;

@Track(type = LogType.Action, eventId = "feed_new_show", realTime = true)
public class TrackFeedNewShow implements ProguardKeep {
    public String duration_ms = "";
    /**
     * Starts as null, not an empty list, so it must be assigned before any Info is added.
     */
    public List<Info> infos = null;
    public String tab_key = "";

    public static class Info implements ProguardKeep {
        public String feed_id = "";
        public String feed_uid = "";
        public String is_live = "";
        public String pos = "";
        public String token = "";
        public String type = "";
    }
}
