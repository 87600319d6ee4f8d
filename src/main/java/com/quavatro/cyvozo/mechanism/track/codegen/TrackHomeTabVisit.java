package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "home_tab_visit", realTime = false)
public class TrackHomeTabVisit implements ProguardKeep {
    //code-prop-doc tab标识
    public String tab_key = "";
    //code-prop-doc 当前城市名称
    public String city = "";
    //code-prop-doc 性别
    public String gender = "";
}
