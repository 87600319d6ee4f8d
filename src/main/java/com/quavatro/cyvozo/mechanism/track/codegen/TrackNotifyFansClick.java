/*
 * Click event fans_ack_inform_click, flagged realTime = false; it has no fields, so only the event
 * is recorded.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "fans_ack_inform_click", realTime = false)
public class TrackNotifyFansClick implements ProguardKeep {
}
