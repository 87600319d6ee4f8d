/*
 * Builds, previews and exports clips on a single NvsStreamingContext engine, using two separate
 * timelines. One is an editing timeline with a video track and two music tracks. The other is an
 * audio timeline that pairs a still-image video with a run of audio clips. Videos and music added
 * before initWithLiveWindow are kept in pending lists and appended when the timeline is built;
 * later additions go straight onto the tracks. The in/out range, the cover-preview start and the
 * current filter index are shared by play, seek, speed change, filtering and compile. The class
 * registers itself as the engine's playback and compile callback, loops playback on end of stream
 * and forwards progress and results to listener interfaces. Frames grabbed from the timeline have
 * their bytes reordered and are passed to VideoEffect.compileWebp on a background thread to make
 * animated covers.
 */
package com.quavatro.meelivevideo.meishe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.meelivevideo.VideoEffect;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFrameRetriever;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVolume;

import java.io.File;

import mediainfo.MediaInfoUtil;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the engine's compile, playback and state callbacks so that createAudioTimeline and
 * initWithLiveWindow can register the instance itself. Every instance works on the one engine
 * context, which the static fields guard.
 */
public class FastVideoEditor implements NvsStreamingContext.CompileCallback, NvsStreamingContext.CompileCallback2, NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.StreamingEngineCallback {
    private static String TAG = "FastVideoEditor";
    /**
     * Shared by all instances: it is set once the engine context has been initialised, either by
     * initContext or by the first constructor. closeContext clears it, so the next constructor
     * initialises the engine again.
     */
    private static boolean mInitContext = false;
    /**
     * Holds the last non-null license given to initContext. A constructor reads it when it has to
     * initialise the engine itself.
     */
    private static String mMeicamLic = null;
    private static Object instanceSyn = new Object();
    private static FastVideoEditor instanceObj = null;
    /**
     * Both output paths are set by complieAudioTimeline. onCompileFinished reads them to turn the
     * compiled audio-timeline video into an audio file.
     */
    private String mAudioOutputPath;
    private String mVideoOutputPath;

    static {
        VideoEngine.loadLibraries();
    }

    /**
     * Receives package ids: initFilter() passes the builder at index i to installAssetPackage for
     * the package path at the same index, and then reads the id back from it.
     */
    private StringBuilder[] m_filter_fx_ids = new StringBuilder[] {
                                                              new StringBuilder(), new StringBuilder(), new StringBuilder(),
                                                              new StringBuilder(), new StringBuilder(), new StringBuilder(),
                                                              new StringBuilder(), new StringBuilder(), new StringBuilder(),
                                                              new StringBuilder(), new StringBuilder(), new StringBuilder(),
                                                              new StringBuilder()};
    /**
     * Asset package files read from the app's assets, installed in this order by initFilter().
     * Each one becomes one packaged filter entry.
     */
    private String[] m_filter_fx_package_path                 = new String[] {
                                                                              "assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.videofx",
                                                                              "assets:/6B7BE12C-9FA1-4ED0-8E81-E107632FFBC8.videofx",
                                                                              "assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.videofx",
                                                                              "assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.videofx",
                                                                              "assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.videofx",
                                                                              "assets:/707EB4BC-2FD0-46FA-B607-ABA3F6CE7250.videofx",
                                                                              "assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.videofx",
                                                                              "assets:/327D2618-74B5-4F44-B76B-5E2E62A5870C.videofx",
                                                                              "assets:/34897DAA-8F41-4862-84CD-5573F8D6787B.videofx",
                                                                              "assets:/0D572D28-AB90-4707-98FF-C9BA84BB8422.videofx"
                                                                              };
    /**
     * Frame rate of non-GIF editing timelines. It also sets the spacing of cover frames: 1000000 /
     * 24 gives about 41666 microseconds per frame.
     */
    private int OUTPUT_VIDEO_FPS = 24;
    /**
     * Used for GIF editing timelines, for the audio timeline and for frame spacing in
     * compileVideoCover(int, String). setGifFps can change it.
     */
    private int OUTPUT_GIF_FPS = 10;
    /**
     * Fallback edit size, used when MediaInfoUtil cannot report a positive width and height for
     * the first clip.
     */
    private int OUTPUT_VIDEO_WIDTH = 720;
    private int OUTPUT_VIDEO_HEIGHT = 1280;

    /**
     * The audio timeline always uses this fixed square size, whatever the size of the image video.
     */
    private int OUTPUT_FC_VIDEO_WIDTH = 320;
    private int OUTPUT_FC_VIDEO_HEIGHT = 320;

    private int OUTPUT_AUDIO_SAMPLERATE = 44100;
    private int OUTPUT_AUDIO_CHANNEL = 2;

    /**
     * Filter table that setFilter indexes by type. Index 0 is always the empty "无" entry, and
     * choosing it removes filters.
     */
    private ArrayList<FilterItem> mFilterItemArrayList = new ArrayList<>();

    private NvsStreamingContext mStreamingContext = null;
    private NvsTimeline mTimeLine = null;
    private NvsTimeline mAudioTimeLine = null;//音画编辑
    private NvsVideoTrack mVideoTrack = null;
    private NvsVideoTrack mFicVideoTrack = null;// 用于音画编辑
    /**
     * Pending video clips. Paths and speeds are parallel lists, so speed i belongs to path i.
     * initWithLiveWindow appends them and then empties both.
     */
    private ArrayList<String> mVideoPaths = new ArrayList<String>();
    private ArrayList<Float> mVideoSpeeds = new ArrayList<Float>();
    private NvsAudioTrack mAudioTrack = null; //批量管理音频
    private NvsAudioTrack mAudioTrack1 = null;
    private NvsAudioTrack mAudioTrack2 = null;
    /**
     * Pending music for the two music tracks, each with a parallel list of trim-in points in
     * microseconds, added while the tracks do not exist yet.
     */
    private ArrayList<String> mAudioPaths1 = new ArrayList<String>();
    private ArrayList<String> mAudioPaths2 = new ArrayList<String>();
    private ArrayList<Long> mAudioTrimIn1 = new ArrayList<Long>();
    private ArrayList<Long> mAudioTrimIn2 = new ArrayList<Long>();
    /**
     * Playback and compile range on the editing timeline, in microseconds. An out point of zero or
     * less is replaced by the full duration before use.
     */
    private long mTimeLineIn = 0;
    private long mTimeLineOut = 0;
    private boolean mLoopPlay = true;
    /**
     * A negative value means normal playback. A value of zero or more makes play() loop a
     * nine-frame window that starts at this time.
     */
    private long mCoverStartTime = -1;
    /**
     * Index of the filter last applied to every clip. setFilter uses it to tell an intensity
     * change from a filter change.
     */
    private float mFilterType = 0;
    private boolean mIsGif = false;
    /**
     * Set on end of stream when audio editing is on, so that the next playAudio starts again from
     * zero.
     */
    private boolean mAudioPlayEnd = false;
    private boolean mAudioEditor = false;//是否音画编辑
    /**
     * Volumes saved when cover preview mutes the tracks. They are restored and cleared when cover
     * preview ends.
     */
    private NvsVolume audioTrackVolum1 = null;
    private NvsVolume audioTrackVolum2 = null;
    private NvsVolume videoTrackVolum = null;
    private PlayBackListener mPlayBackListener = null;
    private CompileListener mCompileProgressListener = null;
    private CompileWebpListener mCompileWebpListener = null;
    private VideoSizeListener mVideoSizeListener = null;

