/*
 * Payload for the Quality-type lianmai_sub_time event, marked not real-time. It has the same six
 * string fields as the lianmai_sub_open payload, under a different event id.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "lianmai_sub_time", realTime = false)
public class TrackLianmaiSubTime implements ProguardKeep {
    public String live_uid = "";
    public String suid = "";
    public String addr = "";
    public String duration_ms = "";
    public String live_id = "";
    public String status = "";
}
