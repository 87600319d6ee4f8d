/*
 * Non-real-time Action event feed_show that batches feed items: duration and tab key describe the
 * batch, while each Info entry carries one item's action id, distance, feed, position, token,
 * topic and type.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

import java.util.List;

@Track(type = LogType.Action, eventId = "feed_show", realTime = false)
public class TrackFeedShow implements ProguardKeep {
    public String duration_ms = "";
    /**
     * Null until assigned, unlike the string fields, so callers create the list before adding
     * entries.
     */
    public List<Info> infos = null;
    public String tab_key = "";

    public static class Info implements ProguardKeep {
        public String action_id = "";
        public String distance = "";
        public String feed_id = "";
        public String feed_uid = "";
        public String pos = "";
        public String token = "";
        public String topic_id = "";
        public String type = "";
    }
}
