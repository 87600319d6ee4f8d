/*
 * Carries the values of the Quality event basic_heartbeat, flagged not real-time; duration, error
 * code and position are all strings that start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "basic_heartbeat", realTime = false)
public class TrackBasicHeartbeat implements ProguardKeep {
    public String action = "";
    public String duration_ms = "";
    public String errcode = "";
    public String latitude = "";
    public String longitude = "";
}