    /**
     * Reuses the running engine when one exists, and otherwise starts it. Either way the engine is
     * told to keep its debug messages in a file.
     */
    public FastVideoEditor(Activity activity) {
    	Log.e(TAG, "create FastVideoEditor");
        if (mInitContext) {
            mStreamingContext = NvsStreamingContext.getInstance();
        } else {
            // the engine is started with the license passed to initContext
            mStreamingContext = NvsStreamingContext.init(activity, mMeicamLic);
            mInitContext = true;
        }
        NvsStreamingContext.setSaveDebugMessagesToFile(true);

    }

    /**
     * Stores a non-null license even when no init happens. The engine is started only when the
     * device config supports camera effects and no context is up yet. The return value says
     * whether a context is initialised now.
     */
    public static boolean initContext(Activity activity, String lic) {
        if (lic != null) mMeicamLic = lic;
        if (!mInitContext && AdaptConfigMgr.getInstance().getSupportCameraEffect()) {
            NvsStreamingContext context = NvsStreamingContext.init(activity, lic);
            mInitContext = context == null ? false : true;
        }
        return mInitContext;
    }

    /**
     * Closes the engine only if this class started it, then clears the flag so a later constructor
     * or initContext starts it again.
     */
    public static void closeContext() {
        if (mInitContext) {
            NvsStreamingContext.close();
            mInitContext = false;
        }
    }

    /**
     * object method zone
     */

    public void setGifEditor(boolean isGif) {
        mIsGif = isGif;
    }

    public boolean getGifEditor() {
        return mIsGif;
    }

    /**
     * This flag only changes what onPlaybackEOF does: when it is set, end of stream marks the
     * audio playback as finished.
     */
    public void setAudioEditor(boolean isAudioEditor) {
        mAudioEditor = isAudioEditor;
    }

    public boolean getAudioEditor() {
        return mAudioEditor;
    }

    /**
     * 移除时间线
     */
    public void removeAudioTimeline() {
        if (mStreamingContext == null || mAudioTimeLine == null) {
            return;
        }

        mStreamingContext.stop();
        mStreamingContext.removeTimeline(mAudioTimeLine);
        mStreamingContext.clearCachedResources(false);
        mAudioTimeLine = null;
        mAudioTrack = null;
        mFicVideoTrack = null;
    }

