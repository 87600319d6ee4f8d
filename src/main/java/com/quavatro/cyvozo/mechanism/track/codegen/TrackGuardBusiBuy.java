/*
 * Real-time Click event guard_busi_buy carrying which button was pressed as text that starts
 * empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "guard_busi_buy", realTime = true)
public class TrackGuardBusiBuy implements ProguardKeep {
    public String button = "";
}
