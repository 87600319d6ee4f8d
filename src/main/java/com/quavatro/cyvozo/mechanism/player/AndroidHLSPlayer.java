/*
 * Wraps one Android MediaPlayer to play a stream on a Surface and reports to a single
 * PlayerListener. prepare resets the player, registers this object for the MediaPlayer callbacks,
 * takes a Wi-Fi lock and opens the URL asynchronously. onPrepared then starts playback, records
 * the duration and sends event 8192. While it runs, a repeating timer reports the position each
 * second; pause, stop, completion and errors cancel it, while start, onPrepared and seek
 * completion restart it. release stops, frees the player and drops the listener, after which the
 * player methods do nothing.
 */
package com.quavatro.cyvozo.mechanism.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.view.Surface;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.concurrent.timer.RepeatingTimer;
import com.quavatro.cyvozo.base.utils.concurrent.timer.TimerTask2;

public class AndroidHLSPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * The context is used only for setDataSource; the player is created here once and set to null
     * by release, which the methods check before use.
     */
    private Context context = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Created in the constructor, acquired in prepare and released in stop, so it is held while a
     * stream is open.
     */
    private WifiManager.WifiLock wifiLock = null;
    private RepeatingTimer positionTimer = null;
    private TimerTask2 positionTask = null;

    /**
     * Reset to 0 by prepare and set from the player in onPrepared; getDuration reads it without
     * the lock.
     */
    private int duration = 0;
    /**
     * True from a successful setDataSource in prepare until stop; onError tells the listener only
     * while it is set.
     */
    private boolean reportErrors = false;

    private PlayerListener listener = null;

    /**
     * onPosition comes from the timer task; the others come from MediaPlayer callbacks, except the
     * 20480 error event that prepare sends when setup fails.
     */
    public interface PlayerListener {
        public void onPosition(int pos);

        public void onVideoSizeChanged(int width, int height);

        public void onBuffering(int value);

        public void onEvent(int event);
    }

    public AndroidHLSPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();

        WifiManager wifiManager = AppContexts.getWifiManager();
        // The lock is only created here; WifiManager comes from AppContexts rather than the passed
        // context.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "AndroidHLSPlayer");
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Plays url on surface: the stream opens in the background, and onPrepared starts it and
     * reports event 8192. Errors from here on reach the listener.
     */
    public synchronized void prepare(Surface surface, String url) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // reset() returns the player to the idle state that setDataSource requires, so prepare
            // can be repeated for a new URL.
            mediaPlayer.reset();
            duration = 0;
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(context, android.net.Uri.parse(url));
            // Set before prepareAsync so errors during asynchronous preparation reach the
            // listener.
            reportErrors = true;
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            // Returns at once; onPrepared or onError follows later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onEvent(20480);
            }
        }
    }

    /**
     * A new surface for the stream already open (the view came back).
     */
    public synchronized void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public synchronized void start() {
        // The isPlaying check keeps a running player from restarting its timer.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startPositionTimer();
        }
    }

    public synchronized void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopPositionTimer();
        }
    }

    /**
     * The timer is not touched here; onSeekComplete restarts it and sends 16384.
     */
    public synchronized void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The stream's length in ms, known once it is prepared (0 before).
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Stops playing; later errors of the stream are no longer reported.
     */
    public synchronized void stop() {
        // Cleared first so errors raised while stopping are not reported.
        reportErrors = false;
        stopPositionTimer();
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in states such as idle; that is
                // only logged, and the Wi-Fi lock below is still released.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public synchronized void release() {
        // stop() runs first so the timer is cancelled and the Wi-Fi lock released before the
        // player is freed.
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
    }

    public synchronized int getPosition() {
        // Gives 0 whenever the player is paused, stopped or released, not the last position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Any running timer is cancelled first, so start, onPrepared and onSeekComplete never leave
     * two timers reporting at once.
     */
    private synchronized void startPositionTimer() {
        stopPositionTimer();
        positionTimer = new RepeatingTimer();
        positionTask = new TimerTask2() {
            @Override
            public void run() {
                try {
                    // A tick can run after a pause or release, so the player state is checked
                    // before reporting.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (listener != null) {
                            listener.onPosition(getPosition());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first report is sent at once, then one every 1000 ms.
        positionTimer.schedule(positionTask, 0L, 1000L);
    }

    private synchronized void stopPositionTimer() {
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }

        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onEvent(12288);
        }
        stopPositionTimer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (reportErrors && listener != null) {
            listener.onEvent(20480);
        }
        stopPositionTimer();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Does nothing after release. The video size is sent before start and event 8192 after it,
        // by which time getDuration already returns the stored duration.
        if (mediaPlayer != null) {
            if (listener != null && mp != null) {
                listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
            }

            mediaPlayer.start();
            duration = mediaPlayer.getDuration();
            if (listener != null) {
                listener.onEvent(8192);
            }
            startPositionTimer();
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBuffering(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onEvent(16384);
        }
        startPositionTimer();
    }
}
