package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "friend_hall_tab_click", realTime = false)
public class TrackFriendHallTabClick implements ProguardKeep {
    //code-prop-doc 标签id
    public String label_id = "";
    //code-prop-doc 标签名称
    public String label_name = "";
}
