package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 从私信进主页
 **/
@Track(type = LogType.Click, eventId = "mess_enter", realTime = false)
public class TrackMessEnter implements ProguardKeep {
    /**
     * obj_uid 聊天对象的id,比如：6054412647856642991
     **/
    public String obj_uid = "";
    /**
     * enter 聊天来源，会话列表-chatlist
     **/
    public String enter = "";
}
