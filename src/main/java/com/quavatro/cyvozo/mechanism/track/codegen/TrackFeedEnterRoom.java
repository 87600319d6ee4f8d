package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * Signed realtime click event; feed_id, feed_uid and token start as empty strings.
 */
@Track(logType = LogType.Click, realtime = true, eventName = "feed_enter_room", signed = true)
public class TrackFeedEnterRoom implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String token = "";
}