    /**
     * 创建时间线
     * 
     * @param liveWindow
     * @param fakeVideoPath
     *            图片构成的视频
     * @param audioPaths
     *            音频路径数组
     * @return
     */
    public boolean createAudioTimeline(NvsLiveWindow liveWindow, String fakeVideoPath, String[] audioPaths) {
        // Any previous audio timeline is always removed first. The new one has a fixed 320x320
        // size at the GIF frame rate. Audio clips go on one track in array order, and the image
        // video goes on a second track, trimmed to the total audio length. A failed step returns
        // false, and the listener is told the size before the timeline is created.
        boolean result = true;

        if (mStreamingContext == null || liveWindow == null || fakeVideoPath == null) {
            Log.e(TAG, "mStreamingContext is null!");
            return false;
        }

        if (mAudioTimeLine != null) {
            removeAudioTimeline();
        }

        // A null audio list still removes the old timeline but reports success, and no new
        // timeline is created.
        if (audioPaths == null) {
            return result;
        }
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = OUTPUT_FC_VIDEO_WIDTH;
        videoEditRes.imageHeight = OUTPUT_FC_VIDEO_HEIGHT;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        if (mVideoSizeListener != null) {
            mVideoSizeListener.onVideoSize(videoEditRes.imageWidth, videoEditRes.imageHeight);
        }

        NvsRational videoFps = new NvsRational(OUTPUT_GIF_FPS, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = OUTPUT_AUDIO_SAMPLERATE;
        audioEditRes.channelCount = OUTPUT_AUDIO_CHANNEL;

        mAudioTimeLine = mStreamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (mAudioTimeLine == null) {
            Log.e(TAG, "m_newTimeLine is null!");
            result = false;
        } else {
            liveWindow.setFillMode(1);
            mStreamingContext.connectTimelineWithLiveWindow(mAudioTimeLine, liveWindow);
            mAudioTrack = mAudioTimeLine.appendAudioTrack();
            if (mAudioTrack == null) {
                Log.e(TAG, "mVideoTrack is null!");
                result = false;
            } else {
                mFicVideoTrack = mAudioTimeLine.appendVideoTrack();
                if (mFicVideoTrack != null) {
                    // The callbacks are registered again each time a timeline is built, so the
                    // engine reports playback and compile events for it to this instance.
                    mStreamingContext.setStreamingEngineCallback(this);
                    mStreamingContext.setCompileCallback(this);
                    mStreamingContext.setCompileCallback2(this);
                    mStreamingContext.setPlaybackCallback(this);
                    mStreamingContext.setPlaybackCallback2(this);

                    for (int i = 0; i < audioPaths.length; i++) {
                        NvsAudioClip clip = mAudioTrack.appendClip(audioPaths[i]);
                        if (clip == null) {
                            Log.e(TAG, "appendClip fail,path=" + audioPaths[i]);
                            return false;
                        }
                    }

                    // The image video is appended after the audio so that it can be trimmed to the
                    // audio length.
                    NvsVideoClip clip = mFicVideoTrack.appendClip(fakeVideoPath);
                    if (clip == null) {
                        return false;
                    }

                    // The image clip is trimmed to the span [0, audio track duration], so picture
                    // and sound end together. For example, audio clips of 3 s and 5 s give a
                    // trim-out of 8,000,000 microseconds.
                    clip.changeTrimInPoint(0, true);
                    clip.changeTrimOutPoint(mAudioTrack.getDuration(), true);
                } else {
                    Log.e(TAG, "mVideoTrack is null!");
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 设置音频时间线音量
     * 
     * @param volume
     */
    public void setAudioVolume(float volume) {
        // Sets the same gain on the left and right channel of each clip on the audio timeline's
        // track, skipping null clips. It does nothing while no audio timeline exists.
        Log.e(TAG, "setVideoVolume volume:" + volume);
        if (mAudioTimeLine != null) {
            int audiocount = mAudioTrack.getClipCount();
            for (int i = 0; i < audiocount; i++) {
                NvsAudioClip clip = mAudioTrack.getClipByIndex(i);
                if (clip == null) {
                    continue;
                }
                clip.setVolumeGain(volume, volume);
            }
        }
    }

    /**
     * 获取音频时间线的音量
     * 
     * @return
     */
    public float getAudioVolume() {
        // Reads the track-level gain and returns its left channel, or 0 when there is no audio
        // track. Gains set per clip by setAudioVolume are not read here.
        float f = 0f;
        if (mAudioTrack != null) {
            NvsVolume nvsVolume = mAudioTrack.getVolumeGain();
            f = nvsVolume.leftVolume;
        }
        return f;
    }

    public void playAudio() {
        Log.e(TAG, "playAudio");
        // Resumes from the engine's current position on the audio timeline.
        playAudio(mStreamingContext.getTimelineCurrentPosition(mAudioTimeLine));

    }

    public boolean playAudio(long startTimeStamp) {
        // Plays only when the timeline has a positive duration and the start lies within it, and
        // always runs to the end of the timeline. After a recorded end of stream, the start is
        // forced to zero whatever was passed, and the flag is cleared.
        boolean result = false;

        if (mStreamingContext != null && mAudioTimeLine != null) {
            long dur = getAudioDurtion();
            if (dur > 0 && dur >= startTimeStamp) {
                if (mAudioPlayEnd) {
                    mAudioPlayEnd = false;
                    startTimeStamp = 0;
                }
                result =
                        mStreamingContext.playbackTimeline(mAudioTimeLine, startTimeStamp, dur, 0, true, 0);
            }
        }

        return result;

    }

    public void pauseAudio() {
        if (mStreamingContext != null) {
            mStreamingContext.stop();
        }
    }

    /**
     * gif生成时的帧率设置
     * 
     * @param fps
     */
    public void setGifFps(int fps) {
        // Values of zero or less are ignored. A change only affects timelines created later and
        // the frame spacing of compileVideoCover(int, String).
        if (fps > 0) {
            OUTPUT_GIF_FPS = fps;
        }
    }

    /**
     * 创建编辑时间线并开始播放
     * 
     * @param liveWindow
     */
    public void initWithLiveWindow(NvsLiveWindow liveWindow) {
        // Needs at least one pending video from addVideoAndSeepd, because the edit size and
        // rotation come from the first pending clip. It builds the timeline with the video track
        // first and then two music tracks, appends every pending clip and music entry, and then
        // plays the whole timeline.
        Log.e(TAG, "initWithSurfaceTexture");
        if (mStreamingContext == null || liveWindow == null) {
            Log.e(TAG, "mStreamingContext is null!");
            return;
        }

        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        if (mVideoPaths.size() == 0) {
            Log.e(TAG, "clip is null!");
            return;
        }

        int outVideoWidth = (int)MediaInfoUtil.getVideoWidth(mVideoPaths.get(0));
        int outVideoHeight = (int)MediaInfoUtil.getVideoHeight(mVideoPaths.get(0));
        // Non-positive sizes from MediaInfoUtil fall back to 720x1280. Above 640*1440 pixels, both sides are
        // divided by the same factor.
        if (outVideoWidth > 0 && outVideoHeight > 0) {
            // Example: 1080x1920 is 2,073,600 pixels, which is more than 921,600. The factor is
            // sqrt(2.25) = 1.5, which gives 720x1280 with the same aspect ratio.
            if ((outVideoWidth * outVideoHeight) > (640 * 1440)) {
                double sam = Math.sqrt((double)(outVideoWidth * outVideoHeight) / (640 * 1440));
                outVideoWidth = (int)(outVideoWidth / sam);
                outVideoHeight = (int)(outVideoHeight / sam);
            }
        } else {
            outVideoWidth = OUTPUT_VIDEO_WIDTH;
            outVideoHeight = OUTPUT_VIDEO_HEIGHT;
        }

        NvsAVFileInfo nvsAVFileInfo = mStreamingContext.getAVFileInfo(mVideoPaths.get(0));
        if (nvsAVFileInfo != null) {
            int videoCount = nvsAVFileInfo.getVideoStreamCount();
            if (videoCount > 0) {
                int angle = nvsAVFileInfo.getVideoStreamRotation(0);
                // For stream rotation values 1 and 3, width and height are swapped by arithmetic
                // without a temporary. For example, w=720, h=1280 gives h=2000, then w=1280, then
                // h=720.
                if (angle == 1 || angle == 3) {
                    outVideoHeight = outVideoHeight + outVideoWidth;
                    outVideoWidth = outVideoHeight - outVideoWidth;
                    outVideoHeight = outVideoHeight - outVideoWidth;
                }
            }
        }

        // Integer division rounds the width down to a multiple of 4 and the height down to a
        // multiple of 2. For example, 722x1281 becomes 720x1280.
        videoEditRes.imageWidth = (outVideoWidth) / 4 * 4;
        videoEditRes.imageHeight = (outVideoHeight) / 2 * 2;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        // The listener receives the final rounded edit size before the timeline is created.
        if (mVideoSizeListener != null) {
            mVideoSizeListener.onVideoSize(videoEditRes.imageWidth, videoEditRes.imageHeight);
        }

        NvsRational videoFps;
        if (mIsGif) {
            videoFps = new NvsRational(OUTPUT_GIF_FPS, 1);
        } else {
            videoFps = new NvsRational(OUTPUT_VIDEO_FPS, 1);
        }
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = OUTPUT_AUDIO_SAMPLERATE;
        audioEditRes.channelCount = OUTPUT_AUDIO_CHANNEL;

        mTimeLine = mStreamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (mTimeLine == null) {
            return;
        }

        liveWindow.setFillMode(1);
        mStreamingContext.connectTimelineWithLiveWindow(mTimeLine, liveWindow);

        mStreamingContext.setStreamingEngineCallback(this);
        mStreamingContext.setCompileCallback(this);
        mStreamingContext.setCompileCallback2(this);
        mStreamingContext.setPlaybackCallback(this);
        mStreamingContext.setPlaybackCallback2(this);

        // A failed track append returns early. The timeline stays connected, and the pending lists
        // are not drained.
        mVideoTrack = mTimeLine.appendVideoTrack();
        if (mVideoTrack == null) {
            return;
        }

        mAudioTrack1 = mTimeLine.appendAudioTrack();
        if (mAudioTrack1 == null) {
            return;
        }

        mAudioTrack2 = mTimeLine.appendAudioTrack();
        if (mAudioTrack2 == null) {
            return;
        }

        // Pending clips are appended in order with their recorded speeds. From the second clip on,
        // the transition before it is cleared, so clips cut straight into each other.
        for (int i = 0; i < mVideoPaths.size(); i++) {
            NvsVideoClip clip = mVideoTrack.appendClip(mVideoPaths.get(i));
            if (clip != null) {
                clip.setPanAndScan(0, 1.0f);
                clip.changeSpeed(mVideoSpeeds.get(i));
                if (i >= 1) {
                    mVideoTrack.setBuiltinTransition(i - 1, null);
                    mVideoTrack.setPackagedTransition(i - 1, null);
                }
                Log.e(TAG, "mVideoPaths path:" + mVideoPaths.get(i));
            }
        }
        // Clearing the pending lists here keeps these entries from being appended again.
        mVideoPaths.clear();
        mVideoSpeeds.clear();

        for (int i = 0; i < mAudioPaths1.size(); i++) {
            NvsAudioClip clip = mAudioTrack1.appendClip(mAudioPaths1.get(i));
            if (clip != null) {
                clip.changeTrimInPoint(mAudioTrimIn1.get(i), true);
                Log.e(TAG, "mAudioPaths1 path:" + mAudioPaths1.get(i));
            }
        }
        mAudioPaths1.clear();

        for (int i = 0; i < mAudioPaths2.size(); i++) {
            NvsAudioClip clip = mAudioTrack2.appendClip(mAudioPaths2.get(i));
            if (clip != null) {
                clip.changeTrimInPoint(mAudioTrimIn2.get(i), true);
                Log.e(TAG, "mAudioPaths2 path:" + mAudioPaths2.get(i));
            }
        }
        mAudioPaths2.clear();

        // A new timeline always starts with the whole duration as its range.
        mTimeLineIn = 0;
        mTimeLineOut = getDurtion();

        play();
    }

    /**
     * Times past the audio timeline's duration are logged and ignored.
     */
    public void seekAudio(long timeStamp) {
        Log.e(TAG, "seek seekPos:" + timeStamp);
        if (mStreamingContext == null || mAudioTimeLine == null) {
            return;
        }
        long dur = getAudioDurtion();
        if (timeStamp > dur) {
            Log.e(TAG, "param invaild!");
            return;
        }

        mStreamingContext.seekTimeline(mAudioTimeLine, timeStamp, 1, 0);
    }

    /**
     * 将时间线重新连接到新的预览窗口
     * 
     * @param liveWindow
     */
    public void resetLiveWindow(NvsLiveWindow liveWindow) {
        // Stops playback, attaches the existing editing timeline to the new window and restarts it
        // with the current range or cover loop. Without an editing timeline it does nothing.
        Log.e(TAG, "resetLiveWindow");
        if (mStreamingContext == null) {
            return;
        }

        if (mTimeLine == null) {
            return;
        }

        mStreamingContext.stop();
        mStreamingContext.connectTimelineWithLiveWindow(mTimeLine, liveWindow);
        play();
    }

    /**
     * 添加音乐并设置裁切点
     * 
     * @param index
     * @param path
     * @param startTime
     */
    public void addMusicAndTrimIn(int index, String path, long startTime) {
        // Index 0 selects music track 1 and any other index selects track 2. Before
        // initWithLiveWindow the path and trim-in are only queued. Afterwards the clip goes at the
        // end of the track, starting from startTime microseconds into the file, and playback
        // restarts.
        Log.e(TAG, "addMusicAndTrimIn path:" + path + " points:" + startTime);
        NvsAudioTrack track;

        ArrayList<String> paths;
        ArrayList<Long> trimin;
        if (index == 0) {
            track = mAudioTrack1;
            paths = mAudioPaths1;
            trimin = mAudioTrimIn1;
        } else {
            track = mAudioTrack2;
            paths = mAudioPaths2;
            trimin = mAudioTrimIn2;
        }

        if (track == null) {
            paths.add(path);
            trimin.add(startTime);
            return;
        }

        NvsAudioClip clip = track.appendClip(path);
        if (clip == null) {
            return;
        }
        clip.changeTrimInPoint(startTime, true);
        play();
    }

    /**
     * 移除指定音轨上的音乐
     * 
     * @param index
     */
    public void removeMusic(int index) {
        // Removes every clip on the chosen track, not just one, and then clears cached engine
        // resources. Index 0 selects track 1 and any other index selects track 2.
        Log.e(TAG, "removeMusic index:");
        NvsAudioTrack track;

        if (index == 0) {
            track = mAudioTrack1;
        } else {
            track = mAudioTrack2;
        }

        if (track == null) {
            return;
        }
        track.getClipCount();
        track.removeAllClips();
        if (mStreamingContext != null) {
            mStreamingContext.clearCachedResources(false);
        }
    }

    /**
     * Sets equal left and right gain on every clip of the chosen track. The loop stops at the
     * first null clip instead of skipping it.
     */
    public void setMusicVolume(int index, float volume) {
        Log.e(TAG, "setMusicVolume index:" + index + " volume:" + volume);
        NvsAudioTrack track;
        if (index == 0) {
            track = mAudioTrack1;
        } else {
            track = mAudioTrack2;
        }

        if (track == null) {
            return;
        }

        int audiocount = track.getClipCount();
        for (int i = 0; i < audiocount; i++) {
            NvsAudioClip clip = track.getClipByIndex(i);
            if (clip == null) {
                break;
            }
            clip.setVolumeGain(volume, volume);
        }
    }

    /**
     * The first clip's gain stands for the whole track. The result is null when the track or its
     * first clip is missing.
     */
    public NvsVolume getMusicVolume(int index) {
        Log.e(TAG, "getMusicVolume index:" + index);
        NvsVolume volume = null;

        NvsAudioTrack track;
        if (index == 0) {
            track = mAudioTrack1;
        } else {
            track = mAudioTrack2;
        }

        if (track == null) {
            return volume;
        }
        NvsAudioClip clip = track.getClipByIndex(0);
        if (clip != null) {
            volume = clip.getVolumeGain();
        }
        return volume;
    }

    /**
     * 添加视频并设置速度
     * 
     * @param path
     * @param speed
     */
    public void addVideoAndSeepd(String path, float speed) {
        // The path and speed are always recorded in the pending lists, even when the track already
        // exists. Once the track exists, the clip is also appended with its speed, the out point
        // grows to the new full duration, and playback restarts.
        Log.e(TAG, "addVideoAndSeepd path:" + path + " speed:" + speed);
        mVideoPaths.add(path);
        mVideoSpeeds.add(Float.valueOf(speed));

        if (mVideoTrack == null) {
            return;
        }

        NvsVideoClip clip = mVideoTrack.appendClip(path);
        if (clip == null) {
            Log.e(TAG, "clip is null");
            return;
        }
        clip.changeSpeed(speed);
        mTimeLineOut = getDurtion();
        play();
    }

    /**
     * 添加视频列表
     * 
     * @param path
     * @param speed
     */
    public void addClips(String[] path, float[] speed) {
        // Does nothing before initWithLiveWindow has created the track, because nothing is queued
        // here. Unlike addVideoAndSeepd, it does not restart playback.
        if (mVideoTrack == null) {
            return;
        }

        for (int i = 0; i < path.length; i++) {
            NvsVideoClip clip = mVideoTrack.appendClip(path[i]);
            if (clip != null) {
                // missing or non-positive speeds fall back to normal speed
                float clipSpeed = 1;
                if (speed.length > i && speed[i] > 0) {
                    clipSpeed = speed[i];
                }
                clip.changeSpeed(clipSpeed);
                if (i >= 1) {
                    mVideoTrack.setBuiltinTransition(i - 1, null);
                    mVideoTrack.setPackagedTransition(i - 1, null);
                }
            }
        }
        // The out point is moved to the full duration, so it covers the new clips.
        mTimeLineOut = getDurtion();
    }

    /**
     * 设置时间线开始结束点
     * 
     * @param in
     * @param out
     * @return
     */
    public boolean seTimelineInOut(long in, long out) {
        // Rejects an out point that is not after the in point or that lies beyond the duration. A
        // negative in point passes the check but leaves the stored in point unchanged. Example:
        // with a 10 s timeline, in=-1 and out=5 s only sets the out point. Nothing is played here.
        boolean ret = false;
        if ((out <= in) || out > getDurtion()) {
            return ret;
        }

        if (in >= 0) {
            mTimeLineIn = in;
        }

        if (out >= 0) {
            mTimeLineOut = out;
        }

        ret = true;
        return ret;
    }

    /**
     * Sets equal left and right gain on every clip of the editing video track.
     */
    public void setVideoVolume(float volume) {
        Log.e(TAG, "setVideoVolume volume:" + volume);
        if (mVideoTrack != null) {
            int videocount = mVideoTrack.getClipCount();
            for (int i = 0; i < videocount; i++) {
                NvsVideoClip clip = mVideoTrack.getClipByIndex(i);
                if (clip != null) {
                    clip.setVolumeGain(volume, volume);
                }
            }
        }
    }

    /**
     * The first video clip's gain stands for the track. The result is null when there is no track
     * or no first clip.
     */
    public NvsVolume getVideoVolume() {
        Log.e(TAG, "getMusicVolume");
        NvsVolume volume = null;

        if (mVideoTrack == null) {
            return volume;
        }

        NvsVideoClip clip = mVideoTrack.getClipByIndex(0);
        if (clip != null) {
            volume = clip.getVolumeGain();
        }
        return volume;
    }

    public long getCurrentPlayPos() {
        long currentTimeStamp = 0;
        if (mStreamingContext != null && mTimeLine != null) {
            currentTimeStamp = mStreamingContext.getTimelineCurrentPosition(mTimeLine);
        }
        return currentTimeStamp;
    }

    /**
     * Duration of the editing timeline in microseconds, or 0 when none exists. Many range checks
     * depend on this zero.
     */
    public long getDurtion() {
        if (mTimeLine == null) return 0;
        return mTimeLine.getDuration();
    }

    public long getAudioDurtion() {
        if (mAudioTimeLine == null) return 0;
        return mAudioTimeLine.getDuration();
    }

    public long getCurrentAudioPosition() {
        long currentTimeStamp = 0;
        if (mStreamingContext != null && mAudioTimeLine != null) {
            currentTimeStamp = mStreamingContext.getTimelineCurrentPosition(mAudioTimeLine);
        }
        return currentTimeStamp;
    }

    /**
     * 设置速度
     * 
     * @param speed
     */
    public void setSpeed(float speed) {
        // Changes speed by rebuilding the track. It records each clip's path and gain, removes all
        // clips, and re-appends them at the new speed with their gains restored. Nothing else on
        // the old clips is copied.
        Log.e(TAG, "setSpeed speed:" + speed);
        if (mStreamingContext == null) {
            return;
        }

        if (mVideoTrack == null) {
            return;
        }

        int videoClipCount = mVideoTrack.getClipCount();

        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<NvsVolume> volumes = new ArrayList<NvsVolume>();
        // The duration and position are read before the rebuild, so that the range and play
        // position can be scaled by new duration / old duration.
        long lastDuration = getDurtion();
        long lastplaypos = mStreamingContext.getTimelineCurrentPosition(mTimeLine);

        for (int i = 0; i < videoClipCount; i++) {
            NvsVideoClip clip = mVideoTrack.getClipByIndex(i);
            if (clip != null) {
                paths.add(clip.getFilePath());
                volumes.add(clip.getVolumeGain());
            }
        }
        mVideoTrack.removeAllClips();

        for (int i = 0; i < paths.size(); i++) {
            NvsVideoClip clip = mVideoTrack.appendClip(paths.get(i));
            if (clip != null) {
                clip.setPanAndScan(0, 1.0f);
                clip.changeSpeed(speed);
                clip.setVolumeGain(volumes.get(i).leftVolume, volumes.get(i).rightVolume);
            }
        }

        long curDuration = getDurtion();
        // An old duration of zero would divide by zero in the scaling below, so the method stops
        // here, with no scaling and no playback.
        if (lastDuration <= 0) {
            return;
        }
        if (mTimeLineOut <= 0) {
            mTimeLineOut = lastDuration;
        }
        // Example: a 10 s timeline at speed 1 changed to speed 2 gives 5 s. In 2 s becomes 1 s,
        // out 8 s becomes 4 s, and a position of 6 s resumes at 3 s.
        mTimeLineIn = (mTimeLineIn * curDuration) / lastDuration;
        mTimeLineOut = (mTimeLineOut * curDuration) / lastDuration;
        mStreamingContext.playbackTimeline(mTimeLine, (lastplaypos * curDuration) / lastDuration, mTimeLineOut, 1, true, 0);
    }

    /**
     * 播放
     */
    public void play() {
        Log.e(TAG, "play");
        if (mStreamingContext == null) {
            return;
        }
        if (mTimeLine == null) {
            return;
        }

        // An unset out point means play to the end.
        if (mTimeLineOut <= 0) {
            mTimeLineOut = getDurtion();
        }

        if (mCoverStartTime >= 0) {
            // Cover mode plays nine frames at the video frame rate: 1000000 * 9 / 24 = 375,000
            // microseconds from the cover start. On end of stream, onPlaybackEOF restarts it, so
            // the window loops.
            mStreamingContext.playbackTimeline(mTimeLine, mCoverStartTime, (mCoverStartTime + (1000000 * 9 / OUTPUT_VIDEO_FPS)), 1,
                    true, 0);
        } else {

            mStreamingContext.playbackTimeline(mTimeLine, mTimeLineIn, mTimeLineOut, 1, true, 0);
        }
    }

    /**
     * 设置当前帧
     * 
     * @param startTime
     */
    public void previewVideoCover(long startTime) {
        // A negative time leaves cover mode: each saved volume is restored, using its left channel
        // for both sides, and then cleared. A time of zero or more enters cover mode and mutes
        // both music tracks and the video. Volumes are saved only when none is already saved, so
        // moving the cover does not save the muted levels.
        Log.e(TAG, "setVideoCover timestamp:" + startTime);
        mCoverStartTime = startTime;

        if (mCoverStartTime < 0) {
            if (audioTrackVolum1 != null) {
                setMusicVolume(0, audioTrackVolum1.leftVolume);
            }

            if (audioTrackVolum2 != null) {
                setMusicVolume(1, audioTrackVolum2.leftVolume);
            }

            if (videoTrackVolum != null) {
                setVideoVolume(videoTrackVolum.leftVolume);
            }

            audioTrackVolum1 = null;
            audioTrackVolum2 = null;
            videoTrackVolum = null;

        } else {

            if (audioTrackVolum1 == null && audioTrackVolum2 == null && videoTrackVolum == null) {
                audioTrackVolum1 = getMusicVolume(0);
                audioTrackVolum2 = getMusicVolume(1);
                videoTrackVolum = getVideoVolume();

                setMusicVolume(0, 0f);
                setMusicVolume(1, 0f);
                setVideoVolume(0f);
            }

        }

        play();
    }

    /**
     * 合成视频封面
     * 
     * @param startTime
     * @param outPath
     */
    public void compileVideoCover(long startTime, String outPath) {
        // Grabs nine processed frames spaced one video frame apart from startTime, clamped at
        // zero. For example, frame 3 is at startTime + 125,000 microseconds. It packs them into
        // one 4-byte-per-pixel buffer and encodes it on a new thread.
        Log.e(TAG, "compileWebp outPath:" + outPath);
        final int mCount = 9;
        int width = 0;
        int height = 0;

        byte[] buffer = null;
        if (startTime < 0) {
            startTime = 0;
        }

        for (int i = 0; i < mCount; i++) {
            Bitmap bitmap = getImageAtTime((startTime + (1000000 * i / OUTPUT_VIDEO_FPS)), true);
            if (bitmap == null) {
                continue;
            }

            // The frame size comes from the first frame grabbed, and the buffer is sized for all
            // nine slots. Frames that fail leave their slot zero-filled.
            if (width == 0) {
                width = bitmap.getWidth();
            }
            if (height == 0) {
                height = bitmap.getHeight();
            }

            if (buffer == null && width > 0 && height > 0) {
                buffer = new byte[width * height * 4 * mCount];
            }

            byte[] temp = bitmap2ARGB(bitmap);
            // Slot i starts at width*height*4*i, so each frame is expected to have the same size
            // as the first.
            System.arraycopy(temp, 0, buffer, width * height * 4 * i, temp.length);
        }

        final byte[] buffer1 = buffer;
        final int width1 = width;
        final int height1 = height;
        final String outPath1 = outPath;
        // Encoding runs off the calling thread, so the listener is called on that worker thread.
        // Success means only that a file exists at the output path after compileWebp returns.
        new Thread(new Runnable() {

            @Override
            public void run() {
                VideoEffect.compileWebp(buffer1, width1, height1, mCount, outPath1);
                boolean isexit = true;
                try {
                    File file = new File(outPath1);
                    if (!file.exists()) {
                        isexit = false;
                    }
                } catch (Exception e) {
                    isexit = false;
                }

                if (mCompileWebpListener != null) {
                    if (isexit) {
                        mCompileWebpListener.onCompileWebpFinished();
                    } else {
                        mCompileWebpListener.onCompileWebpFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * 从时间线开头合成动图
     * 
     * @param count
     * @param outPath
     */
    public void compileVideoCover(int count, String outPath) {
        // Grabs count processed frames from the start of the timeline at the GIF rate. For
        // example, at 10 fps frame i is at 100,000*i microseconds, so count 20 covers 0 to 1.9 s.
        // The frames are then encoded on a new thread like the nine-frame cover.
        if (count <= 0 || outPath == null) {
            Log.e(TAG, "param invalid!");
            return;
        }

        int width = 0;
        int height = 0;
        byte[] buffer = null;

        for (int i = 0; i < count; i++) {
            Bitmap bitmap = getImageAtTime((1000000 * i / OUTPUT_GIF_FPS), true);
            if (bitmap == null) {
                Log.e(TAG, "Lose a frame!");
                continue;
            }

            if (width == 0) {
                width = bitmap.getWidth();
            }
            if (height == 0) {
                height = bitmap.getHeight();
            }

            if (buffer == null && width > 0 && height > 0) {
                buffer = new byte[width * height * 4 * count];
            }

            byte[] temp = bitmap2ARGB(bitmap);
            System.arraycopy(temp, 0, buffer, width * height * 4 * i, temp.length);
        }

        final byte[] buffer1 = buffer;
        final int width1 = width;
        final int height1 = height;
        final String outPath1 = outPath;
        final int mCount = count;
        new Thread(new Runnable() {

            @Override
            public void run() {
                VideoEffect.compileWebp(buffer1, width1, height1, mCount, outPath1);
                boolean isexit = true;
                try {
                    File file = new File(outPath1);
                    if (!file.exists()) {
                        isexit = false;
                    }
                } catch (Exception e) {
                    isexit = false;
                }

                if (mCompileWebpListener != null) {
                    if (isexit) {
                        mCompileWebpListener.onCompileWebpFinished();
                    } else {
                        mCompileWebpListener.onCompileWebpFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the bitmap's raw pixel bytes and exchanges the first and third byte of each four-byte
     * pixel, keeping the second and fourth. For example, bytes 10,20,30,40 become 30,20,10,40. It
     * assumes four bytes per pixel.
     */
    public static byte[] bitmap2ARGB(Bitmap bitmap) {
        int bytes = bitmap.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);

        byte[] rgba = buffer.array();
        byte[] pixels = new byte[(rgba.length)];
        int count = rgba.length / 4;
        for (int i = 0; i < count; ++i) {
            pixels[i * 4 + 0] = rgba[i * 4 + 2];
            pixels[i * 4 + 1] = rgba[i * 4 + 1];
            pixels[i * 4 + 2] = rgba[i * 4 + 0];
            pixels[i * 4 + 3] = rgba[i * 4 + 3];
        }
        return pixels;
    }

    public void stop() {
        Log.e(TAG, "stop");
        if (mStreamingContext != null) {
            mStreamingContext.stop();
        }
    }

    /**
     * Removes both timelines, clears and nulls the path lists, resets the range and flags, and
     * drops the context reference. The shared engine itself stays open until closeContext. Because
     * the lists are null afterwards, the instance cannot take new clips.
     */
    public void release() {
        Log.e(TAG, "release");
        if (mStreamingContext != null) {
            if (mTimeLine != null) {
                mStreamingContext.stop();
                mStreamingContext.removeTimeline(mTimeLine);
            }
            
            if(mAudioTimeLine != null){
                mStreamingContext.stop();
                mStreamingContext.removeTimeline(mAudioTimeLine);
            }
        }

        if (mVideoPaths != null) {
            mVideoPaths.clear();
        }

        if (mAudioPaths1 != null) {
            mAudioPaths1.clear();
        }

        if (mAudioPaths2 != null) {
            mAudioPaths2.clear();
        }

        mTimeLine = null;
        mAudioTimeLine = null;
        mVideoTrack = null;
        mAudioTrack1 = null;
        mAudioTrack2 = null;
        mVideoPaths = null;
        mAudioPaths1 = null;
        mAudioPaths2 = null;
        mTimeLineIn = 0;
        mTimeLineOut = 0;
        mIsGif = false;
        mAudioPlayEnd = false;
        mAudioEditor = false;
        mFilterType = 0.0f;
        if (mStreamingContext != null) {
            mStreamingContext.clearCachedResources(false);
        }
        mStreamingContext = null;
    }

    /**
     * Index -1 removes every clip and resets the range and filter. Any other index removes that
     * entry from the pending lists when it is in range, and the clip at the same index from the
     * track. When the track ends up empty, the same reset happens. The out point is then clamped
     * to the new duration.
     */
    public boolean removeClip(int index) {
        boolean ret = false;
        if (mStreamingContext == null || mVideoTrack == null) {
            return ret;
        }
        if (index == -1) {
            mVideoPaths.clear();
            mVideoSpeeds.clear();
            ret = mVideoTrack.removeAllClips();
            if (ret) {
                mStreamingContext.clearCachedResources(false);
                mTimeLineIn = 0;
                mTimeLineOut = 0;
                mFilterType = 0f;
            }
        } else {
            if (index < mVideoPaths.size() && mVideoPaths.get(index) != null) {
                mVideoPaths.remove(index);
            }

            if (index < mVideoSpeeds.size() && mVideoSpeeds.get(index) != null) {
                mVideoSpeeds.remove(index);
            }

            ret = mVideoTrack.removeClip(index, false);
            if (ret && mVideoTrack.getClipCount() == 0) {
                mStreamingContext.clearCachedResources(false);
                mTimeLineIn = 0;
                mTimeLineOut = 0;
                mFilterType = 0f;
            }

            // Example: with clips of 4 s and 6 s and out at 10 s, removing the second clip pulls
            // the out point back to 4 s.
            if (mTimeLineOut > getDurtion()) {
                mTimeLineOut = getDurtion();
            }
        }

        return ret;
    }

    /**
     * Unlike seTimelineInOut, the values are stored without checks, and playback restarts with
     * them. An out of zero or less means the full duration when playing.
     */
    public void setInAndOut(long in, long out) {
        Log.e(TAG, "setInAndOut in:" + in + " out:" + out);
        mTimeLineIn = in;
        mTimeLineOut = out;
        play();
    }

    /**
     * Always seeks. When play is true, it plays from the seek point to the current out point,
     * which defaults to the full duration.
     */
    public void seekAndPlay(long seekPos, boolean play) {
        Log.e(TAG, "seekAndPlay seekPos:" + seekPos + " play:" + play);
        if (mStreamingContext == null || mTimeLine == null) {
            return;
        }

        mStreamingContext.seekTimeline(mTimeLine, seekPos, 1, 0);
        if (play) {
            if (mTimeLineOut <= 0) {
                mTimeLineOut = getDurtion();
            }

            mStreamingContext.playbackTimeline(mTimeLine, seekPos, mTimeLineOut, 1, true, 0);
        }
    }

    /**
     * Passes the map straight to the engine. complie and complieAudioTimeline replace it with
     * their own settings, and onCompileFinished clears it.
     */
    public void setCompileConfigurations(Hashtable<String, Object> compileConfigurations) {
        mStreamingContext.setCompileConfigurations(compileConfigurations);
    }

    public void complie(String outputFilePath, int bitRate, boolean isKey) {
        Log.e(TAG, "compile outputFilePath:" + outputFilePath + " bitRate:" + bitRate + " iskey" + isKey);
        if (mStreamingContext == null || mTimeLine == null) {
            return;
        }

        Hashtable<String, Object> config = new Hashtable<>();
        // A GOP size of 1 makes every frame a key frame.
        if (isKey) {
            config.put("gopsize", 1);
        }
        config.put("bitrate", bitRate);
        mStreamingContext.setCompileConfigurations(config);

        if (mTimeLineOut <= 0) {
            mTimeLineOut = mTimeLine.getDuration();
        }
        // Only the current in/out range is exported. The outcome comes back through
        // onCompileProgress, onCompileFinished or onCompileFailed.
        mStreamingContext.compileTimeline(mTimeLine, mTimeLineIn, mTimeLineOut, outputFilePath, 256,
                1, 0);
    }

    public void complieAudioTimeline(String videoPath, String audioPath) {
        Log.i(TAG, "complieAudioTimeline");
        if (mStreamingContext == null || mAudioTimeLine == null) {
            return;
        }

        // Both paths are needed: the whole audio timeline is compiled to videoPath at a fixed
        // bitrate of 10,000,000. When it finishes, onCompileFinished extracts the audio into
        // audioPath.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath)) {
            return;
        }

        mVideoOutputPath = videoPath;
        mAudioOutputPath = audioPath;

        Hashtable<String, Object> config = new Hashtable<>();
        config.put("bitrate", 1000 * 10000);
        mStreamingContext.setCompileConfigurations(config);
        mStreamingContext.compileTimeline(mAudioTimeLine, 0, mAudioTimeLine.getDuration(), videoPath, 256,
                1, 0);
    }

    public boolean extractAudioTrack(String inputPath, String outputPath) {
        Log.i(TAG, "extractAudioTrack");
        boolean ret = false;
        if (inputPath == null || outputPath == null) {
            return ret;
        }
        ret = MediaInfoUtil.extractAudioTrack(inputPath, outputPath);
        return ret;
    }

    /**
     * Rebuilds the track the same way setSpeed does, but keeps each clip's own speed and gain and
     * sets every re-appended clip to play in reverse. The range is left as it is, and playback
     * restarts.
     */
    public void reverseVideo() {
        Log.e(TAG, "reverseVideo");
        if (mVideoTrack == null) {
            return;
        }

        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Double> speeds = new ArrayList<Double>();
        ArrayList<NvsVolume> volumes = new ArrayList<NvsVolume>();

        int videoClipCount = mVideoTrack.getClipCount();
        for (int i = 0; i < videoClipCount; i++) {
            NvsVideoClip clip = mVideoTrack.getClipByIndex(i);
            if (clip != null) {
                paths.add(clip.getFilePath());
                speeds.add(clip.getSpeed());
                volumes.add(clip.getVolumeGain());
            }
        }

        mVideoTrack.removeAllClips();

        for (int i = 0; i < paths.size(); i++) {
            NvsVideoClip clip = mVideoTrack.appendClip(paths.get(i));
            if (clip != null) {
                clip.setPanAndScan(0, 1.0f);
                clip.changeSpeed(speeds.get(i));
                clip.setVolumeGain(volumes.get(i).leftVolume, volumes.get(i).rightVolume);
                if (clip.getPlayInReverse() != true) {
                    clip.setPlayInReverse(true);
                }
            }
        }
        play();

    }

    public void setFilter(int type, float fxIntensity) {
        // The type indexes mFilterItemArrayList, and types past its end are ignored. Type 0
        // removes effects from every clip. The current type only changes intensity. A new type
        // replaces the effects with that entry's built-in effect by name or packaged effect by id.
        Log.e(TAG, "setFilter type:" + type + " fxIntensity:" + fxIntensity);
        if (type >= mFilterItemArrayList.size() || mVideoTrack == null) {
            return;
        }
        int videoClipCount = mVideoTrack.getClipCount();
        for (int i = 0; i < videoClipCount; i++) {
            NvsVideoClip clip = mVideoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }
            if (type == 0) {
                removeAllVideoFx(clip);
                mFilterType = 0;
                continue;
            }

            // When the filter is unchanged, the intensity is set on every effect on the clip, not
            // only on the filter.
            if ((mFilterType == type)) {
                int fxcount = clip.getFxCount();
                for (int j = 0; j < fxcount; j++) {
                    NvsVideoFx fx = clip.getFxByIndex(j);
                    fx.setFilterIntensity(fxIntensity);
                }
            } else {
                removeAllVideoFx(clip);
                FilterItem filterItem = mFilterItemArrayList.get(type);
                int filterMode = filterItem.getFilterMode();
                if (filterMode == FilterItem.FILTERMODE_BUILTIN) {
                    String filterName = filterItem.getFilterName();
                    if (!TextUtils.isEmpty(filterName)) {
                        NvsVideoFx fx = clip.appendBuiltinFx(filterName);
                        if (fx != null) {
                            fx.setFilterIntensity(fxIntensity);
                        }
                        Log.i(TAG, "setFilter FILTERMODE_BUILTIN:" + filterName);
                    }

                } else {
                    String filterPackageId = filterItem.getPackageId();
                    if (!TextUtils.isEmpty(filterPackageId)) {
                        NvsVideoFx fx = clip.appendPackagedFx(filterPackageId);
                        if (fx != null) {
                            fx.setFilterIntensity(fxIntensity);
                        }
                        Log.i(TAG, "setFilter FILTERMODE_FILTERMODE_PACKAGE:" + filterPackageId);
                    }
                }
            }

            // The stored type changes only when the last clip is handled, so an empty track keeps
            // the old type. Example: with three clips, switching from 2 to 5 stores 5 at i=2.
            if (i >= (videoClipCount - 1)) {
                mFilterType = type;
            }
        }
    }

    /**
     * Removes every effect except those whose built-in name is "Color Property" or "Transform 2D".
     * After a removal the index steps back, so the effect that moved into slot i is checked next.
     * It returns false only for a null clip.
     */
    private static boolean removeAllVideoFx(NvsVideoClip videoClip) {
        boolean ret = false;
        if (videoClip == null) return ret;

        int fxCount = videoClip.getFxCount();
        for (int i = 0; i < fxCount; i++) {
            NvsVideoFx fx = videoClip.getFxByIndex(i);
            if (fx != null) {
                String name = fx.getBuiltinVideoFxName();
                Log.e("===>", "fx name: " + name);
                if (!name.equals("Color Property") && !name.equals("Transform 2D")) {
                    videoClip.removeFx(i);
                    i--;
                }
            }
        }
        ret = true;
        return ret;
    }

    /**
     * Processed frames are grabbed from the timeline with its effects. Unprocessed frames are read
     * from the source file of the clip at that timeline position. A frame retriever is created and
     * released on each call.
     */
    public Bitmap getImageAtTime(long timestamp, boolean isProcessed) {
        Log.e(TAG, "getImageAtTime timestamp:" + timestamp + " isProcessed:" + isProcessed);
        Bitmap bitmap = null;
        if (mStreamingContext == null || mTimeLine == null || mVideoTrack == null) {
            return bitmap;
        }

        if (isProcessed) {
            bitmap = mStreamingContext.grabImageFromTimeline(mTimeLine, timestamp, null);
        } else {
            NvsVideoClip clip = mVideoTrack.getClipByTimelinePosition(timestamp);
            if (clip != null) {
                long timeLinein = clip.getInPoint();
                long clipin = clip.getTrimIn();
                // Converts the timeline time to a file time. For example, a clip placed at 4 s
                // with a trim-in of 1 s maps timeline 5 s to 2 s in the file.
                long clipPosition = timestamp - timeLinein + clipin;

                Log.i(TAG, "getImageAtTime timestamp=" + timeLinein + "timeLinein=" + timeLinein + "clipin=" + clipin);
                String clipPath = clip.getFilePath();
                NvsVideoFrameRetriever videoFrameRetriever = mStreamingContext.createVideoFrameRetriever(clipPath);
                if (videoFrameRetriever != null) {
                    bitmap = videoFrameRetriever.getFrameAtTime(clipPosition, 0);
                    videoFrameRetriever.release();
                }
            }
        }

        return bitmap;
    }

    /**
     * Rebuilds the table: the empty entry at 0, then every built-in capture effect name, then one
     * packaged entry per asset path. Install results 0 and 2 count as accepted; other results are
     * logged, but the entry is still added. The last install result is returned.
     */
    private int initFilter() {
        int error = 0;
        mFilterItemArrayList.clear();
        FilterItem filterItem = new FilterItem();
        filterItem.setFilterName("无");
        mFilterItemArrayList.add(filterItem);

        List<String> builtinFilterList = mStreamingContext.getAllBuiltinCaptureVideoFxNames();
        for (int i = 0; i < builtinFilterList.size(); i++) {
            String filterName = builtinFilterList.get(i);
            FilterItem newFilterItem = new FilterItem();
            newFilterItem.setFilterName(filterName);
            newFilterItem.setFilterMode(FilterItem.FILTERMODE_BUILTIN);
            mFilterItemArrayList.add(newFilterItem);
            Log.i(TAG, "Filter Buldin:" + filterName);
        }

        for (int i = 0; i < m_filter_fx_package_path.length; i++) {
            error = mStreamingContext.getAssetPackageManager().installAssetPackage(m_filter_fx_package_path[i], null, 0, true, m_filter_fx_ids[i]);

            if (error != 0 && error != 2) {
                Log.e(TAG, "Failed to install soul package!");
            }

            FilterItem newFilterItem = new FilterItem();
            newFilterItem.setFilterMode(FilterItem.FILTERMODE_PACKAGE);
            newFilterItem.setPackageId(m_filter_fx_ids[i].toString());
            mFilterItemArrayList.add(newFilterItem);

            Log.i(TAG, "Filter Package:" + m_filter_fx_ids[i].toString());
        }

        return error;
    }

    /**
     * Rebuilds the table with the empty entry, a single built-in effect taken from index 1 of the
     * built-in list, and one packaged entry per given path. The built-in list therefore needs at
     * least two names. The same builder receives every install, and each entry stores its text as
     * it stands right after that install.
     */
    public int initFilter(String[] pktFilterPath) {
        int error = 0;
        mFilterItemArrayList.clear();
        FilterItem filterItem = new FilterItem();
        filterItem.setFilterName("无");
        mFilterItemArrayList.add(filterItem);

        List<String> builtinFilterList = mStreamingContext.getAllBuiltinCaptureVideoFxNames();
        String filterName = builtinFilterList.get(1);
        FilterItem newFilterItem = new FilterItem();
        newFilterItem.setFilterName(filterName);
        newFilterItem.setFilterMode(FilterItem.FILTERMODE_BUILTIN);
        mFilterItemArrayList.add(newFilterItem);
        Log.i(TAG, "Filter Buldin:" + filterName);

        StringBuilder filterFxId = new StringBuilder();
        for (int i = 0; i < pktFilterPath.length; i++) {
            error = mStreamingContext.getAssetPackageManager().installAssetPackage(pktFilterPath[i], null, 0, true, filterFxId);

            if (error != 0 && error != 2) {
                Log.e(TAG, "Failed to install soul package!");
            }

            FilterItem newPktFilterItem = new FilterItem();
            newPktFilterItem.setFilterMode(FilterItem.FILTERMODE_PACKAGE);
            newPktFilterItem.setPackageId(filterFxId.toString());
            mFilterItemArrayList.add(newPktFilterItem);
        }

        return error;
    }



    @Override
    public void onStreamingEngineStateChanged(int state) {
        // NO USED
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline timeline) {
        // NO USED
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
        // NO USED
    }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {
        // NO USED
    }

    /**
     * With looping on, play() restarts the editing timeline's range or cover window, whichever
     * timeline ended. In audio editing mode it also marks the end so that playAudio starts from
     * zero. Each end of stream is reported to the listener.
     */
    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        if (mLoopPlay) {
            play();
        }

        if (mAudioEditor) {
            mAudioPlayEnd = true;
        }

        if (mPlayBackListener != null) {
            mPlayBackListener.onPlayBackFinished();
        }
    }

    /**
     * onPlayBackFinished fires on each end of stream, and onPlayBackProcess on each position
     * update from the engine.
     */
    public interface PlayBackListener {
        public void onPlayBackFinished();

        public void onPlayBackProcess(long timeStamp);
    }

    /**
     * Receives the engine's compile progress and the final outcome of complie and
     * complieAudioTimeline.
     */
    public interface CompileListener {
        public void onCompileFinished();

        public void onCompileFailed();

        public void onCompileProgress(int progres);
    }

    /**
     * Called from the worker thread started by compileVideoCover, after the encoder returns.
     */
    public interface CompileWebpListener {
        public void onCompileWebpFinished();

        public void onCompileWebpFailed();
    }

    /**
     * Receives the edit resolution just before a timeline is created.
     */
    public interface VideoSizeListener {
        public void onVideoSize(int width, int height);
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
        if (mPlayBackListener != null) {
            mPlayBackListener.onPlayBackProcess(position);
        }
    }

    public void setPlayBackListener(PlayBackListener listener) {
        mPlayBackListener = listener;
    }

    public void setCompileProgressListener(CompileListener listener) {
        mCompileProgressListener = listener;
    }

    public void setCompileWebpListener(CompileWebpListener listener) {
        mCompileWebpListener = listener;
    }

    public void setVideoSizeListener(VideoSizeListener listener) {
        mVideoSizeListener = listener;
    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        if (mCompileProgressListener != null) {
            mCompileProgressListener.onCompileProgress(progress);
        }
    }

    /**
     * Compile settings are reset to null here, so the GOP size and bitrate of one export do not
     * carry into later compiles.
     */
    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        Log.e(TAG, "onCompileFinished");
        if (mStreamingContext != null) {
            mStreamingContext.setCompileConfigurations(null);
        }

        // If the finished timeline is the audio timeline and both output paths are set, the outcome
        // reported is the result of MediaInfoUtil.extractAudioTrack on those paths, not the compile alone.
        if (mCompileProgressListener != null) {
            if (mAudioTimeLine != null && timeline == mAudioTimeLine && mVideoOutputPath != null && mAudioOutputPath != null) {
                boolean result;
                result = MediaInfoUtil.extractAudioTrack(mVideoOutputPath, mAudioOutputPath);
                if (result) {
                    mCompileProgressListener.onCompileFinished();
                } else {
                    Log.e(TAG, "mp4 --> mp3/m4a fail!");
                    mCompileProgressListener.onCompileFailed();
                }
            }else{
                mCompileProgressListener.onCompileFinished();
            }

        }
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        Log.e(TAG, "onCompileFailed");
        if (mCompileProgressListener != null) {
            mCompileProgressListener.onCompileFailed();
        }
    }

    /**
     * Only logs. The outcome is reported through onCompileFinished and onCompileFailed.
     */
    @Override
    public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
        Log.e(TAG, "onCompileCompleted");
    }
}
