package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click,
        realtime = false,
        key = "friend_hall_tab_click",
        detailed = false)
public class TrackFriendHallTabClick implements ProguardKeep {
    //code-prop-doc 标签id
    public String label_id = "";
    //code-prop-doc 标签名称
    public String label_name = "";
}
