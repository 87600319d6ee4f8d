/*
 * Visit-type @Track event live_task_view with realTime false; it has the same live_id, live_uid
 * and task_id fields as TrackLiveTaskClose, all empty strings by default.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "live_task_view", realTime = false)
public class TrackLiveTaskView implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String task_id = "";
}
