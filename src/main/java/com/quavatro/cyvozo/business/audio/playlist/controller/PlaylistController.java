/*
 * Picks and starts songs from the shared playlist in response to events from the default EventBus.
 * The events only arrive after register has been called. PlayNextEvent chooses by play mode: 0
 * moves to the next index with wrap-around, 1 replays the current song, and 2 picks a random
 * index. Starting a song reports the listening seconds of the song that was playing, resets the
 * start time, and plays through ClubManagerInstance. A downloaded track is first decrypted to its
 * play path when needed. Afterwards the controller records the current song and posts
 * PlayStateEvent(true). All playback state lives in the PlaylistManager singleton; this class
 * keeps none of its own.
 */
package com.quavatro.cyvozo.business.audio.playlist.controller;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.business.audio.AudioReporter;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.playlist.event.MuteEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlayNextEvent;
import com.quavatro.cyvozo.business.audio.playlist.data.PlayStateEvent;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtils;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.seven.FileCipher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * 播放列表管理器
 */

public class PlaylistController {
    /**
     * Created lazily by getInstance under a class-level lock that is taken only while the instance
     * is still null.
     */
    private static PlaylistController instance;

    public static PlaylistController getInstance() {
        if (instance == null) {
            synchronized (PlaylistController.class) {
                if (instance == null) {
                    instance = new PlaylistController();
                }
            }
        }
        return instance;
    }

    private PlaylistController() {

    }

    /**
     * The EventBus handlers below receive nothing until this has run. The isRegistered check keeps
     * repeated calls from registering twice.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only unregisters when registered, so calling it twice is a no-op.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 音乐关闭事件
     */
    public void onEventMainThread(MuteEvent event) {
        if (event == null) {
            return;
        }
        if (event.mute) {
            SongModel songModel = PlaylistManager.getInstance().getCurrentSong();
            if (songModel != null) {
                songModel.isPlaying = false;
                PlaylistManager.getInstance().setCurrentSong(songModel);
            }
        }
    }

