/*
 * Payload for the Action-type live_music_play event, marked not real-time, with five string
 * fields. It holds the live_music_plus fields plus duration_s, which is kept as text.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "live_music_play", realTime = false)
public class TrackLiveMusicPlay implements ProguardKeep {
    public String live_id = "";
    public String live_type = "";
    public String song_name = "";
    public String source = "";
    public String duration_s = "";
}
