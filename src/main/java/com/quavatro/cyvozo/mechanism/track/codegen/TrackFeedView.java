/*
 * Carries the Visit event feed_view, flagged not real-time, as eleven values about one feed view.
 * Among them are ids, position, topic, token, timestamp and distance, each a string that starts
 * empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "feed_view", realTime = false)
public class TrackFeedView implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String action = "";
    public String enter = "";
    public String pos = "";
    public String timestamp = "";
    public String topic_id = "";
    public String token = "";
    public String distance = "";
    public String topic_pos = "";
    public String source = "";
}
