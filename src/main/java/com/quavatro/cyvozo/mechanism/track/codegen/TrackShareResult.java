/*
 * Action event share_result, realTime false, with six String fields; status and errmsg sit beside
 * obj_id, obj_uid, platform and timestamp, and all start as empty strings.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "share_result", realTime = false)
public class TrackShareResult implements ProguardKeep {
    public String status = "";
    public String errmsg = "";
    public String obj_id = "";
    public String obj_uid = "";
    public String platform = "";
    public String timestamp = "";
}
