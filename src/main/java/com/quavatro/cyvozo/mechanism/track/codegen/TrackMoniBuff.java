/*
 * Quality event moni_buff with realTime false; page and intervals are both Strings, so intervals
 * holds its value as text rather than as a number or collection.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "moni_buff", realTime = false)
public class TrackMoniBuff implements ProguardKeep {
    public String page = "";
    public String intervals = "";
}