    /**
     * Mode values other than 0, 1 and 2 fall to default, and nothing plays. Mode 1 replays the
     * current song without touching currentPos or the isPlaying marks in the list.
     */
    public void onEventMainThread(PlayNextEvent event) {
        if (event == null) {
            return;
        }

        int curPlayMode = PlaylistManager.getInstance().getPlayMode();
        switch (curPlayMode) {
            case 0: // 列表循环
                playNext();
                break;
            case 1: // 单曲循环
                playSongItem(PlaylistManager.getInstance().getCurrentSong());
                break;
            case 2: // 随机播放
                playRandom();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps to the start after the last song. With 5 songs and currentPos 4, nextPos is 5 and
     * becomes 0. An empty list returns before any index is read. The new position is stored only
     * after the song is started and marked.
     */
    private void playNext() {
        int currentPos = PlaylistManager.getInstance().getCurrentPos();
        ArrayList<SongModel> mSongList = PlaylistManager.getInstance().getSongList();
        if (mSongList.isEmpty()) {
            return;
        }
        int nextPos = currentPos + 1;
        if (nextPos >= mSongList.size()) {
            nextPos = 0;
        }
        SongModel song = mSongList.get(nextPos);
        playSongItem(song);
        markCurrentSong(song);
        PlaylistManager.getInstance().setCurrentPos(nextPos);
    }

    /**
     * Matching goes through SongModel.equals, which compares ids. Every entry with the given id is
     * flagged as playing, and all the others are cleared.
     */
    private void markCurrentSong(SongModel song) {
        ArrayList<SongModel> mSongList = PlaylistManager.getInstance().getSongList();
        for (SongModel model : mSongList) {
            if (song.equals(model)) {
                model.isPlaying = true;
            } else {
                model.isPlaying = false;
            }
        }
    }

    /**
     * When the manager says something is playing, the previous song's elapsed whole seconds are
     * reported with the current room id. For example, a start at 10,000 ms and a current time of
     * 75,500 ms gives 65. The start time is reset before the new song starts, so the next report
     * covers only that song.
     */
    private void playSongItem(SongModel songModel) {
        boolean playing = PlaylistManager.getInstance().isPlaying();
        SongModel currentPlayingSong = PlaylistManager.getInstance().getCurrentSong();
        if (playing) {
            long startPlayTimeStamp = PlaylistManager.getInstance().getPlayStartTime();
            int durationOfSecond = (int) ((System.currentTimeMillis() - startPlayTimeStamp) / 1000);
            AudioReporter.report(
                    currentPlayingSong,
                    RoomManager.ins().roomId,
                    "radio",
                    durationOfSecond
            );
        }
        PlaylistManager.getInstance().setPlayStartTime(System.currentTimeMillis());

        // 已下载的网络歌曲
        if (songModel.source == 1) {
            playDownloadedSong(songModel);
        } else {
            // Sources other than 1 play the stored filePath directly.
            playAudioFile(songModel.filePath, currentPlayingSong.equals(songModel));
        }
        // The requested song becomes current and listeners are told playback is on, after the
        // start attempt has run.
        currentPlayingSong = songModel;
        PlaylistManager.getInstance().setCurrentSong(currentPlayingSong);
        EventBus.getDefault().post(new PlayStateEvent(true));
    }

    /**
     * When the random pick equals the current index, it steps forward one and wraps. With 3 songs,
     * currentPos 2 and a pick of 2, pos becomes 3 and then 0. With a single song, a pick of 0
     * becomes 1 and wraps back to 0, so the same song plays again.
     */
    private void playRandom() {
        int currentPos = PlaylistManager.getInstance().getCurrentPos();
        ArrayList<SongModel> mSongList = PlaylistManager.getInstance().getSongList();
        if (mSongList.isEmpty()) {
            return;
        }
        int pos = pickRandomIndex();
        if (pos == currentPos) {
            pos++;
        }
        if (pos >= mSongList.size()) {
            pos = 0;
        }

        SongModel model = mSongList.get(pos);
        playSongItem(model);
        markCurrentSong(model);
        PlaylistManager.getInstance().setCurrentPos(pos);
    }

    /**
     * Returns a uniform index in [0, count). Callers check for an empty list first, because
     * Random.nextInt throws on a count of 0.
     */
    private int pickRandomIndex() {
        int count = PlaylistManager.getInstance().getSongList().size();
        Random rand = new Random();
        return rand.nextInt(count);
    }

    /**
     * Resume is called before playAudio. The playing and paused flags are set only after both
     * calls return, so an exception from either one leaves the flags unchanged. The callers in
     * playDownloadedSong catch and print such exceptions.
     */
    private void playAudioFile(String audioPath, boolean isCurrentSong) {
        ClubManagerInstance.getInstance().resumeAudio();
        /**
         * 播放选中的音频
         */
        ClubManagerInstance.getInstance().playAudio(audioPath);

        PlaylistManager.getInstance().setPlaying(true);
        PlaylistManager.getInstance().setPaused(false);
    }

    /**
     * Looks up the downloaded item whose track id, as a string, equals the song id; if several
     * match, the last one wins. A missing or invalid item returns silently, and missing audio data
     * shows a toast. Items flagged by hasNewUrl play a decrypted copy at the play path, which
     * FileCipher creates only when that file does not exist yet. Other items play the stored audio
     * path directly.
     */
    private void playDownloadedSong(SongModel songModel) {
        AccoModel acco = null;
        ArrayList<AccoModel> accoModels = AccoLocalManager.getInstance().getDownloadedAccos();
        for (AccoModel model : accoModels) {
            if (model != null && model.track != null) {
                // 曲目id一致
                String accoId = String.valueOf(model.track.id);
                if (songModel.id.equals(accoId)) {
                    acco = model;
                }
            }
        }

        if (acco == null) {
            return;
        }

        if (!AccoFileUtils.isValidModel(acco)) {
            return;
        }

        boolean isAccoHasAudioData = AccoFileUtils.isAudioDownloaded(acco);
        if (!isAccoHasAudioData) {
            ToastUtil.show("音乐文件不存在");
        } else {
            String audioPath = AccoFileUtils.getAudioFilePath(acco);
            if (!TextUtils.isEmpty(audioPath)) {
                if (AccoFileUtils.hasNewUrl(acco)) {
                    // 解码
                    String decodeAudioPath = AccoFileUtils.getPlayFilePath(acco);
                    if (!TextUtils.isEmpty(decodeAudioPath)) {
                        File decodeFile = new File(decodeAudioPath);
                        if (decodeFile.exists()) {
                            playAudioFile(decodeAudioPath, PlaylistManager.getInstance().getCurrentSong().equals(songModel));
                        } else {
                            // When conversion fails, nothing starts and no message is shown.
                            boolean decodeSuccess = FileCipher.getInstance().convertFile(audioPath, decodeAudioPath);
                            if (decodeSuccess) {
                                try {
                                    playAudioFile(decodeAudioPath, PlaylistManager.getInstance().getCurrentSong().equals(songModel));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (AssertionError e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    try {
                        playAudioFile(audioPath, PlaylistManager.getInstance().getCurrentSong().equals(songModel));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (AssertionError e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
