/*
 * Payload for the Quality-type link_ua_conn_sample event, marked not real-time, with six string
 * fields. Its duration_ms is held as text, not a number.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "link_ua_conn_sample", realTime = false)
public class TrackLinkUaConnSample implements ProguardKeep {
    public String host = "";
    public String port = "";
    public String duration_ms = "";
    public String state = "";
    public String conn_state = "";
    public String conn = "";
}
