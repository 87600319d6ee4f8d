/*
 * Payload for the Quality-type link_sa_parse_fail event, marked not real-time, with nine string
 * fields. Unlike the link_ua_parse_fail payload, it has no stat, cost or conn fields.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "link_sa_parse_fail", realTime = false)
public class TrackLinkSaParseFail implements ProguardKeep {
    public String body_len = "";
    public String cause = "";
    public String cmd = "";
    public String seq = "";
    public String rescode = "";
    public String conn_state = "";
    public String version = "";
    public String host = "";
    public String port = "";
}
