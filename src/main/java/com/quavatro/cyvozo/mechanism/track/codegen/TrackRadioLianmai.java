/*
 * Action event radio_lianmai, realTime false, with nine String fields: a live_id and live_uid
 * pair, a separate obj_id and obj_uid pair, and role, pos, enter, button and live_type.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "radio_lianmai", realTime = false)
public class TrackRadioLianmai implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String role = "";
    public String pos = "";
    public String obj_id = "";
    public String obj_uid = "";
    public String enter = "";
    public String button = "";
    public String live_type = "";
}
