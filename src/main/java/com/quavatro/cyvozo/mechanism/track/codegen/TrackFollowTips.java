/*
 * Non-real-time Visit event follow_tips with action, duration and live identifiers; duration is
 * text like every other field here.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Visit, eventId = "follow_tips", realTime = false)
public class TrackFollowTips implements ProguardKeep {
    public String action = "";
    public String duration = "";
    public String live_id = "";
    public String live_uid = "";
}
