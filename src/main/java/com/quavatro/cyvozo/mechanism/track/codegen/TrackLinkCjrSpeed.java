/*
 * Payload for the Quality-type link_cjr_speed event, marked not real-time, with seven string
 * fields. The start and end times, server_ip and port are all held as text, not numbers.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "link_cjr_speed", realTime = false)
public class TrackLinkCjrSpeed implements ProguardKeep {
    public String end_time = "";
    public String live_id = "";
    public String live_uid = "";
    public String port = "";
    public String server_ip = "";
    public String start_time = "";
    public String type = "";
}
