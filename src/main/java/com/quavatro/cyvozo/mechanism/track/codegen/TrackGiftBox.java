/*
 * Non-real-time Click event gift_box with entry point, object id and object uid fields, each
 * starting as an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "gift_box", realTime = false)
public class TrackGiftBox implements ProguardKeep {
    public String enter = "";
    public String obj_id = "";
    public String obj_uid = "";
}
