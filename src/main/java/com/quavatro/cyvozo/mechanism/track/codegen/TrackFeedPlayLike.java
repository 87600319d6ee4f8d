/*
 * Carries feed_id, feed_uid and action for the Action event feed_play_like, flagged not real-time;
 * each starts as an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "feed_play_like", realTime = false)
public class TrackFeedPlayLike implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String action = "";
}
