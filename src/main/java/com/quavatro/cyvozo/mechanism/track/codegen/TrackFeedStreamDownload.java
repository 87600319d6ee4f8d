/*
 * Carries the Quality event feed_stream_download, flagged not real-time. It has the fields of
 * feed_stream_buff plus status and errmsg for the outcome, all strings that start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "feed_stream_download", realTime = false)
public class TrackFeedStreamDownload implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String source = "";
    public String url = "";
    public String duration_ms = "";
    public String speed = "";
    public String fsize = "";
    public String load_type = "";
    public String server_ip = "";
    public String bit_rate = "";
    public String feed_duration_ms = "";
    public String status = "";
    public String errmsg = "";
}
