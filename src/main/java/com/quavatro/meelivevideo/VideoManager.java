/*
 * Keeps the state of one live screen and drives the camera, the video and audio senders, screen
 * capture and the MP4 file tools from it. Each setter stores its value in a field and forwards it
 * only to a sender that already exists; videoSender() and audioSender() create the senders on
 * first use and replay the stored mirror and audio settings into them. The camera's preview
 * callback hands every NV21 frame to the drawer and, while mSending is true, to the video sender.
 * Senders and the capturer report events to this manager, and onVideoEvent relays them to the one
 * listener set from outside. release() stops work but keeps the senders, while finalRelease() also
 * frees them, the drawer and the capturer, and drops the listener.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.device_adapt.AdaptReqCallback;
import com.quavatro.meelivevideo.zego.ZegoFactory;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import sensetime.EffectControl;

/**
 * The media engine of one live screen: the camera and its preview drawn on the screen's surface,
 * the encoder and sender of the stream, the audio sender (voice, music, effects), beauty and
 * face effects, screen live, and the media file tools of the record and clip screens.
 * The stream and audio senders are made on first use (they run on the engine's native library);
 * the settings given before that are kept and handed to them when they are made.
 */
public class VideoManager implements VideoEvent.EventListener {
    private static final String TAG = "VideoManager";
    /**
     * Sample rate in Hz and channel count given to the audio sender's startSend, for camera
     * sending and for screen live alike.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;

    /** Folder of the media SDK's log (LogcatHelper) and the player's global cache. */
    public static String mLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "inke" + File.separator + "medialog";

    private final Context mContext;
    /**
     * The outside listener; senders and the capturer get this manager as their listener, so this
     * field can change without registering them again.
     */
    private VideoEvent.EventListener mEventListener;
    private VideoSender mVideoSender;
    private AudioSender mAudioSender;
    /**
     * Created by startPreview only when no texture is passed and init_view gave a surface;
     * destroySurfaceView frees it and sets it to null.
     */
    private SurfaceCameraDrawer mDrawer;
    private ScreenCapturer mScreenCapturer;
    private Camera mCamera;

    private Surface mPreviewSurface;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Defaults until startPreview reads the camera's own preview size; the drawer, the preview
     * callback and startSend all use these values.
     */
    private int mPreviewWidth = 1280;
    private int mPreviewHeight = 720;
    private boolean mUseOpt;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int mCameraFrameRate = 15;
    private boolean mFrontMirror = true;
    /**
     * True from a successful startPreview until stopPreview; it keeps a second startPreview from
     * opening the camera again.
     */
    private boolean mPreviewing;
    /**
     * Kept so that a facing change can restart the preview into the same texture.
     */
    private SurfaceTexture mPreviewTexture;

    /**
     * Set by startSend and startSendScreenLive and cleared by stopSend; the preview callback reads
     * it before handing a frame to the video sender.
     */
    private boolean mSending;
    private String mSendUrl;
    private String mSwitchUrl;
    private boolean mLinkMode;
    private boolean mEchoCancel;
    private int mAudioEncodeType;
    private boolean mAudioMute;
    private boolean mHeadphone;
    /**
     * Gains are kept as 0..100 and divided by 100 when given to the audio sender, so the default
     * 50 becomes 0.5.
     */
    private int mVoiceGain = 50;
    private int mMusicGain = 50;
    private int mMusicTone = AudioSender.tone_no;
    private int mVoiceEnvironment = AudioSender.env_none;
    private String mAudioEffectParams;
    private String mMusicPath;
    /**
     * Position saved by pauseMusic so that resumeMusic can go on with the same track; it goes back
     * to 0 when a new track starts or music stops.
     */
    private long mPausedMusicPos;

