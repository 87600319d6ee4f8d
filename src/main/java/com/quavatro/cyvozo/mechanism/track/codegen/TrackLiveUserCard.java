package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 打开用户头像
 **/
@Track(type = LogType.Visit, eventId = "live_user_card", realTime = false)
public class TrackLiveUserCard implements ProguardKeep {
    /**
     * obj_uid 与uid对应，比如 10
     **/
    public String obj_uid = "";
    /**
     * vip_type  0 普通用户 1 月费用户 2 终身vip
     **/
    public String vip_type = "";
    /**
     * pos 位置   1 左麦 2 中麦 3 右麦
     **/
    public String pos = "";
}
