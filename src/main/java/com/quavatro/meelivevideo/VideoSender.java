/*
 * Java side of a native video sender. The static initializer loads the libraries and calls
 * native_init, each instance registers itself with native code through a WeakReference, and most
 * of the work happens in native methods. Preview frames are copied into a direct ByteBuffer sized
 * by setPreviewParams, then the native previewFrame is called. Native events come back through
 * postEventFromNative, are queued on the VideoEvent handler, and reach the registered listener
 * through onVideoEvent. Frames are ignored until setPreviewParams has run and again after release.
 */
package com.quavatro.meelivevideo;

import com.quavatro.meelivevideo.quality.QualityAssurance;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoSender implements VideoEvent.EventListener {

    static {
        VideoEngine.loadLibraries();
        native_init();
    }

    /**
     * 0 means Java copies each frame into mByteBuffer; any other value leaves the buffer unfilled
     * by Java.
     */
    private int mCapLevel = 0;
    private static String TAG = "VideoSender-java";

    private int mNativeContext;
    private VideoEvent.EventHandler mEventHandler;
    private VideoEvent.EventListener mEventListener;
    private ByteBuffer mByteBuffer;

    public VideoSender() {
        mEventHandler = VideoEvent.EventHandler.getEventHandler(this);

        // A weak reference keeps native code from holding this object alive, so it can still be
        // collected and finalized.
        native_setup(new WeakReference<VideoSender>(this));

        QualityAssurance.changeLogType(0x100);

    }

    public native static void beginQualityAssurance();

    public native static void submitQualityInfo(boolean saveMode);

    public native void _setPreviewParams(int in_width, int in_height, int out_width, int out_height, int format, int front, int capLevel, boolean bTrace, boolean videoCapOnly);

    public native void enableShortVideoSetting(boolean enable);

    public native void resetVideoCodec(int peerUserID, int codec);

    public native boolean isSending();

    public native void setVideoSpeed(float speed);

    public native void setFrontMirror(boolean enable);

    public native int setKronosInfo(String ip, int port, long curtime, long uptime_start, int invalid);

    public native void setBitrate(int minBitrate, int maxBitrate);

    public native void setFrameRate(int frameRate, int useLocalParam);

    public native void setFlip(boolean flip);

    public native void startSend(boolean senderAudio);

    public native void stopSend();

    public native void setServerUrl(String server_url, boolean retry);

    public native void setLinkType(int type);

    public native void setOptInfo(String op_type, String info, boolean enable);

    public native void senderH264Data(int index, int length);

    public native void setBweControlParm(int incFrame, int decFrame, int reserved);

    public native int getNetWorkChangeValue();

    public native void setInitBandWitdh(int minCurBandwidth, int maxCurBandwidth, int curBandwidth, int useLocalParam);

    public native void setNativeAudioCtx(int context);

    public native int postEventAI(int trackId, String aiInfoJson, int infoIndex, long readPos);

    public native int sendSeiExtMsg(String sendBuffer, String studioId, boolean requestParam);

    public native Object getHWEncoder();

    public native void setNetworkClass(int netType);

    public void sendEvent(int what) {
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(what);
        }
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * weakThiz is the WeakReference handed over in native_setup. An event for a sender that has
     * already been collected is dropped silently.
     */
    private static void postEventFromNative(Object weakThiz, int what) {
        VideoSender sender = (VideoSender) ((WeakReference) weakThiz).get();

        if (sender == null) {
            return;
        }

        if (sender.mEventHandler != null) {
            sender.mEventHandler.sendEmptyMessage(what);
        }
    }

    /**
     * rewind puts the position back to 0, so each frame overwrites the last one from the start. A
     * frame longer than the buffer's capacity makes put throw. With a nonzero capLevel nothing is
     * copied, but the native previewFrame is still called.
     */
    public void previewFrame(byte[] srcbytes) {
        if (mByteBuffer != null) {
            mByteBuffer.rewind();
            if (mCapLevel == 0) {
                mByteBuffer.put(srcbytes, 0, srcbytes.length);
            }
            previewFrame();
        }
    }

    /**
     * Pending handler messages are cleared first, so events already queued do not reach the
     * listener after native teardown. Clearing mByteBuffer then turns later previewFrame calls
     * into no-ops.
     */
    public void release() {
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }
        _release();
        mByteBuffer = null;
    }

    public void setPreviewParams(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                 int format, int front, int capLevel, boolean bTrace, boolean videoCapOnly) {
        mCapLevel = capLevel;
        if (mCapLevel == 0) {
            // Room for a 12-bit-per-pixel 4:2:0 frame: 1280×720 gives 1280*720*3/2 = 1,382,400
            // bytes.
            mByteBuffer = ByteBuffer.allocateDirect(srcWidth * srcHeight * 3 / 2);
        } else {
            // Four bytes per pixel: 1280×720 gives 3,686,400 bytes.
            mByteBuffer = ByteBuffer.allocateDirect(srcWidth * srcHeight * 4);
        }
        _setPreviewParams(srcWidth, srcHeight, dstWidth, dstHeight, format, front, mCapLevel, bTrace, videoCapOnly);
    }

    private native static void native_init();

    private native void native_setup(Object VideoSender_this);

    /**
     * The native context is finalized after the superclass finalize has run.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    private native void native_finalize();

    private native void previewFrame();

    private native void _release();

    /**
     * Events arriving with no listener set are discarded.
     */
    @Override
    public void onVideoEvent(int what) {
        if (mEventListener != null) {
            mEventListener.onVideoEvent(what);
        }
    }

    static public native void NV21_YUV420P(byte[] dstByteArray, byte[] srcByteArray, int width, int height);

    static public native void YV12_YUV420P(byte[] dstByteArray, byte[] srcByteArray, int width, int height);
}
