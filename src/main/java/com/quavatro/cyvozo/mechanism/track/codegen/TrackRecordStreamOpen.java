/*
 * Quality event record_stream_open with realTime false and six String fields; duration_ms and
 * status are text as well, so a duration of 350 is assigned as "350".
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "record_stream_open", realTime = false)
public class TrackRecordStreamOpen implements ProguardKeep {
    public String domain = "";
    public String duration_ms = "";
    public String live_id = "";
    public String server_ip = "";
    public String status = "";
    public String type = "";
}
