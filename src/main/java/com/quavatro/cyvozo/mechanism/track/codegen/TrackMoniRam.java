/*
 * Quality event moni_ram with realTime false, holding max, min and avg values for the app_total,
 * app_dalvik, app_native and app_other groups, plus page and is_back.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "moni_ram", realTime = false)
public class TrackMoniRam implements ProguardKeep {
    /**
     * All three fields in each group are Strings, so computed numbers must be turned into text
     * before assignment, e.g. 256 becomes "256".
     */
    public String max_app_total = "";
    public String min_app_total = "";
    public String avg_app_total = "";
    public String max_app_dalvik = "";
    public String min_app_dalvik = "";
    public String avg_app_dalvik = "";
    public String max_app_native = "";
    public String min_app_native = "";
    public String avg_app_native = "";
    public String max_app_other = "";
    public String min_app_other = "";
    public String avg_app_other = "";
    public String page = "";
    public String is_back = "";
}
