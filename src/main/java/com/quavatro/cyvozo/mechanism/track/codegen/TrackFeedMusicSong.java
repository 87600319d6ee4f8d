/*
 * Carries the Action event feed_music_song, flagged not real-time, with the same four music fields
 * as the cancel and finish events in another order.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "feed_music_song", realTime = false)
public class TrackFeedMusicSong implements ProguardKeep {
    public String act = "";
    public String make_stage = "";
    public String source = "";
    public String song_id = "";
}
