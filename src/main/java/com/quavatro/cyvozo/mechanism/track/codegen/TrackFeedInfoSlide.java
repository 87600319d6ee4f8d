/*
 * Real-time Action event feed_info_slide with the same feed fields as feed_info_show except
 * tab_key, all empty strings by default.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Action, eventId = "feed_info_slide", realTime = true)
public class TrackFeedInfoSlide implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String pos = "";
    public String token = "";
    public String type = "";
}
