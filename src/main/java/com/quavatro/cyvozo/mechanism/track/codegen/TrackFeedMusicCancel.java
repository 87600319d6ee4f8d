/*
 * Carries source, song_id, make_stage and act for the Click event feed_music_cancel, flagged not
 * real-time; each starts as an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "feed_music_cancel", realTime = false)
public class TrackFeedMusicCancel implements ProguardKeep {
    public String source = "";
    public String song_id = "";
    public String make_stage = "";
    public String act = "";
}
