/*
 * Action event login_result with realTime false, holding six String fields: errcode, errmsg,
 * is_new, platform, enter and group; even is_new is a String, so a boolean true must be converted,
 * e.g. to "true".
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "login_result", realTime = false)
public class TrackLoginResult implements ProguardKeep {
    public String errcode = "";
    public String errmsg = "";
    public String is_new = "";
    public String platform = "";
    public String enter = "";
    public String group = "";
}
