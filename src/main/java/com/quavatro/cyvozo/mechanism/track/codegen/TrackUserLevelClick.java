package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "user_level_click", realTime = false)
public class TrackUserLevelClick implements ProguardKeep {
    //code-prop-doc up
    public int up_id;
    //code-prop-doc 类型
    public String type = "";
}
