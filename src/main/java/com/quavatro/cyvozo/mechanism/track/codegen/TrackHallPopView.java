/*
 * Payload for the Visit-type hall_pop_view event, marked not real-time, with four string fields,
 * tab_key, city, gender and id, that all start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "hall_pop_view", realTime = false)
public class TrackHallPopView implements ProguardKeep {
    public String tab_key = "";
    public String city = "";
    public String gender = "";
    public String id = "";
}
