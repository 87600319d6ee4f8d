package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 点击任务中心
 **/
@Track(type = LogType.Click, eventId = "user_mission_center", realTime = false)
public class TrackUserMissionCenter implements ProguardKeep {
    /**
     * enter 入口来源
     **/
    public String enter = "";
}
