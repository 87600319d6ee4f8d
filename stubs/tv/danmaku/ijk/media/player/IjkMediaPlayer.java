// Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player, not served by any registry).
// Only the members that meelivevideo calls. No media is decoded: prepareAsync() checks that the
// source can be opened (an existing local file, or an http/rtmp URL), then reports through the
// listeners the caller set, on the main thread, as the native player does: message 1 (connected),
// message 200 with MEDIA_INFO_VIDEO_RENDERING_START when playback starts, and onError for a source
// that cannot be opened. The position is the time played; the duration is unknown (0), so no
// completion is reported.
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Imitates the player's life cycle on a main-thread Handler. prepareAsync() posts a task that does
 * nothing if the player was released or the source changed before it ran. Unless the option
 * start-on-prepared is 0, the task then calls start(). From there the position is mPlayedBefore
 * plus the uptime since mStartedAt, scaled by mSpeed. pause(), seekTo() and setAudioSpeed() fold
 * the elapsed time into mPlayedBefore. Nothing here ever sets mDuration, so mCompletion is never
 * scheduled and the position is never capped.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_UNKNOWN = 0;
    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_WARN = 5;
    public static final int IJK_LOG_ERROR = 6;
    public static final int IJK_LOG_FATAL = 7;
    public static final int IJK_LOG_SILENT = 8;

    public static final int SDL_FCC_RV16 = 0x36315652;
    public static final int SDL_FCC_RV32 = 0x32335652;
    public static final int SDL_FCC_YV12 = 0x32315659;

    public static final int FFP_PROPV_DECODER_UNKNOWN = 0;
    public static final int FFP_PROPV_DECODER_AVCODEC = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC = 2;

    private static int sLogLevel = IJK_LOG_DEFAULT;
    private static String sGlobalPath;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public interface DisplayVideoDataListener {
        void onVideoData(byte[] data, int width, int height);
    }

    private final IjkLibLoader mLibLoader;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mOptions = new HashMap<>();
    private OnInkeMessageListener mMessageListener;
    private OnErrorListener mErrorListener;
    private OnCompletionListener mCompletionListener;
    private OnNativeInvokeListener mNativeInvokeListener;
    private OnMediaCodecSelectListener mCodecSelectListener;
    private DisplayVideoDataListener mDisplayListener;
    private Object mDisplay;
    private String mDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mLooping;
    private boolean mMute;
    private boolean mReleased;
    private long mStartedAt;
    private long mPlayedBefore;
    private long mDuration;
    private int mAudioSid = -1;
    private float mVolume = 1f;
    private float mSpeed = 1f;
    private boolean mFilterEnabled;

    /** The loader is kept but not called: this stand-in has no native library to load. */
    public IjkMediaPlayer(IjkLibLoader libLoader, int playerNum, long psdemux) {
        mLibLoader = libLoader;
    }

    public static void psglobal_init(String path) {
        sGlobalPath = path;
    }

    public static void psglobal_preload(String url) {
    }

    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    public void setOption(int category, String name, long value) {
        // Options are only recorded in mOptions, unlike ijkplayer, which passes each one to its
        // native player. Only start-on-prepared is read back, by the prepareAsync() task.
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOnInkeMessageListener(OnInkeMessageListener listener) {
        mMessageListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        mNativeInvokeListener = listener;
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        mCodecSelectListener = listener;
    }

    public void setPlaybackChaseRate(boolean enable, float slowRate, float fastRate, int minDelay, int maxDelay) {
    }

    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public void setDisplay(Surface surface) {
        mDisplay = surface;
    }

    public void setDisplayInterface(DisplayVideoDataListener listener, boolean multiVideo) {
        mDisplayListener = listener;
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    public void prepareAsync() throws IllegalStateException {
        if (mReleased) {
            throw new IllegalStateException("released");
        }
        final String source = mDataSource;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased || source == null || !source.equals(mDataSource)) {
                    return;
                }
                if (!canOpen(source)) {
                    if (mErrorListener != null) {
                        mErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IJK_PLAYER, 0);
                    }
                    return;
                }
                mPrepared = true;
                dispatch(1, 0, 0);
                Object startOnPrepared = mOptions.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
                if (startOnPrepared == null || !Long.valueOf(0).equals(startOnPrepared)) {
                    start();
                }
            }
        });
    }

    private static boolean canOpen(String source) {
        if (source.startsWith("http://") || source.startsWith("https://") || source.startsWith("rtmp://")) {
            return true;
        }
        String path = source.startsWith("file://") ? source.substring("file://".length()) : source;
        return new File(path).isFile();
    }

    private void dispatch(int what, int arg1, int arg2) {
        if (mMessageListener != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            mMessageListener.onMessage(msg, null);
        }
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        dispatch(200, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        if (mDuration > 0) {
            mHandler.postDelayed(mCompletion, (long) ((mDuration - mPlayedBefore) / mSpeed));
        }
    }

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            if (mLooping) {
                mPlayedBefore = 0;
                mStartedAt = SystemClock.uptimeMillis();
                mHandler.postDelayed(this, (long) (mDuration / mSpeed));
                return;
            }
            mPlaying = false;
            mPlayedBefore = mDuration;
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public boolean isPlaying() {
        return mPlaying;
    }

    public void pause() {
        if (mPlaying) {
            mPlayedBefore = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void stop() {
        mPlaying = false;
        mPrepared = false;
        mPlayedBefore = 0;
        mHandler.removeCallbacks(mCompletion);
    }

    public void reset() {
        stop();
        mDataSource = null;
        mOptions.clear();
    }

    public void release() {
        reset();
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mMessageListener = null;
        mErrorListener = null;
        mCompletionListener = null;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void seekTo(long msec) {
        mPlayedBefore = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mStartedAt = SystemClock.uptimeMillis();
        dispatch(2, 0, 0);
    }

    public void startPlayTime(long msec) {
        seekTo(msec);
    }

    public long getCurrentPosition() {
        long position = mPlayedBefore;
        if (mPlaying) {
            position += (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        }
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    /** Unknown (0) until the caller or a cache says otherwise: no stream is parsed here. */
    public long getDuration() {
        return mDuration;
    }

    public int getVideoWidth() {
        // Always 0 in this stub, unlike ijkplayer, which returns the width the native player
        // reported once the stream's frame size was known; getVideoHeight() is likewise fixed at
        // 0.
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setAudioMute(boolean mute) {
        mMute = mute;
    }

    public void psAudioMute(int mute) {
        mMute = mute != 0;
    }

    public void setVolume_(float volume) {
        mVolume = volume;
    }

    public void setAudioSID(int sid) {
        mAudioSid = sid;
    }

    public void setAudioSpeed(float speed) {
        if (speed > 0) {
            mPlayedBefore = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
            mSpeed = speed;
        }
    }

    public void setAudioFade(int value) {
    }

    public void setAudioGain(int value) {
    }

    public int setAudioDumpPath(String path) {
        return 0;
    }

    public int setAudioDumpStart() {
        return 0;
    }

    public int setAudioDumpStop() {
        return 0;
    }

    public int getVoicePower() {
        return mPlaying && !mMute ? (int) (mVolume * 100) : 0;
    }

    /** Switches to the source url, which is opened as prepareAsync() opens a source. */
    public void transform(String url) {
        mDataSource = url;
        mPrepared = false;
        mPlaying = false;
        prepareAsync();
    }

    /** The cached video vid: its address faceTex is opened as prepareAsync() opens a source. */
    public void playCache(String vid, String faceTex) {
        mDataSource = faceTex;
        mPrepared = false;
        mPlaying = false;
        prepareAsync();
    }

    public void playCacheBackground(String vid, String faceTex) {
    }

    public boolean checkPreDownloadedFile(String head) {
        return head != null && new File(head).isFile();
    }

    public void enableFilter(boolean enable) {
        mFilterEnabled = enable;
    }

    public void setFilterType(String filterImagePath, int index) {
    }

    public void enableVideoFadeOut(boolean enable) {
    }

    public void setPlayerCachePreload(String dir, long size) {
    }

    public void stopPlayerCachePreload() {
    }

    public long getDebugInfoLong(int key) {
        return 0;
    }

    public String getDebugMetaData() {
        return "";
    }

    public String getDebugCacheInfo() {
        return "";
    }

    public long getAudioCachedDuration() {
        return 0;
    }

    public String getNodeIp() {
        return null;
    }

    public int getVideoDecoder() {
        // A fixed value in this stub, unlike ijkplayer, which reads the decoder in use from the
        // native player and gives FFP_PROPV_DECODER_UNKNOWN when none is set.
        return FFP_PROPV_DECODER_AVCODEC;
    }
}
