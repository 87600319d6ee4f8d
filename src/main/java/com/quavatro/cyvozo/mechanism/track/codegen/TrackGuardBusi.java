/*
 * Real-time Visit event guard_busi carrying the entry point and live type, both empty strings
 * until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Visit, eventId = "guard_busi", realTime = true)
public class TrackGuardBusi implements ProguardKeep {
    public String enter = "";
    public String live_type = "";
}
