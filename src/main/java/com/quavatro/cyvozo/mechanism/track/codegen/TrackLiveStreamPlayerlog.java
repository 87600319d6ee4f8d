/*
 * Holds the values of one live_stream_playerlog event, marked by its Track annotation as a Quality
 * log not sent in real time; callers set the public String fields directly, and the class has no
 * methods of its own.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "live_stream_playerlog", realTime = false)
public class TrackLiveStreamPlayerlog implements ProguardKeep {
    /**
     * Each field starts as an empty string, so a value the caller never sets goes out empty rather
     * than null.
     */
    public String live_uid = "";
    public String live_id = "";
    public String live_type = "";
    public String bitrate = "";
    public String buf_d = "";
    public String buf_t = "";
    public String connect = "";
    public String domain = "";
    public String height = "";
    public String width = "";
    public String cip = "";
    public String optimize = "";
    public String server = "";
    public String start_time = "";
    public String end_time = "";
    public String status = "";
    public String pz_buff = "";
    public String pz_diff = "";
    public String stream_type = "";
    public String enter = "";
    public String action = "";
    public String player_buff = "";
    public String custom = "";
}
