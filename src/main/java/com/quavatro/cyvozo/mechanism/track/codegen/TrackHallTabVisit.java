/*
 * Payload for the Visit-type hall_tab_visit event, marked not real-time, with nine string fields.
 * Even duration_ms and infos are plain strings, so numbers and lists must be turned into text
 * before they are assigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "hall_tab_visit", realTime = false)
public class TrackHallTabVisit implements ProguardKeep {
    public String tab_key = "";
    public String city = "";
    public String gender = "";
    public String id = "";
    public String pos = "";
    public String duration_ms = "";
    public String page_key = "";
    public String infos = "";
    public String load_type = "";
}
