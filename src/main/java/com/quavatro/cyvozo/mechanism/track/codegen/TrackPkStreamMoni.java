/*
 * Quality event pk_stream_moni with realTime false; seven String fields hold stage, live_id, pkid
 * and opponent_id along with key, info_type and result, all empty by default.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "pk_stream_moni", realTime = false)
public class TrackPkStreamMoni implements ProguardKeep {
    public String stage = "";
    public String live_id = "";
    public String pkid = "";
    public String opponent_id = "";
    public String key = "";
    public String info_type = "";
    public String result = "";
}
