package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 进入作品
 **/
@Track(type = LogType.Visit, eventId = "uc_profile_feed", realTime = false)
public class TrackUcProfileFeed implements ProguardKeep {
    /**
     * obj_uid 对应用户的uid
     **/
    public String obj_uid = "";
    /**
     * page 来源页面
     **/
    public String page = "";
}
