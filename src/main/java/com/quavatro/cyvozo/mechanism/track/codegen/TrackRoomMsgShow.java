package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "room_msg_show", realTime = false)
public class TrackRoomMsgShow implements ProguardKeep {
    //code-prop-doc 直播ID
    public String live_id = "";
    //code-prop-doc 虚拟展示ID
    public String show_id = "";
}
