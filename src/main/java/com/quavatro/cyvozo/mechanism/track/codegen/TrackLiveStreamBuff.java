/*
 * Quality-type @Track record for live_stream_buff with realTime false; errcode is a String, so a
 * numeric code must be passed in as text.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "live_stream_buff", realTime = false)
public class TrackLiveStreamBuff implements ProguardKeep {
    public String live_id = "";
    public String errcode = "";
}
