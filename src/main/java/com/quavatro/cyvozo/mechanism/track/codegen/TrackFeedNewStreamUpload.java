/*
 * Non-real-time Quality event feed_new_stream_upload describing one media upload: duration, error
 * message, file size, media type, source, status and URL, all held as text that starts empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Quality, eventId = "feed_new_stream_upload", realTime = false)
public class TrackFeedNewStreamUpload implements ProguardKeep {
    public String duration_ms = "";
    public String errmsg = "";
    public String fsize = "";
    public String media_type = "";
    public String source = "";
    public String status = "";
    public String url = "";
}
