/*
 * Non-real-time Visit event feed_topic_detail recording the entry point, tab key and topic id,
 * each an empty string until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Visit, eventId = "feed_topic_detail", realTime = false)
public class TrackFeedTopicDetail implements ProguardKeep {
    public String enter = "";
    public String tab_key = "";
    public String topic_id = "";
}
