/*
 * Non-real-time Visit event hall_channel with a position and a tab key, both empty strings by
 * default.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Visit, eventId = "hall_channel", realTime = false)
public class TrackHallChannel implements ProguardKeep {
    public String pos = "";
    public String tab_key = "";
}
