/*
 * Carries the Quality event feed_stream_upload, flagged not real-time. Beside outcome, address,
 * speed and size, it records width, hight and bit_rate next to their raw_ counterparts. All values
 * start as empty strings.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Quality, eventId = "feed_stream_upload", realTime = false)
public class TrackFeedStreamUpload implements ProguardKeep {
    public String bit_rate = "";
    public String duration_ms = "";
    public String errmsg = "";
    public String feed_uid = "";
    public String fsize = "";
    public String status = "";
    public String type = "";
    public String url = "";
    public String server_ip = "";
    public String source = "";
    public String speed = "";
    public String hight = "";
    public String width = "";
    public String raw_bit_rate = "";
    public String raw_hight = "";
    public String raw_width = "";
}
