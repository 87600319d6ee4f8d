/*
 * Process-wide singleton that holds the playback state PlaylistController reads and writes. That
 * state is the song list, current song and index, play mode, playing, paused and first-play flags,
 * and start time, along with a gain config and a room id for reports. reset clears the playback
 * fields. stop first reports the listened seconds of a playing song and also clears the gain
 * config and room id. Database and MediaStore access is wrapped in Observables that run
 * PlaylistDao on the io scheduler, and only when subscribed.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import com.quavatro.cyvozo.business.audio.AudioReporter;
import com.quavatro.cyvozo.business.room.acco.model.manager.AudioGainConfig;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 播放列表管理
 */

public class PlaylistManager {
    private static PlaylistManager instance;

    /**
     * The same list object lives as long as the manager. setSongList replaces its contents, so any
     * reference obtained from getSongList sees the update.
     */
    private ArrayList<SongModel> songList;
    private boolean paused = false;  // 当前音频是否暂停
    private boolean playing = false;
    private boolean firstPlay = true; // 是否是第一次播放音乐
    /**
     * PlaylistController handles 0, 1 and 2, and any other value makes PlayNextEvent start
     * nothing.
     */
    private int playMode = 0;  // 播放模式，默认为列表循环
    private SongModel currentSong;  // 当前选中播放的音频
    private AudioGainConfig eqManager;
    /**
     * Time in milliseconds from System.currentTimeMillis when the current song started; elapsed
     * seconds are measured from it.
     */
    private long playStartTime;
    /**
     * Index into songList of the song last chosen by the next or random step.
     */
    private int currentPos;
    /**
     * Room id sent with the report in stop, and cleared afterwards.
     */
    private String liveId;

    private PlaylistManager() {
        songList = new ArrayList<>();
    }

    public static PlaylistManager getInstance() {
        if (instance == null) {
            synchronized (PlaylistManager.class) {
                if (instance == null) {
                    instance = new PlaylistManager();
                }
            }
        }
        return instance;
    }

    public void setLiveId(String mLiveId) {
        this.liveId = mLiveId;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int mCurPlayMode) {
        this.playMode = mCurPlayMode;
    }

    public SongModel getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(SongModel model) {
        this.currentSong = model;
    }

    /**
     * Unlike stop, this keeps eqManager, liveId and the play mode and reports nothing.
     */
    public void reset() {
        currentSong = null;
        currentPos = 0;
        paused = false;
        playing = false;
        firstPlay = true;
        playStartTime = 0L;
    }

    /**
     * A report is sent only when a song is current and playing flag is true. A start 30,500 ms
     * earlier reports 30, since the division truncates. Play mode and the song list survive the
     * reset.
     */
    public void stop() {
        if (currentSong != null && playing) {
            int duration = (int) ((System.currentTimeMillis() - playStartTime) / 1000);
            AudioReporter.report(
                    currentSong,
                    liveId,
                    "radio",
                    duration
            );
        }
        currentSong = null;
        currentPos = 0;
        paused = false;
        playing = false;
        firstPlay = true;
        playStartTime = 0L;
        eqManager = null;
        liveId = null;
    }

    public AudioGainConfig getEqManager() {
        return eqManager;
    }

    public void setEqManager(AudioGainConfig mEqManager) {
        this.eqManager = mEqManager;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean currentSongPaused) {
        this.paused = currentSongPaused;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isFirstPlay() {
        return firstPlay;
    }

    public void setFirstPlay(boolean firstPlay) {
        this.firstPlay = firstPlay;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long mStartPlayTimeStamp) {
        this.playStartTime = mStartPlayTimeStamp;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int pos) {
        this.currentPos = pos;
    }

    public ArrayList<SongModel> getSongList() {
        return songList;
    }

    /**
     * Copies the items into the existing list instead of keeping the caller's list.
     */
    public void setSongList(ArrayList<SongModel> models) {
        songList.clear();
        songList.addAll(models);
    }

    /**
     * Nothing is queried until subscription, and then the query runs on Schedulers.io. The thread
     * that receives the result is up to the subscriber.
     */
    public Observable<ArrayList<SongModel>> loadSavedSongs() {
        return Observable.just(0).map(new Func1<Integer, ArrayList<SongModel>>() {
            @Override
            public ArrayList<SongModel> call(Integer integer) {
                return PlaylistDao.queryAllSongs();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits insertSong's result: the row id, -1 when the insert throws, or 0 for a null song.
     */
    public Observable<Integer> saveSong(SongModel songModel) {
        return Observable.just(0).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                return PlaylistDao.insertSong(songModel);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Integer> deleteSongById(String id) {
        return Observable.just(0).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                return PlaylistDao.deleteSong(id);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * May emit null when MediaStore returns no cursor.
     */
    public Observable<ArrayList<SongModel>> loadLocalSongs() {
        return Observable.just(0).map(new Func1<Integer, ArrayList<SongModel>>() {
            @Override
            public ArrayList<SongModel> call(Integer integer) {
                return PlaylistDao.queryLocalSongs();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Unlike the Observable methods, this queries on the calling thread.
     */
    public boolean isSongInPlaylist(String id) {
        return PlaylistDao.isSongSaved(id);
    }

    /**
     * Synchronously removes the matching download and the playlist row on the calling thread.
     */
    public void removeSongById(String id) {
        PlaylistDao.removeDownloadedSong(id);
    }
}
