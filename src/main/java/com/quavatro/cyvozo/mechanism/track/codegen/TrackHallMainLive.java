/*
 * Non-real-time Click event hall_main_live with no fields; only the annotation describes it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "hall_main_live", realTime = false)
public class TrackHallMainLive implements ProguardKeep {
}
