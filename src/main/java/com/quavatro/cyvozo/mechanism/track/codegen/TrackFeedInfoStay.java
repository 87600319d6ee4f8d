/*
 * Real-time Action event feed_info_stay for one feed, with every field starting as an empty
 * string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Action, eventId = "feed_info_stay", realTime = true)
public class TrackFeedInfoStay implements ProguardKeep {
    /**
     * Held as text, so a millisecond count such as 1500 is set as "1500".
     */
    public String duration_ms = "";
    public String feed_id = "";
    public String feed_uid = "";
    public String token = "";
    public String type = "";
}
