/*
 * Non-real-time Click event gift_send recording entry point, gift id and gift version as strings
 * that start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "gift_send", realTime = false)
public class TrackGiftSend implements ProguardKeep {
    public String enter = "";
    public String gift_id = "";
    public String gift_version = "";
}
