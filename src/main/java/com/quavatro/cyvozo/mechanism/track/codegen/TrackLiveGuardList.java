/*
 * Real-time Visit event live_guard_list carrying the entry point and live type, the same fields as
 * guard_busi.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Visit, eventId = "live_guard_list", realTime = true)
public class TrackLiveGuardList implements ProguardKeep {
    public String enter = "";
    public String live_type = "";
}
