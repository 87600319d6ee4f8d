/*
 * Payload for the Quality-type link_sa_subscribe event, marked not real-time, with seven string
 * fields. It has the same field set as the link_sa_unsubscribe payload, only in a different order.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "link_sa_subscribe", realTime = false)
public class TrackLinkSaSubscribe implements ProguardKeep {
    public String cause = "";
    public String conn_state = "";
    public String cost = "";
    public String host = "";
    public String port = "";
    public String slot = "";
    public String stat = "";
}
