/*
 * Builds and sends analytics events for songs in an audio-only live room, one when a song is added
 * and one when it is played. Both methods set the room id and type, copy the song name and source
 * only when a song is given, and pass the event to the shared tracker.
 */
package com.quavatro.cyvozo.business.audio;

import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMusicPlay;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMusicPlus;

/**
 * 纯音频歌曲操作统计
 */

public class AudioLiveMusicTracker {

    public static void trackMusicPlus(SongModel info,String liveId,String liveType){
        TrackLiveMusicPlus liveMusicPlus = new TrackLiveMusicPlus();
        liveMusicPlus.live_id = liveId;
        liveMusicPlus.live_type = liveType;
        if (info != null) {
            liveMusicPlus.song_name = info.name;
            // A source of 1 maps to one fixed label. Every other value, 0 included, is reported as
            // "local".
            liveMusicPlus.source = (info.source == 1) ? "exampleapp" : "local";
        }
        Trackers.getTracker().track(liveMusicPlus);
    }

    public static void trackMusicPlay(SongModel info,String liveId,String liveType,int duration){
        TrackLiveMusicPlay liveMusicPlay = new TrackLiveMusicPlay();
        liveMusicPlay.live_id = liveId;
        liveMusicPlay.live_type = liveType;
        if (info != null) {
            liveMusicPlay.song_name = info.name;
            liveMusicPlay.source = (info.source == 1) ? "exampleapp" : "local";
        }
        // Duration is sent as a decimal string, so 95 becomes "95".
        liveMusicPlay.duration_s = String.valueOf(duration);
        Trackers.getTracker().track(liveMusicPlay);

    }
}
