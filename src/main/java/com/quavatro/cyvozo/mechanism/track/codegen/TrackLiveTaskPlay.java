/*
 * Action event live_task_play, not real-time; online_user is a String like the other fields, so
 * any number put in it, such as 37, goes in as "37".
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "live_task_play", realTime = false)
public class TrackLiveTaskPlay implements ProguardKeep {
    public String live_id = "";
    public String task_id = "";
    public String online_user = "";
}
