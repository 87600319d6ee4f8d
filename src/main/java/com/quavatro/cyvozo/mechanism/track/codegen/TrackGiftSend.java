package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * Signed click event that is not realtime; gift_version is a string that starts empty.
 */
@Track(logType = LogType.Click, realtime = false, eventName = "gift_send", signed = true)
public class TrackGiftSend implements ProguardKeep {
    public String enter = "";
    public String gift_id = "";
    public String gift_version = "";
}
