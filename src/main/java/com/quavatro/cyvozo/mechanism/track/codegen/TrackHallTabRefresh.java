/*
 * Real-time Action event hall_tab_refresh recording a load type and a tab key, each starting as an
 * empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Action, eventId = "hall_tab_refresh", realTime = true)
public class TrackHallTabRefresh implements ProguardKeep {
    public String load_type = "";
    public String tab_key = "";
}
