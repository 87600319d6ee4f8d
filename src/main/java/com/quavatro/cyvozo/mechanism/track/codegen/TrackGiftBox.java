package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * Signed click event that is not realtime; enter, obj_id and obj_uid start as empty strings.
 */
@Track(logType = LogType.Click, realtime = false, eventName = "gift_box", signed = true)
public class TrackGiftBox implements ProguardKeep {
    public String enter = "";
    public String obj_id = "";
    public String obj_uid = "";
}
