/*
 * Action rather than Click event radio_lianmai_end, realTime false, carrying the same live_id,
 * live_uid, lianmai_uid and role fields as the apply and cancel events.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "radio_lianmai_end", realTime = false)
public class TrackRadioLianmaiEnd implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String lianmai_uid = "";
    public String role = "";
}
