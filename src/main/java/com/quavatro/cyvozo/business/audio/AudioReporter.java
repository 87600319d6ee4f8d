package com.quavatro.cyvozo.business.audio;

import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundMusic;

/**
 * Reports of the audio room's playlist: songs added, play time, the add button and pauses. The
 * song reports go through AudioLiveMusicTracker.
 */
public class AudioReporter {

    /**
     * A song played for duration whole seconds in the room liveId.
     */
    public static void report(SongModel song, String liveId, String liveType, int duration) {
        AudioLiveMusicTracker.trackMusicPlay(song, liveId, liveType, duration);
    }

    public static void reportPlayDuration(SongModel song, String liveId, String liveType, int duration) {
        AudioLiveMusicTracker.trackMusicPlay(song, liveId, liveType, duration);
    }

    public static void reportAddSong(SongModel song, String liveId, String liveType) {
        AudioLiveMusicTracker.trackMusicPlus(song, liveId, liveType);
    }

    /**
     * fromEmptyView is true for the empty list's add button, false for the toolbar icon.
     */
    public static void reportAddClick(boolean fromEmptyView) {
        IKLog.info("AudioReporter add music click, empty view: %s", fromEmptyView);
        Trackers.getTracker().track(new TrackLiveBackgroundMusic());
    }

    public static void reportPause(SongModel song) {
        IKLog.info("AudioReporter pause %s", song == null ? "" : song.name);
    }
}
