/*
 * Real-time Action event feed_info_show; all six fields are strings that start empty, so every
 * value, position included, is carried as text.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Action, eventId = "feed_info_show", realTime = true)
public class TrackFeedInfoShow implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String pos = "";
    public String tab_key = "";
    public String token = "";
    public String type = "";
}
