/*
 * Action event pay_first_recharge with realTime false and eight String fields; duration_s and
 * timestamp are text too, so a duration of 90 is assigned as "90".
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "pay_first_recharge", realTime = false)
public class TrackPayFirstRecharge implements ProguardKeep {
    public String enter = "";
    public String stage = "";
    public String live_id = "";
    public String live_uid = "";
    public String duration_s = "";
    public String timestamp = "";
    public String gift_id = "";
    public String gift_version = "";
}
