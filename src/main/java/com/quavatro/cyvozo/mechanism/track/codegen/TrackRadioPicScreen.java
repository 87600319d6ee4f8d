/*
 * Action event radio_pic_screen, realTime false, with live_id and pos; pos is a String, so a
 * position such as 3 goes in as "3".
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "radio_pic_screen", realTime = false)
public class TrackRadioPicScreen implements ProguardKeep {
    public String live_id = "";
    public String pos = "";
}
