/*
 * Real-time Click event feed_enter_room with feed id, feed uid and token fields, each starting as
 * an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "feed_enter_room", realTime = true)
public class TrackFeedEnterRoom implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String token = "";
}
