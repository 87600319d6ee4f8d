/*
 * Quality event moni_cpu, realTime false, with six String fields; core, the two temperatures, rate
 * and is_back are all text, so a reading of 45.5 is assigned as "45.5".
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "moni_cpu", realTime = false)
public class TrackMoniCpu implements ProguardKeep {
    public String core = "";
    public String max_temperature = "";
    public String min_temperature = "";
    public String page = "";
    public String is_back = "";
    public String rate = "";
}
