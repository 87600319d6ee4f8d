package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * Has no fields, so the annotation alone defines this realtime install event.
 */
@Track(logType = LogType.Basic, realtime = true, eventName = "basic_install", signed = false)
public class TrackBasicInstall implements ProguardKeep {
}
