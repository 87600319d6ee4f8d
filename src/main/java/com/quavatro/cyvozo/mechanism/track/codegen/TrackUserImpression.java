/*
 * Action event user_impression, marked not real-time, whose one field obj_uid starts as an empty
 * string rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "user_impression", realTime = false)
public class TrackUserImpression implements ProguardKeep {
    public String obj_uid = "";
}
