/*
 * Quality event moni_storage_in, not real-time, with seven String fields; available, total and the
 * three app_ sizes are text, and file_array is a single String rather than a list.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "moni_storage_in", realTime = false)
public class TrackMoniStorageIn implements ProguardKeep {
    public String unit = "";
    public String available = "";
    public String total = "";
    public String file_array = "";
    public String app_cache_size = "";
    public String app_data_size = "";
    public String app_code_size = "";
}