    private boolean mBeautyEnabled;
    private String mBeautyAuthKey;
    private String mShaderPath;
    private int mBeautyLevel;
    private float mBeautyWhite;
    private float mBeautySmooth;
    private float mBeautyRed;
    private boolean mSenseTimeEnabled;
    private boolean mEffectEnabled;
    private String mEffectResPath;
    private String mFaceEffectPath;
    private String mEyeEffectPath;
    /**
     * Filter key to intensity, in insertion order; adding a key again keeps its intensity.
     */
    private final Map<String, Float> mNvsEffects = new LinkedHashMap<>();
    /**
     * The key whose intensity setNvsEffectIntensity changes; null after that key is removed.
     */
    private String mCurrentNvsEffect;
    /**
     * Returned by getSenseTimeHandler; the face sticker and the opened flag set by this manager
     * land here as well.
     */
    private final EffectSettings mEffectSettings = new EffectSettings();
    private boolean mScreenWaterMark;

    public VideoManager(Context context) {
        mContext = context;
    }

    public static void startSDKLog() {
        LogcatHelper.getInstance(null).start();
    }

    public static void stopSDKLog() {
        LogcatHelper.getInstance(null).stop();
    }

    /** An audio room stays in its link room for its whole life: audience role (2), its own id as stream. */
    public static void loginToLongTimeRoom(String roomId) {
        IZegoSaber saber = ZegoFactory.getZegoWrapper(ZegoFactory.AUDIO_LIVE);
        saber.loginToLongTimeRoom(roomId, roomId, 2);
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        mEventListener = listener;
        // An existing capturer keeps this manager as its listener, so its events reach the new
        // listener through onVideoEvent.
        if (mScreenCapturer != null) {
            mScreenCapturer.setEventListener(this);
        }
    }

    @Override
    public void onVideoEvent(int event) {
        // Events that come before any listener is set, or after finalRelease, are dropped.
        if (mEventListener != null) {
            mEventListener.onVideoEvent(event);
        }
    }

    /** The answer of a stream dispatch request (KronosRoom): an error is reported as event 3. */
    public void streamInfoCallback(int type, int dataLen, long spid, long usrid, String data, int reserved) {
        Log.i(TAG, "stream info type:" + type + " len:" + dataLen + " data:" + data);
        // Only the type decides: any nonzero value becomes error event 3, and the ids are not
        // used.
        if (type != 0) {
            onVideoEvent(3);
        }
    }

    /** Device adaptation (encoder, beauty and link support) from the server; the answer goes to callback. */
    public void initAdapt(AdaptReqCallback callback) {
        AdaptConfigMgr.getInstance().setContext(mContext).initCache(callback, mContext);
    }

    public void setWhiteListReqUrl(String url) {
        AdaptConfigMgr.getInstance().setUrlHost(url);
    }

    // ---- camera and preview ----

    /** The screen's surface and size; with useOpt the preview is drawn through the GL drawer. */
    public void init_view(Surface surface, int width, int height, boolean useOpt) {
        // Only stored here; a later startPreview builds the drawer on this surface, while an
        // existing drawer switches to it at once.
        mPreviewSurface = surface;
        mViewWidth = width;
        mViewHeight = height;
        mUseOpt = useOpt;
        // A null surface leaves an existing drawer on its old surface.
        if (mDrawer != null && surface != null) {
            mDrawer.setNewSurface(surface);
        }
    }

