package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * Unsigned realtime click event; its only field, button, starts empty.
 */
@Track(logType = LogType.Click, realtime = true, eventName = "guard_busi_buy", signed = false)
public class TrackGuardBusiBuy implements ProguardKeep {
    public String button = "";
}
