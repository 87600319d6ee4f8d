/*
 * Non-real-time Quality event feed_stream_publish describing one publish: status and error
 * message, feed id, several is_* flags, music, source and type, plus a list of Info entries each
 * holding beauty, camera, filter, adjust, flash and speed values.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

import java.util.List;

@Track(type = LogType.Quality, eventId = "feed_stream_publish", realTime = false)
public class TrackFeedStreamPublish implements ProguardKeep {
    public String errmsg = "";
    public String feed_id = "";
    /**
     * Null by default, unlike the string fields, so it must be assigned before entries are added.
     */
    public List<Info> infos = null;
    public String is_cover = "";
    public String is_cut = "";
    public String is_save = "";
    public String is_tape = "";
    public String is_volume = "";
    public String music = "";
    public String source = "";
    public String status = "";
    public String type = "";

    public static class Info implements ProguardKeep {
        public String beauty = "";
        public String camera = "";
        public String filter = "";
        public String is_adjust = "";
        public String is_flash = "";
        public String speed = "";
    }
}
