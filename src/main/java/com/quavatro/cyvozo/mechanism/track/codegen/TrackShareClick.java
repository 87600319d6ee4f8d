/*
 * Click event share_click, flagged realTime = true, carrying the shared object's id, the entry
 * point and two more string fields.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "share_click", realTime = true)
public class TrackShareClick implements ProguardKeep {
    //code-prop-doc 分享对象ID
    public String obj_id = "";
    //code-prop-doc 入口
    public String enter = "";
    /**
     * Like the documented fields, this starts as an empty string rather than null.
     */
    public String obj_uid = "";
    public String live_type = "";
}
