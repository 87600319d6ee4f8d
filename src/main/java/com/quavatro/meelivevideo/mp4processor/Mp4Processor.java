/*
 * Wraps a MediaPlayer that forwards video output to render observers, using an EGL context shared
 * by the caller. setInputPath reads the video size and classifies its shape into a CoorPrevate
 * mode. It then loads the source asynchronously and prepares the player. Once prepared, the player
 * plays briefly muted and is left paused until Resume. Pause and Resume keep a pause flag
 * alongside the player, and playback completion is reported to an optional close listener.
 */
package com.quavatro.meelivevideo.mp4processor;

import mediainfo.MediaInfoUtil;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.quavatro.meelivevideo.mp4processor.core.IObserver;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.MediaPlayer;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.MediaSource;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.RenderBean;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.Utils;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLContext;

public class Mp4Processor implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private MediaPlayer mPlayer;
    /**
     * Cached after the first load; later setInputPath calls reuse it, so only the size and mode
     * follow a new path.
     */
    MediaSource mMediaSource;
    Mp4Processor.OnCloseMp4Listener mp4Listener;
    private Context mContext;
    private boolean mPause;
    private int mSourceWidth, mSourceHeight;
    /**
     * Stays ErrRes until setInputPath finds a matching shape. An unmatched size sets it back to
     * ErrRes.
     */
    Mp4Processor.CoorPrevate coorPrevateMode = Mp4Processor.CoorPrevate.ErrRes;
    /**
     * Reference portrait shape of 9:16; the portrait band accepts height/width ratios strictly
     * between 15/9 and 17/9.
     */
    private float standScaleWidth = 9f, standScaleHeight = 16f;
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player is started muted, held for 400 ms, then unmuted and paused, so a prepared
        // video sits paused. If the sleep is interrupted, the player keeps playing muted.
        mp.start();
        mp.setVolume(0);
        try {
            Thread.sleep(400);
            mp.setVolume(1);
            mp.pause();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp4Listener != null) {
            mp4Listener.onMp4Close();
        }
    }

    public interface OnCloseMp4Listener {

        void onMp4Close();
    }

    public Mp4Processor(Context context) {
        mContext = context;
        mPlayer = new MediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    public void addObserver(IObserver<RenderBean> observer) {
        mPlayer.addVideoObserver(observer);
    }


    public void SetShareEGLContext(EGLContext context) {
        mPlayer.setSharedEGLContext(context);
    }

    public void SetCloseListener(Mp4Processor.OnCloseMp4Listener listener) {
        mp4Listener = listener;
    }


    public void SeekTo(int msec) {
        mPlayer.seekTo(msec);

    }

    /**
     * True whenever the player is not playing, including when it is paused.
     */
    public boolean isStop() {
        return !mPlayer.isPlaying();
    }

    public boolean isPause() {
        // Reflects only Pause and Resume calls, so it reads false after onPrepared leaves the
        // player paused.
        return mPause;
    }

    public void SetSpeed(float speed) {
        if (mPlayer != null) {
            mPlayer.setPlaybackSpeed(speed);
        }
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void Pause() {
        mPause = true;
        mPlayer.pause();
    }

    public void Resume() {
        mPause = false;
        mPlayer.start();
    }

    public int GetVideoHeight() {
        return mSourceHeight;
    }


    public int GetVideoWidth() {
        return mSourceWidth;
    }


    public void setVolume(float vol) {
        if (mPlayer != null) {
            mPlayer.setVolume(vol);
        }
    }

    public Mp4Processor.CoorPrevate GetCoorprivateMode() {
        return coorPrevateMode;
    }

    public enum CoorPrevate {
        FirstVertical,
        FirstHorizental,
        TwiceVertical,
        TwiceHorizental,
        ErrRes
    }

    public void setInputPath(String mInputPath) {
        // A zero width makes realScale infinite, or NaN when both are zero. Every comparison is
        // then false, and the mode is set to ErrRes.
        mSourceWidth = (int) MediaInfoUtil.getVideoWidth(mInputPath);
        mSourceHeight = (int) MediaInfoUtil.getVideoHeight(mInputPath);
        float realScale = (float) mSourceHeight / mSourceWidth;
        // Portrait check: 1080x1920 gives 1920/1080 ≈ 1.78, which lies between 15/9 ≈ 1.67 and
        // 17/9 ≈ 1.89, so the mode is FirstVertical.
        if ((standScaleHeight - 1) / standScaleWidth < realScale && (standScaleHeight + 1) / standScaleWidth > realScale) {
            coorPrevateMode = Mp4Processor.CoorPrevate.FirstVertical;
        } else if ((standScaleWidth - 1) / standScaleHeight < realScale && (standScaleWidth + 1) / standScaleHeight > realScale) {
            coorPrevateMode = Mp4Processor.CoorPrevate.FirstHorizental;
        } else if (mSourceWidth == 544 && mSourceHeight == 480) {
            coorPrevateMode = Mp4Processor.CoorPrevate.TwiceVertical;
        } else if (mSourceWidth == 480 && mSourceHeight == 544) {
            coorPrevateMode = Mp4Processor.CoorPrevate.TwiceHorizental;
        } else {
            coorPrevateMode = Mp4Processor.CoorPrevate.ErrRes;
        }
        Utils.MediaSourceAsyncCallbackHandler mMediaSourceAsyncCallbackHandler = new Utils.MediaSourceAsyncCallbackHandler() {
            @Override
            public void onMediaSourceLoaded(MediaSource mediaSource) {
                mMediaSource = mediaSource;
                try {
                    // prepareAsync is skipped if setDataSource throws.
                    mPlayer.setDataSource(mediaSource, -2, -2);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                mPlayer.prepareAsync();
            }

            @Override
            public void onException(Exception e) {
                Log.e("Mp4process", "error loading video", e);
            }
        };

        // The first call loads the URI asynchronously; later calls reuse the cached source and set
        // it on the player right away on the calling thread.
        if (mMediaSource == null) {
            Utils.uriToMediaSourceAsync(mContext, Uri.parse(mInputPath), mMediaSourceAsyncCallbackHandler);
        } else {
            mMediaSourceAsyncCallbackHandler.onMediaSourceLoaded(mMediaSource);
        }
    }

    public void close() {
        // Stops playback before releasing the player; no method here creates a new player.
        mPlayer.stop();
        mPlayer.release();
    }
}
