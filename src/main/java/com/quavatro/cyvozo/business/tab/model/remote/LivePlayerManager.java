/*
 * Owns one shared video player for previewing live streams, plus the bookkeeping around it: the
 * current live model, playing flags, timing marks, tab key and the last end action. Callers set an
 * event listener, then call play with a surface; the first play builds and starts a muted player,
 * and later plays reuse it and switch streams. stop releases the player and clears the listener,
 * model, flags and tab key, so a listener must be set again before the next play. reset does the
 * same and also clears the last end action.
 */
package com.quavatro.cyvozo.business.tab.model.remote;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

/**
 * 直播播放单例管理
 */
public class LivePlayerManager {

    private static volatile LivePlayerManager instance;
    private VideoPlayer player;
    private LiveModel currentLiveModel;
    private boolean playing;
    private boolean logPlaying;
    private VideoEvent.EventListener eventListener;
    /**
     * Wall-clock times from System.currentTimeMillis; resetEnd stores -1 in endMillis.
     */
    private long startMillis, endMillis, lastTimeMillis;
    private int playingPosition;//当前播放的index
    private String tabKey;
    private String lastEndAction;


    public void setLogPlaying(boolean logPlaying) {
        this.logPlaying = logPlaying;
    }


    public String getLastEndAction() {
        return lastEndAction;
    }

    public void setLastEndAction(String lastEndAction) {
        this.lastEndAction = lastEndAction;
    }


    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }



    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void markStart() {
        startMillis = System.currentTimeMillis();
    }

    public void markEnd() {
        endMillis = System.currentTimeMillis();
    }


    public void resetEnd() {
        endMillis = -1;
    }

    public void markLastTime() {
        lastTimeMillis = System.currentTimeMillis();
    }


    public static LivePlayerManager getInstance() {
        if (instance == null) {
            synchronized (LivePlayerManager.class) {
                if (instance == null) {
                    instance = new LivePlayerManager();
                }
            }
        }
        return instance;
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        this.eventListener = listener;
    }

    public LiveModel getLiveModel() {
        return currentLiveModel;
    }

    public void setLiveModel(LiveModel curPringLiveModel) {
        this.currentLiveModel = curPringLiveModel;
    }

    public void play(Surface surface, LiveModel curPringLiveModel) {
        // Flags are reset before the argument check, so even a call that returns early leaves
        // playing false, logPlaying true and the end action empty.
        setPlaying(false);
        setLogPlaying(true);
        setLastEndAction("");
        if (surface == null || eventListener == null || curPringLiveModel == null) {
            return;
        }
        if (player == null) {
            player = new VideoPlayer(ResourceUtils.getAppContext());
            player.setAudioMute(true);
            player.setStreamUrl(curPringLiveModel.stream_addr, true);

            player.setDisplay((Surface) null);
            player.setDisplay(surface);
            player.setEventListener(eventListener);
            player.start();

        } else {
            // The display is cleared before the new surface is attached, and the existing player
            // moves to the model's share address rather than its stream address.
            player.setDisplay((Surface) null);
            player.setDisplay(surface);
            player.setAudioMute(true);
            player.setEventListener(eventListener);
            player.transform(curPringLiveModel.share_addr);
        }

        // The start time and current model are recorded only when playback was actually set up.
        markStart();
        setLiveModel(curPringLiveModel);

    }

    public void stop() {
        if (player != null) {
            player.setDisplay((SurfaceHolder) null);
            player.stop();
            player.release();
            player = null;

        }
        // The listener is dropped too, so play returns early until setEventListener is called
        // again.
        eventListener = null;
        setLiveModel(null);
        setPlaying(false);
        setLogPlaying(false);
        tabKey = null;
    }

    public void reset() {
        stop();
        setLastEndAction("");
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * "4" 只在上一次动作不是 "2" 或 "5" 时记录,其他动作都记录
     */
    public void updatePreAction(String lastPagerAction) {
        // Example: last action "5" with incoming "4" keeps "5"; last "1" with incoming "4" stores
        // "4"; any other incoming value always overwrites.
        if (!"4".equals(lastPagerAction)
                || !isResumableAction()) {
            setLastEndAction(lastPagerAction);
        }
    }

    private boolean isResumableAction() {
        return "2".equals(getLastEndAction())
                || "5".equals(getLastEndAction());

    }

}