    /**
     * Only the stored size changes; initScreenLive reads it as the capture size.
     */
    public void setNewScWH(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public void setCameraFacing(int facing) {
        // The same facing returns at once, so the camera is not restarted needlessly.
        if (mCameraFacing == facing) {
            return;
        }
        mCameraFacing = facing;
        // A running preview is restarted on the new camera; the texture is read before stopPreview
        // so that the restart draws into the same target.
        if (mPreviewing) {
            SurfaceTexture texture = mPreviewTexture;
            stopPreview();
            startPreview(texture);
        }
    }

    /** Front to back or back to front. */
    public void switchCameraFacing() {
        setCameraFacing(mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    public void setCameraFrameRate(int frameRate) {
        // Takes effect at the next startPreview; a running preview keeps its rate.
        mCameraFrameRate = frameRate;
    }

    public void setFrontMirror(boolean mirror) {
        mFrontMirror = mirror;
        // An existing sender gets the flag now; a sender made later gets it from videoSender().
        if (mVideoSender != null) {
            mVideoSender.setFrontMirror(mirror);
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    /** {width, height} of the camera preview for the camera (0 back, 1 front), null before the camera is known. */
    public int[] getPreviewWH(int cameraFacing) {
        // Null only when no camera is open and no preview runs; otherwise the size read by the
        // last startPreview, or the 1280x720 defaults.
        if (mCamera == null && !mPreviewing) {
            return null;
        }
        return new int[]{mPreviewWidth, mPreviewHeight};
    }

    /** Opens the camera of the chosen facing and starts its preview into texture (or the drawer's). */
    public void startPreview(SurfaceTexture texture) {
        // A call while previewing is ignored; stopPreview has to come first, as in
        // setCameraFacing.
        if (mPreviewing) {
            return;
        }
        mPreviewTexture = texture;
        int cameraId = findCamera(mCameraFacing);
        // A negative id means the device has no camera at all; this is reported as error event 3.
        if (cameraId < 0) {
            onVideoEvent(3);
            return;
        }
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            // The camera's current preview size is kept, not changed, and becomes the frame size
            // for the drawer, the callback and the sender.
            Camera.Size size = parameters.getPreviewSize();
            if (size != null) {
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
            }
            // NV21 is the layout that the drawer and the sender are told to expect for each frame.
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewFrameRate(mCameraFrameRate);
            mCamera.setParameters(parameters);
            SurfaceTexture target = texture;
            // With no texture from the caller, the drawer's texture is used, but only when
            // init_view gave a surface; with neither, no preview texture is set.
            if (target == null && mPreviewSurface != null) {
                if (mDrawer == null) {
                    mDrawer = new SurfaceCameraDrawer();
                    // the drawer makes its texture on its own thread: the camera takes it when it is ready
                    mDrawer.setDrawerListener(this::previewOn);
                }
                // init runs on every start, so a restarted preview sizes the drawer to the newly
                // opened camera.
                mDrawer.init(mPreviewSurface, false, mPreviewWidth, mPreviewHeight);
                // The texture may not exist yet; it is skipped below when null, and previewOn sets
                // it once the drawer reports it.
                target = mDrawer.getTexture();
            }
            if (target != null) {
                mCamera.setPreviewTexture(target);
            }
            // Each frame goes to the drawer for display and, only while sending, to the video
            // sender; both read the size kept above.
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (mDrawer != null) {
                        mDrawer.updateNV21Buffer(ByteBuffer.wrap(data), mPreviewWidth, mPreviewHeight);
                    }
                    if (mSending && mVideoSender != null) {
                        mVideoSender.previewFrame(data);
                    }
                }
            });
            mCamera.startPreview();
            // Set only after startPreview succeeds, so a failure leaves the manager not previewing
            // and able to try again.
            mPreviewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera open failed: " + e);
            releaseCamera();
            onVideoEvent(3);
        }
    }

    /**
     * Called by the drawer with its texture; when the camera was released meanwhile nothing
     * happens, and a failure is only logged.
     */
    private void previewOn(SurfaceTexture ready) {
        Camera camera = mCamera;
        if (camera != null) {
            try {
                camera.setPreviewTexture(ready);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "camera preview texture failed: " + e);
            }
        }
    }

