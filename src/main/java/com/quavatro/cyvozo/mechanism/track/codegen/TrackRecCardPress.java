/*
 * Click event rec_card_press, realTime false, with city, gender, tab_key and pos, the same four
 * String fields found at the top level of TrackOperCardShow.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "rec_card_press", realTime = false)
public class TrackRecCardPress implements ProguardKeep {
    public String city = "";
    public String gender = "";
    public String tab_key = "";
    public String pos = "";
}
