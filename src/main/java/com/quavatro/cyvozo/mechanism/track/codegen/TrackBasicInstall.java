/*
 * Real-time Basic event basic_install with no fields, so only the annotation's type and id
 * describe it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Basic, eventId = "basic_install", realTime = true)
public class TrackBasicInstall implements ProguardKeep {
}