    /**
     * Returns the first camera of the wanted facing; without one it falls back to camera 0, so a
     * device with only a back camera opens it for a front request, and -1 when there is no camera.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    public void stopPreview() {
        // The flag is cleared first; the drawer is stopped but kept for the next start.
        mPreviewing = false;
        releaseCamera();
        if (mDrawer != null) {
            mDrawer.stop();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping, so frames stop reaching the drawer and the
            // sender before the camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void destroySurfaceView() {
        // The next startPreview builds a new drawer, but only if init_view gives a surface again,
        // since the surface is dropped here too.
        if (mDrawer != null) {
            mDrawer.release();
            mDrawer = null;
        }
        mPreviewSurface = null;
    }

    // ---- sending ----

    private VideoSender videoSender() {
        // Made once; the mirror flag set earlier is replayed, and this manager becomes its event
        // listener.
        if (mVideoSender == null) {
            mVideoSender = new VideoSender();
            mVideoSender.setEventListener(this);
            mVideoSender.setFrontMirror(mFrontMirror);
        }
        return mVideoSender;
    }

    private AudioSender audioSender() {
        if (mAudioSender == null) {
            // Every audio setting stored so far is replayed into the new sender, so setters called
            // before sending still apply.
            mAudioSender = new AudioSender(VideoEngine.getInst());
            mAudioSender.setEncodeType(mAudioEncodeType);
            mAudioSender.setAudioMute(mAudioMute);
            mAudioSender.setHeadphone(mHeadphone);
            mAudioSender.setVoiceGain(mVoiceGain / 100f);
            mAudioSender.setMusicGain(mMusicGain / 100f);
            mAudioSender.setMusicTone(mMusicTone);
            mAudioSender.setEnvironment(mVoiceEnvironment);
            mAudioSender.setAECEnable(mEchoCancel);
            mAudioSender.setSendLink(mLinkMode ? 1 : 0);
            if (mAudioEffectParams != null) {
                mAudioSender.setAudioEffectParams(mAudioEffectParams);
            }
        }
        return mAudioSender;
    }

    /** Starts sending the camera and microphone to url. */
    public void startSend(String url, boolean detectFastServer) {
        // A null or empty url only logs; nothing starts and mSending is unchanged.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "startSend: the url is empty");
            return;
        }
        mSendUrl = url;
        VideoSender sender = videoSender();
        // Width and height are passed, then the same pair swapped, for example 1280, 720, 720,
        // 1280; facing goes as 1 for front and 0 for back.
        sender.setPreviewParams(mPreviewWidth, mPreviewHeight, mPreviewHeight, mPreviewWidth, ImageFormat.NV21,
                mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0, 0, false, false);
        sender.setServerUrl(url, detectFastServer);
        sender.startSend(true);
        audioSender().startSend(SAMPLE_RATE, CHANNELS, 128 * 1024);
        // Set last, so the preview callback feeds the video sender only after both senders were
        // started.
        mSending = true;
    }

    /** Records the camera and microphone into the short video file path, at the recording speed. */
    public void startRecord(String path, float speed) {
        VideoSender sender = videoSender();
        // Short video mode and speed are set before startSend, which then uses path as its target;
        // stopSend puts both back to normal.
        sender.enableShortVideoSetting(true);
        sender.setVideoSpeed(speed);
        startSend(path, false);
    }

    /** Ends the short video file that startRecord began. */
    public void stopRecord() {
        stopSend();
    }

    public boolean isSending() {
        return mSending;
    }

    public void stopSend() {
        // Does nothing unless sending, so a second call returns at once.
        if (!mSending) {
            return;
        }
        mSending = false;
        if (mVideoSender != null) {
            mVideoSender.stopSend();
            // Short video mode and speed 1 are restored so that the next startSend streams
            // normally after a recording.
            mVideoSender.enableShortVideoSetting(false);
            mVideoSender.setVideoSpeed(1f);
        }
        if (mAudioSender != null) {
            mAudioSender.stopSend();
        }
    }

    /** The new address after a switch (event 502 asks for one): sending goes on there. */
    public void setSwitchUrlMessage(String url) {
        mSwitchUrl = url;
        // The url is always stored but applied only while sending to an existing sender; an empty
        // url changes nothing else.
        if (mSending && !TextUtils.isEmpty(url) && mVideoSender != null) {
            mSendUrl = url;
            mVideoSender.setServerUrl(url, false);
        }
    }

    public void enableLinkMode(boolean echoCancel, boolean enable) {
        // Stored for a later audio sender and applied now to an existing one, with link mode given
        // as 1 or 0.
        mEchoCancel = echoCancel;
        mLinkMode = enable;
        if (mAudioSender != null) {
            mAudioSender.setAECEnable(echoCancel);
            mAudioSender.setSendLink(enable ? 1 : 0);
        }
    }

    // ---- audio ----

    public void setAudioEncodeType(int type) {
        mAudioEncodeType = type;
        if (mAudioSender != null) {
            mAudioSender.setEncodeType(type);
        }
    }

    public void setAudioMute(boolean mute) {
        mAudioMute = mute;
        if (mAudioSender != null) {
            mAudioSender.setAudioMute(mute);
        }
    }

    public void setHeadphone(boolean headphone) {
        mHeadphone = headphone;
        if (mAudioSender != null) {
            mAudioSender.setHeadphone(headphone);
        }
    }

    /** 0..100. */
    public void setVoiceGain(int gain) {
        mVoiceGain = gain;
        if (mAudioSender != null) {
            mAudioSender.setVoiceGain(gain / 100f);
        }
    }

    /** 0..100. */
    public void setMusicGain(int gain) {
        mMusicGain = gain;
        if (mAudioSender != null) {
            mAudioSender.setMusicGain(gain / 100f);
        }
    }

    public void setMusicTone(int tone) {
        mMusicTone = tone;
        if (mAudioSender != null) {
            mAudioSender.setMusicTone(tone);
        }
    }

    public void setVoiceEnvironment(int environment) {
        mVoiceEnvironment = environment;
        if (mAudioSender != null) {
            mAudioSender.setEnvironment(environment);
        }
    }

    public void setAudioEffectParams(String params) {
        mAudioEffectParams = params;
        if (mAudioSender != null) {
            mAudioSender.setAudioEffectParams(params);
        }
    }

    public int getVoicePower() {
        // 0 before any audio sender exists.
        return mAudioSender == null ? 0 : mAudioSender.getVoicePower();
    }

    /** The audio session of the microphone recorder, -1 before the audio sender records. */
    public int getAudioRecordSid() {
        if (mAudioSender == null) {
            return -1;
        }
        Object recorder = mAudioSender.getRecorderObj();
        // Only an AudioRecord yields a session id; any other recorder object, or none, gives -1.
        return recorder instanceof AudioRecord ? ((AudioRecord) recorder).getAudioSessionId() : -1;
    }

    public void playMusic(String path) {
        playMusic(path, 0);
    }

    /** Plays path from offset (ms). */
    public void playMusic(String path, long offset) {
        mMusicPath = path;
        // A new track drops an older paused position; the audio sender is created here if needed.
        mPausedMusicPos = 0;
        audioSender().playMusic(path, offset);
    }

    public void pauseMusic() {
        // Needs a known track; the position is read before stopping so that resumeMusic can
        // continue from it.
        if (mAudioSender != null && mMusicPath != null) {
            mPausedMusicPos = mAudioSender.getMusicPos();
            mAudioSender.stopMusic();
        }
    }

    /** Plays path again from where pauseMusic left it (from the start for another track). */
    public void resumeMusic(String path) {
        // Only the same path resumes at the saved position: paused at 30000 on a.mp3,
        // resumeMusic("a.mp3") plays from 30000, while resumeMusic("b.mp3") plays from 0.
        long offset = TextUtils.equals(path, mMusicPath) ? mPausedMusicPos : 0;
        mMusicPath = path;
        audioSender().playMusic(path, offset);
    }

    public void stopMusic() {
        if (mAudioSender != null) {
            mAudioSender.stopMusic();
        }
        mMusicPath = null;
        mPausedMusicPos = 0;
    }

    public long getMusicPos() {
        // Without a sender the saved pause position is returned.
        return mAudioSender == null ? mPausedMusicPos : mAudioSender.getMusicPos();
    }

    public int getMusicTime() {
        return mAudioSender == null ? 0 : mAudioSender.getMusicTime();
    }

    // ---- beauty and effects ----

    public void setBeautyAuthKey(String key) {
        mBeautyAuthKey = key;
    }

    public void setShaderPath(String path) {
        mShaderPath = path;
    }

    public void enableBeauty(boolean enable) {
        mBeautyEnabled = enable;
    }

    public void setBeautyParam(int level, float white, float smooth, float red) {
        mBeautyLevel = level;
        mBeautyWhite = white;
        mBeautySmooth = smooth;
        mBeautyRed = red;
    }

    public void setEnableSenseTime(boolean enable) {
        mSenseTimeEnabled = enable;
        // Also opens or closes the effects in the settings object that getSenseTimeHandler
        // returns.
        mEffectSettings.setEffectOpened(enable);
    }

    /** The beauty and sticker settings of the face effects. */
    public EffectControl getSenseTimeHandler() {
        return mEffectSettings;
    }

    public void enableEffect(boolean enable) {
        mEffectEnabled = enable;
    }

    public void setEffectResPath(String path) {
        mEffectResPath = path;
        // The resource path doubles as the chosen face sticker.
        mEffectSettings.selectFaceSticker(path);
    }

    public void enableFaceEffect(String path, boolean enable) {
        // Disabling clears the path, so the face sticker becomes null too.
        mFaceEffectPath = enable ? path : null;
        mEffectSettings.selectFaceSticker(mFaceEffectPath);
    }

    public void enableEyeEffect(String path, boolean enable) {
        mEyeEffectPath = enable ? path : null;
    }

    public void unInitGiftEffect() {
        // Clears every effect path and the face sticker; the hand sticker, track model path and
        // beauty values in the settings stay.
        mEffectEnabled = false;
        mEffectResPath = null;
        mFaceEffectPath = null;
        mEyeEffectPath = null;
        mEffectSettings.selectFaceSticker(null);
    }

    /** The capture filter chosen by key becomes the current one (intensity 1 until set). */
    public void addNvsEffectItem(String key) {
        // Null or empty keys are ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A key already present keeps its intensity: after setNvsEffectIntensity(0.4f) on "a",
        // adding "a" again keeps 0.4 and only makes it current.
        if (!mNvsEffects.containsKey(key)) {
            mNvsEffects.put(key, 1f);
        }
        mCurrentNvsEffect = key;
    }

    public void removeNvsEffectItem(String key) {
        mNvsEffects.remove(key);
        // Removing a key that is not current leaves the current one unchanged.
        if (TextUtils.equals(key, mCurrentNvsEffect)) {
            mCurrentNvsEffect = null;
        }
    }

    public void setNvsEffectIntensity(float intensity) {
        // With no current filter the value is dropped.
        if (mCurrentNvsEffect != null) {
            mNvsEffects.put(mCurrentNvsEffect, intensity);
        }
    }

    /** Beauty values by index and the chosen stickers, read by the renderer when it draws. */
    private static class EffectSettings extends EffectControl.EffectControlAdapter {
        /**
         * The last value given for each parameter index wins.
         */
        private final Map<Integer, Float> beautify = new LinkedHashMap<>();
        private String faceSticker;
        private String handSticker;
        private String trackModelPath;
        private boolean opened;

        @Override
        public void selectFaceSticker(String stickerPath) {
            faceSticker = stickerPath;
        }

        @Override
        public void selectHandSticker(String stickerPath) {
            handSticker = stickerPath;
        }

        @Override
        public void setBeautifyParam(int paramType, float paramValue) {
            beautify.put(paramType, paramValue);
        }

        @Override
        public void setTrackModelPath(String path) {
            trackModelPath = path;
        }

        @Override
        public void setEffectOpened(boolean open) {
            opened = open;
        }

        @Override
        public boolean isEffectEnabled() {
            return opened;
        }
    }

    // ---- screen live ----

    public void initScreenLive(MediaProjection projection, int type, String waterMarkPath, float capX, float capY,
                               float capW, float capH, String unused, Bitmap waterMark, float waterMarkX,
                               float waterMarkY, long freezeTimeout) {
        // One capturer is reused across calls; listener and freeze timeout are set again on each
        // call.
        if (mScreenCapturer == null) {
            mScreenCapturer = new ScreenCapturer();
        }
        mScreenCapturer.setEventListener(this);
        mScreenCapturer.setFreezeTimeout(freezeTimeout);
        // The capture size is the view size from init_view or setNewScWH, so one of those has to
        // come first.
        mScreenCapturer.initScreenCapturer(projection, mViewWidth, mViewHeight, waterMarkPath, waterMark, waterMarkX,
                waterMarkY, capX, capY, capW, capH);
    }

    public void setShowScreenLiveWaterMark(boolean show) {
        // Stored, and applied at once only when a capturer exists.
        mScreenWaterMark = show;
        if (mScreenCapturer != null) {
            mScreenCapturer.setShowWaterMark(show);
        }
    }

    /** Sends the captured screen to url (a stream address or a file path). */
    public void startSendScreenLive(String url, boolean useHardSurface, boolean detectFastServer) {
        // Needs initScreenLive first; without it nothing starts and no event is raised.
        if (mScreenCapturer == null) {
            return;
        }
        VideoSender sender = videoSender();
        sender.setServerUrl(url, detectFastServer);
        mScreenCapturer.setUseHardSurface(useHardSurface);
        // The capturer gets the sender before capture starts, and capture starts before the
        // senders send.
        mScreenCapturer.setVideoSender(sender);
        mScreenCapturer.startCapture();
        sender.startSend(true);
        audioSender().startSend(SAMPLE_RATE, CHANNELS, 128 * 1024);
        mSending = true;
    }

    public void stopSendScreenLive() {
        if (mScreenCapturer != null) {
            // The capturer is kept for a later start; stopSend then stops both senders.
            mScreenCapturer.stopCapture();
        }
        stopSend();
    }

    // ---- media files ----

    /** Puts the video track of videoPath and the audio track of audioPath into one MP4 file. */
    public boolean synthetizeAudioVideoFile(String videoPath, String audioPath, String outputPath) {
        // Both extractors are released in the finally block on every path.
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            int videoTrack = selectTrack(video, "video/");
            int audioTrack = selectTrack(audio, "audio/");
            // False when either file lacks the wanted track; no muxer is made then.
            if (videoTrack < 0 || audioTrack < 0) {
                return false;
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outVideo = muxer.addTrack(video.getTrackFormat(videoTrack));
            int outAudio = muxer.addTrack(audio.getTrackFormat(audioTrack));
            // MediaMuxer needs every track added before start.
            muxer.start();
            // The whole video is written, then the whole audio; with fromUs 0 each sample keeps
            // its own timestamp.
            copySamples(video, muxer, outVideo, 0, Long.MAX_VALUE);
            copySamples(audio, muxer, outAudio, 0, Long.MAX_VALUE);
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "synthetize failed: " + e);
            return false;
        } finally {
            video.release();
            audio.release();
            // A failure while releasing the muxer is ignored so that the result above is still
            // returned.
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * Cuts durationMs from positionMs of a live record into the short video clipName (the clip
     * screen): every track of the record is copied. The record is read from outputFile, where the
     * clip screen downloaded it, or from recordUrl when that file is not there; false when the
     * record can't be read or has no track.
     */
    public boolean interceptVod(String recordUrl, String outputFile, int positionMs, int durationMs, String clipName) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            // A local file wins: a downloaded outputFile is read even when recordUrl is set, while
            // a null or missing outputFile falls back to recordUrl.
            File local = outputFile == null ? null : new File(outputFile);
            extractor.setDataSource(local != null && local.isFile() ? outputFile : recordUrl);
            int trackCount = extractor.getTrackCount();
            if (trackCount <= 0) {
                return false;
            }
            File out = new File(clipName);
            if (out.getParentFile() != null) {
                // Parent folders of the clip are created first, since the muxer writes to clipName
                // directly.
                out.getParentFile().mkdirs();
            }
            muxer = new MediaMuxer(clipName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outTracks = new int[trackCount];
            // Every track is selected and added in order, so outTracks maps each input track index
            // to its output track.
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                outTracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
            }
            muxer.start();
            // Times are in microseconds: positionMs 5000 and durationMs 3000 give start 5000000
            // and end 8000000.
            long start = positionMs * 1000L;
            long end = start + durationMs * 1000L;
            // The seek lands on the previous sync sample and start moves back to its time, so a
            // key frame at 4800000 makes start 4800000 and the first written sample time 0; with
            // no sample left, getSampleTime is -1 and start becomes 0.
            extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            start = Math.min(start, Math.max(0, extractor.getSampleTime()));
            ByteBuffer buffer = ByteBuffer.allocate(512 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // Stops at the end of the data or at the first sample past end; samples before
                // start are skipped.
                if (size < 0 || time > end) {
                    break;
                }
                if (time >= start) {
                    // Timestamps are shifted by start so that the clip begins at 0.
                    info.set(0, size, time - start, extractor.getSampleFlags());
                    muxer.writeSampleData(outTracks[extractor.getSampleTrackIndex()], buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "interceptVod failed: " + e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /** Writes the first frame of the video as a JPEG to outputPath; false when there is no frame. */
    public boolean obtainVideoFirstFrame(String videoPath, String outputPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Time 0 with the closest sync option gives the key frame nearest the start.
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                // JPEG at quality 90; the result of compress is returned and the stream is closed
                // either way.
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "first frame failed: " + e);
            return false;
        } finally {
            // Release errors are ignored so that they cannot change the returned result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Selects the first track whose MIME starts with the prefix, such as "video/avc" for "video/";
     * -1 leaves no track selected.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies from the extractor's current place until the end or past toUs, skipping samples
     * before fromUs and shifting times by it; each sample is read into one 512 KiB buffer.
     */
    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long fromUs, long toUs) {
        ByteBuffer buffer = ByteBuffer.allocate(512 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            if (size < 0 || time > toUs) {
                break;
            }
            if (time >= fromUs) {
                info.set(0, size, time - fromUs, extractor.getSampleFlags());
                muxer.writeSampleData(track, buffer, info);
            }
            extractor.advance();
        }
    }

    // ---- release ----

    /** Stops sending, music and the preview; the manager can start again. */
    public void release() {
        // Sending stops first, so the preview callback stops feeding the sender before the camera
        // is closed.
        stopSend();
        stopMusic();
        stopPreview();
        if (mScreenCapturer != null) {
            mScreenCapturer.stopCapture();
        }
    }

    /** release(), then frees the senders, the drawer and the screen capturer for good. */
    public void finalRelease() {
        release();
        // The senders are freed and set to null, so a later send makes new ones from the stored
        // settings.
        if (mVideoSender != null) {
            mVideoSender.release();
            mVideoSender = null;
        }
        if (mAudioSender != null) {
            mAudioSender.release();
            mAudioSender = null;
        }
        destroySurfaceView();
        mScreenCapturer = null;
        // The listener is dropped, so later events are not relayed.
        mEventListener = null;
    }
}
