// Stand-in for the Zego live-room SDK's ZegoLiveRoom (com.zego.*), which no registry serves: only
// the members the project calls. There is no Zego server: the room is this process. initSDK,
// loginRoom, startPublishing and startPlayingStream answer through the callbacks the caller set,
// at once: the room holds the streams published by this instance, so a login lists them and a
// stream plays only if it was published here; any other stream answers a play failure.
package com.zego.zegoliveroom;

import android.app.Application;

import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {
    /** Play failed: the stream is not in the room. */
    public static final int PLAY_STREAM_NOT_EXIST = 6000101;

    public interface SDKContext {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();
    }

    private static SDKContext sContext;
    private static boolean sTestEnv;
    private static String sUserId;
    private static String sUserName;
    private static ZegoVideoFilterFactory sFilterFactory;
    /**
     * Static, so every instance and every room id share one set of published streams; the real SDK
     * keeps streams per room on its server, so there a login lists only that room's streams, while
     * here a login to any room lists streams published under any other room id.
     */
    private static final Set<String> sPublished = new LinkedHashSet<>();

    private boolean mInited;
    private String mRoomId;
    private String mPublishing;
    private final Map<String, Object> mPlaying = new HashMap<>();
    private final Map<String, Integer> mPlayVolume = new HashMap<>();
    private IZegoLivePublisherCallback mPublisherCallback;
    private IZegoLivePlayerCallback mPlayerCallback;
    private IZegoRoomCallback mRoomCallback;
    private IZegoAudioPrepCallback2 mAudioPrepCallback;
    private ZegoAvConfig mAvConfig;
    private boolean mMicEnabled = true;
    private boolean mCameraEnabled = true;

    public static int setSDKContext(SDKContext context) {
        sContext = context;
        return 0;
    }

    public static void setTestEnv(boolean testEnv) {
        sTestEnv = testEnv;
    }

    public static void setBusinessType(int type) {
    }

    public static void setAudioDeviceMode(int mode) {
    }

    public static void setConfig(String config) {
    }

    public static boolean setUser(String userId, String userName) {
        sUserId = userId;
        sUserName = userName;
        return true;
    }

    public static void setVideoFilterFactory(ZegoVideoFilterFactory factory) {
        sFilterFactory = factory;
    }

    public static void setVideoCaptureFactory(Object factory) {
    }

    public static void enableExternalRender(boolean enable) {
    }

    public boolean initSDK(long appId, byte[] appSign, IZegoInitSDKCompletionCallback callback) {
        mInited = true;
        if (callback != null) {
            callback.onInitSDK(0);
        }
        return true;
    }

    public boolean unInitSDK() {
        mInited = false;
        logoutRoom();
        return true;
    }

    public boolean loginRoom(String roomId, String roomName, int role, IZegoLoginCompletionCallback callback) {
        if (!mInited) {
            return false;
        }
        mRoomId = roomId;
        List<ZegoStreamInfo> streams = new ArrayList<>();
        synchronized (sPublished) {
            for (String id : sPublished) {
                ZegoStreamInfo info = new ZegoStreamInfo();
                info.streamID = id;
                // Each listed stream carries the current setUser values, not those of whoever
                // published it, whereas the real SDK reports the user who published the stream.
                info.userID = sUserId == null ? "" : sUserId;
                info.userName = sUserName == null ? "" : sUserName;
                streams.add(info);
            }
        }
        if (callback != null) {
            callback.onLoginCompletion(0, streams.toArray(new ZegoStreamInfo[0]));
        }
        return true;
    }

    public boolean logoutRoom() {
        stopPublishing();
        mPlaying.clear();
        mRoomId = null;
        return true;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        mPublisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        mRoomCallback = callback;
    }

    public void setZegoAudioPrepCallback2(IZegoAudioPrepCallback2 callback) {
        mAudioPrepCallback = callback;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        mAvConfig = config;
        return true;
    }

    public boolean setAudioBitrate(int bitrate) {
        return true;
    }

    public void setAudioChannelCount(int count) {
    }

    public void setLatencyMode(int mode) {
    }

    public void enableAEC(boolean enable) {
    }

    public void enableTrafficControl(int properties, boolean enable) {
    }

    public boolean enableMic(boolean enable) {
        mMicEnabled = enable;
        return true;
    }

    public boolean enableCamera(boolean enable) {
        mCameraEnabled = enable;
        return true;
    }

    public boolean enablePreviewMirror(boolean enable) {
        return true;
    }

    public boolean setPreviewView(Object view) {
        return true;
    }

    public boolean stopPreview() {
        return true;
    }

    public boolean startPublishing(String streamId, String title, int flag) {
        if (mRoomId == null) {
            return false;
        }
        mPublishing = streamId;
        synchronized (sPublished) {
            sPublished.add(streamId);
        }
        if (mPublisherCallback != null) {
            mPublisherCallback.onPublishStateUpdate(0, streamId, new HashMap<String, Object>());
        }
        return true;
    }

    public boolean stopPublishing() {
        if (mPublishing != null) {
            synchronized (sPublished) {
                sPublished.remove(mPublishing);
            }
            mPublishing = null;
        }
        return true;
    }

    public boolean startPlayingStream(String streamId, Object view) {
        if (mRoomId == null) {
            return false;
        }
        boolean exists;
        synchronized (sPublished) {
            exists = sPublished.contains(streamId);
        }
        if (exists) {
            mPlaying.put(streamId, view);
        }
        if (mPlayerCallback != null) {
            mPlayerCallback.onPlayStateUpdate(exists ? 0 : PLAY_STREAM_NOT_EXIST, streamId);
        }
        return true;
    }

    public boolean stopPlayingStream(String streamId) {
        mPlaying.remove(streamId);
        return true;
    }

    public boolean isPlaying(String streamId) {
        return mPlaying.containsKey(streamId);
    }

    public boolean setPlayVolume(int volume, String streamId) {
        mPlayVolume.put(streamId, volume);
        return true;
    }

    /** No audio is captured or played here. */
    public float getSoundLevelOfStream(String streamId) {
        return 0f;
    }

    public float getCaptureSoundLevel() {
        return 0f;
    }

    public boolean mixStream(ZegoCompleteMixStreamInfo info, int seq) {
        // This only checks for a non-null info and never calls back; the real SDK sends the mix
        // request to its server and reports the outcome later through a mix-stream callback.
        return info != null;
    }
}
