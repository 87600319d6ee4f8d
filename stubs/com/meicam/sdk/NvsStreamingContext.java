// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model and answers through the callbacks the
// caller set, on the main thread: playback reports its start position, then its end position and
// EOF once the played span has passed; seek moves the position. Nothing is decoded or drawn.
// Compiling renders nothing: for any timeline that holds a video clip with a file, whatever its
// trims, speeds, effects and audio tracks (music, a recorded voice), the output is a copy of the
// first such clip's file and the compile reports finished; a timeline with no such clip fails.
package com.meicam.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Much of the engine is only bookkeeping here. Connecting a live window just checks that both
 * arguments are non-null, clearing cached resources does nothing, and the built-in capture effect
 * names are a fixed list of three. The SDK instead shows the timeline in the window, frees its
 * caches and lists the effects its engine holds.
 */
public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    private static NvsStreamingContext sInstance;
    private static boolean sSaveDebugMessages;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NvsAssetPackageManager mAssetPackageManager = new NvsAssetPackageManager();
    private final List<NvsTimeline> mTimelines = new ArrayList<>();
    private CompileCallback mCompileCallback;
    private CompileCallback2 mCompileCallback2;
    private PlaybackCallback mPlaybackCallback;
    private PlaybackCallback2 mPlaybackCallback2;
    private StreamingEngineCallback mEngineCallback;
    private Hashtable<String, Object> mCompileConfigurations;
    private NvsTimeline mPlaying;
    private int mState = STREAMING_ENGINE_STATE_STOPPED;

    public static synchronized NvsStreamingContext init(Activity activity, String licensePath) {
        if (sInstance == null) {
            sInstance = new NvsStreamingContext();
        }
        return sInstance;
    }

    public static synchronized NvsStreamingContext getInstance() {
        return sInstance;
    }

    public static synchronized void close() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    public static void setSaveDebugMessagesToFile(boolean save) {
        sSaveDebugMessages = save;
    }

    /** The file's length in microseconds, as the platform's retriever reads it (0 if unknown). */
    static long fileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration) * 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        NvsTimeline timeline = new NvsTimeline(videoRes, fps, audioRes);
        mTimelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == mPlaying) {
            stop();
        }
        return mTimelines.remove(timeline);
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        return timeline != null && liveWindow != null;
    }

    public void clearCachedResources(boolean asynchronous) {
    }

    public void setCompileCallback(CompileCallback callback) {
        mCompileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        mCompileCallback2 = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        mPlaybackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        mPlaybackCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        mEngineCallback = callback;
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        mCompileConfigurations = configurations;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return mAssetPackageManager;
    }

    public List<String> getAllBuiltinCaptureVideoFxNames() {
        return new ArrayList<>(Arrays.asList("Beauty", "Sharpen", "Lut"));
    }

    public NvsAVFileInfo getAVFileInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int degrees = rotation == null ? 0 : Integer.parseInt(rotation);
            return new NvsAVFileInfo("yes".equals(hasVideo) ? 1 : 0, (degrees / 90) % 4, fileDuration(path));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public NvsVideoFrameRetriever createVideoFrameRetriever(String path) {
        return new NvsVideoFrameRetriever(path);
    }

    /** The frame of the clip under the position, read from its file. */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long position, NvsRational proxyScale) {
        if (timeline == null || timeline.mVideoTracks.isEmpty()) {
            return null;
        }
        NvsVideoClip clip = timeline.mVideoTracks.get(0).getClipByTimelinePosition(position);
        if (clip == null) {
            return null;
        }
        long filePosition = clip.getTrimIn() + (long) ((position - clip.getInPoint()) * clip.getSpeed());
        // Only the first video track's clip is read, and the frame comes from the file's nearest
        // sync frame with no effects and no use of proxyScale, where the SDK renders the composed
        // timeline frame.
        return createVideoFrameRetriever(clip.getFilePath()).getFrameAtTime(filePosition, 0);
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        // During playback this stays at the start position until the delayed end callback sets it
        // to the end, unlike the SDK, whose position advances as frames play.
        return timeline == null ? 0 : timeline.mPosition;
    }

    public int getStreamingEngineState() {
        return mState;
    }

    private void setState(int state) {
        mState = state;
        if (mEngineCallback != null) {
            mEngineCallback.onStreamingEngineStateChanged(state);
        }
    }

    public boolean seekTimeline(final NvsTimeline timeline, long position, int videoSizeMode, int flags) {
        if (timeline == null) {
            return false;
        }
        stop();
        timeline.mPosition = Math.max(0, Math.min(position, timeline.getDuration()));
        setState(STREAMING_ENGINE_STATE_SEEKING);
        setState(STREAMING_ENGINE_STATE_STOPPED);
        return true;
    }

    /** end < 0 plays to the end of the timeline. */
    public boolean playbackTimeline(final NvsTimeline timeline, long start, long end, int videoSizeMode,
                                    boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        stop();
        long duration = timeline.getDuration();
        final long from = Math.max(0, Math.min(start, duration));
        final long to = end < 0 ? duration : Math.max(from, Math.min(end, duration));
        mPlaying = timeline;
        timeline.mPosition = from;
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlaying != timeline) {
                    return;
                }
                if (mPlaybackCallback != null) {
                    mPlaybackCallback.onPlaybackPreloadingCompletion(timeline);
                }
                if (mEngineCallback != null) {
                    mEngineCallback.onFirstVideoFramePresented(timeline);
                }
                if (mPlaybackCallback2 != null) {
                    mPlaybackCallback2.onPlaybackTimelinePosition(timeline, from);
                }
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlaying != timeline) {
                    return;
                }
                timeline.mPosition = to;
                mPlaying = null;
                if (mPlaybackCallback2 != null) {
                    mPlaybackCallback2.onPlaybackTimelinePosition(timeline, to);
                }
                setState(STREAMING_ENGINE_STATE_STOPPED);
                if (mPlaybackCallback != null) {
                    mPlaybackCallback.onPlaybackEOF(timeline);
                }
            }
        }, (to - from) / 1000);
        return true;
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        NvsTimeline playing = mPlaying;
        mPlaying = null;
        if (playing != null) {
            if (mPlaybackCallback != null) {
                mPlaybackCallback.onPlaybackStopped(playing);
            }
            setState(STREAMING_ENGINE_STATE_STOPPED);
        }
    }

    /**
     * Start, end, the resolution and bitrate grades, flags and any compile configurations are all
     * ignored here, and progress is reported once, as 100 or 0. The SDK instead encodes the span
     * from start to end with those settings and reports progress as it goes.
     */
    public boolean compileTimeline(final NvsTimeline timeline, long start, long end, final String outputPath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputPath == null) {
            return false;
        }
        stop();
        setState(STREAMING_ENGINE_STATE_COMPILE);
        final boolean written = copyFirstClip(timeline, outputPath);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(STREAMING_ENGINE_STATE_STOPPED);
                if (mCompileCallback != null) {
                    mCompileCallback.onCompileProgress(timeline, written ? 100 : 0);
                    if (written) {
                        mCompileCallback.onCompileFinished(timeline);
                    } else {
                        mCompileCallback.onCompileFailed(timeline);
                    }
                }
                if (mCompileCallback2 != null) {
                    mCompileCallback2.onCompileCompleted(timeline, false);
                }
            }
        });
        return true;
    }

    private static boolean copyFirstClip(NvsTimeline timeline, String outputPath) {
        for (NvsVideoTrack track : timeline.mVideoTracks) {
            for (int i = 0; i < track.getClipCount(); i++) {
                File source = new File(track.getClipByIndex(i).getFilePath());
                if (source.isFile()) {
                    return copy(source, outputPath);
                }
            }
        }
        return false;
    }

    private static boolean copy(File source, String outputPath) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
