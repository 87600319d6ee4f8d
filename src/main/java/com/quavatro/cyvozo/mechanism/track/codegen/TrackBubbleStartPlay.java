package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "bubble_start_play", realTime = false)
public class TrackBubbleStartPlay implements ProguardKeep {
    //code-prop-doc 直播ID
    public String live_id = "";
    //code-prop-doc 虚拟场次id
    public String show_id = "";
}
