package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 点击任务中心
 **/
@Track(realtime = false, eventKey = "user_mission_center", withSession = false, logType = LogType.Click)
public class TrackUserMissionCenter implements ProguardKeep {
    /**
     * enter 入口来源
     **/
    public String enter = "";
}
