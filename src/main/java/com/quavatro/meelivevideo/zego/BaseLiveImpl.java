/*
 * Keeps the state and the common paths that the link engines share. Listeners registered per
 * played stream and for the publisher go into one de-duplicated list, mEventList, under
 * mEventLock. Streams that arrive in or leave the room go through handleStreamAdded and
 * handleStreamDeleted, which start or stop playback and, for the room owner, keep the mix list and
 * send a new mix request. A lost session goes through doReConnect on the main thread, and release
 * undoes all of this and clears isInitSDK.
 */
package com.quavatro.meelivevideo.zego;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;
import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the link engines share: the live room, the session state (room, role, streams, login
 * step), the views and listeners of the played streams, the quality reporters and the settings
 * that initSDK applies. Subclasses do the login, play and publish.
 */
abstract class BaseLiveImpl implements IZegoSaber {
    protected static final long APP_ID = 0L;
    protected static final byte[] APP_KEY = new byte[0];
    protected static final long APP_ID2 = 0L;
    protected static final byte[] APP_KEY2 = new byte[0];
    /**
     * The pause doReConnect takes before joining the room again.
     */
    private static final long RECONNECT_DELAY_MS = 3000;

    protected ZegoLiveRoom mZegoLiveRoom = new ZegoLiveRoom();
    protected ZegoAvConfig mZegoAvConfig;
    protected VideoFilterFactoryDemo mFilterFactory;
    protected AudioEffect effect;
    /**
     * Bound to the main looper, so the delayed reconnect runs on the main thread, and release can
     * cancel it with removeCallbacksAndMessages.
     */
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected final Object mLock = new Object();
    /**
     * Guards the listener map, mEventList and mPublisherEventListener in the register methods and
     * in release.
     */
    protected final Object mEventLock = new Object();

    protected long mAppId = APP_ID;
    protected byte[] mAppKey = APP_KEY;
    protected int mAppEnvID;
    protected boolean isTestEnv;
    protected boolean isInitSDK;
    protected String mUserIdentify;
    protected String mPublishTitle = "";
    protected int mPublishFlag;

    protected String mRoomID = "";
    protected int mRole;
    protected boolean isRoomOwner;
    protected boolean isLoginRoom;
    protected boolean preLoginRoom;
    /**
     * doReConnect logs in again only while this is 0, and logoutRoom sets it back to 0.
     */
    protected int mLoginStep;
    protected boolean mIsDisconnect;
    protected boolean mIsLongTimeRoom;

    protected String mPublishStreamID;
    protected String mPlayStreamId;
    protected String curPublishID;
    protected String pengdingPublishID;
    protected boolean mIsPublishing;
    protected boolean isPublishMute;
    protected Surface mPubView;
    protected boolean isStreamOpen;
    protected boolean isFastPull;
    /**
     * Stays -1 until setVolume is called before a stream opens.
     */
    protected int volBeforeOpen = -1;
    protected float mAlScale = 1f;

    protected String mOriginUrl = "";
    protected String mForwardUrl = "";
    protected ZegoCompleteMixStreamInfo info;
    protected int mixSeq;
    protected final List<String> mMixStreams = new ArrayList<>();

    protected int mVWidth;
    protected int mVHeight;
    protected int mVBitrate;
    protected int mVFPS;
    protected int mAACType;
    protected int mAACBitrate;
    protected boolean mUseRateControl;
    protected boolean mUseHardwareEncode;
    protected boolean mUseHardwareDecode;
    protected int mCurFPS;
    protected int curPublishRtt;

    protected final ArrayList<String> mOldSavedStreamList = new ArrayList<>();
    /**
     * Maps a stream id to whether it is playing; a missing id reads as not playing.
     */
    protected final HashMap<String, Boolean> mPlayMap = new HashMap<>();
    /**
     * Keyed by slot, not by stream id.
     */
    protected final HashMap<String, Surface> mPlayViews = new HashMap<>();
    protected final HashMap<String, VideoEvent.EventListener> mPlayerEventListener = new HashMap<>();
    /**
     * Holds every registered listener, each once; being copy-on-write, it can be walked while
     * listeners are added or removed.
     */
    protected final List<VideoEvent.EventListener> mEventList = new CopyOnWriteArrayList<>();
    protected VideoEvent.EventListener mPublisherEventListener;
    protected QualityAssurancePoly mQAPSender;
    /**
     * One reporter per played stream, created by addPlayStreamReporter.
     */
    protected final HashMap<String, ReportHolder> mQAPRecivers = new HashMap<>();

    /** The quality reporter of one played stream, and whether it is in a degraded spell. */
    protected static class ReportHolder {
        private final QualityAssurancePoly reporter;
        private boolean quality;

        ReportHolder(QualityAssurancePoly reporter) {
            this.reporter = reporter;
        }

        public QualityAssurancePoly getReporter() {
            return reporter;
        }

        public boolean isQuality() {
            return quality;
        }

        public void setQuality(boolean quality) {
            this.quality = quality;
        }
    }

    @Override
    public void setSDKInfo(long appId, byte[] signKey) {
        // Also registered in ZegoAppHelper, so requestSignKey for this app id returns the same
        // key.
        mAppId = appId;
        mAppKey = signKey;
        ZegoAppHelper.registerSignKey(appId, signKey);
    }

    @Override
    public void setTestEnv(boolean testEnv) {
        isTestEnv = testEnv;
    }

    @Override
    public void setOriginUrl(String url) {
        // A null url becomes "", and the forward url is reset to the origin each time.
        mOriginUrl = url == null ? "" : url;
        mForwardUrl = mOriginUrl;
    }

    @Override
    public void setAlScale(float scale) {
        mAlScale = scale;
    }

    @Override
    public void setIsFastPull(boolean fastPull) {
        isFastPull = fastPull;
    }

    @Override
    public void setPlayerEventCallback(VideoEvent.EventListener listener, String streamId) {
        synchronized (mEventLock) {
            // A null listener unregisters the stream's listener from both the map and the list;
            // when no listener was set, removing null changes nothing.
            if (listener == null) {
                VideoEvent.EventListener old = mPlayerEventListener.remove(streamId);
                mEventList.remove(old);
                return;
            }
            mPlayerEventListener.put(streamId, listener);
            // The list keeps one entry per listener, even when that listener serves several
            // streams.
            if (!mEventList.contains(listener)) {
                mEventList.add(listener);
            }
        }
    }

    public void setPublisherEventCallback(VideoEvent.EventListener listener) {
        synchronized (mEventLock) {
            VideoEvent.EventListener old = mPublisherEventListener;
            // The old listener leaves the list only if no played stream still uses it, so a
            // listener shared with a player keeps getting its events.
            if (old != null && old != listener && !mPlayerEventListener.containsValue(old)) {
                mEventList.remove(old);
            }
            mPublisherEventListener = listener;
            if (listener != null && !mEventList.contains(listener)) {
                mEventList.add(listener);
            }
        }
    }

    /** The view for the streams whose id names this slot ("s-<slot>-<room>"). */
    @Override
    public void setPlayViewFor(Surface surface, String slot, String streamId) {
        mPlayViews.put(slot, surface);
    }

    public void setPublishView(Surface surface) {
        mPubView = surface;
    }

    public void setPublishMute(boolean mute) {
        isPublishMute = mute;
        if (mFilterFactory != null) {
            mFilterFactory.setAudioMute(mute);
        }
    }

    @Override
    public String getUID() {
        return mUserIdentify;
    }

    protected String getUUID() {
        return UUID.randomUUID().toString();
    }

    @Override
    public boolean isPlayingStream(String streamId) {
        Boolean playing = mPlayMap.get(streamId);
        return playing != null && playing;
    }

    @Override
    public int getSoundLevelOfStream(String streamId) {
        // The cast drops any fraction of the level; without a room object the answer is 0.
        return mZegoLiveRoom == null ? 0 : (int) mZegoLiveRoom.getSoundLevelOfStream(streamId);
    }

    /** Before a stream has opened, the volume is kept and applied when it opens. */
    @Override
    public void setVolume(String streamId, int volume) {
        if (!isStreamOpen) {
            // Only the last such volume is kept, and the stream id is not stored with it.
            volBeforeOpen = volume;
            return;
        }
        if (mZegoLiveRoom != null) {
            mZegoLiveRoom.setPlayVolume(volume, streamId);
        }
    }

    public void setUseRateControl(boolean use) {
        mUseRateControl = use;
    }

    public void setUseHardwareEncode(boolean use) {
        mUseHardwareEncode = use;
    }

    public void setUseHardwareDecode(boolean use) {
        mUseHardwareDecode = use;
    }

    public void setVideoParams(int width, int height, int bitrate, int fps) {
        mVWidth = width;
        mVHeight = height;
        mVBitrate = bitrate;
        mVFPS = fps;
    }

    public void setAudioParams(int aacType, int aacBitrate) {
        mAACType = aacType;
        mAACBitrate = aacBitrate;
    }

    protected void addPlayStreamReporter(String streamId) {
        // Empty ids and streams that already have a reporter are skipped, so each stream has at
        // most one reporter.
        if (TextUtils.isEmpty(streamId) || mQAPRecivers.containsKey(streamId)) {
            return;
        }
        QualityAssurancePoly reporter = new QualityAssurancePoly();
        reporter.changeLogType(512);
        reporter.setCustomStreamId(streamId, mUserIdentify);
        // push is false, so these records never become the last push info; the stream id goes in
        // as the real url.
        reporter.setStreamURL(false, mOriginUrl, streamId, "", isFastPull);
        mQAPRecivers.put(streamId, new ReportHolder(reporter));
    }

    /** An anchor's mix takes in each stream that joins the room. */
    protected void addMixStream(String streamId) {
        if (!TextUtils.isEmpty(streamId) && !mMixStreams.contains(streamId)) {
            mMixStreams.add(streamId);
        }
    }

    protected void handleStreamAdded(ZegoStreamInfo[] streams, String roomId) {
        for (ZegoStreamInfo stream : streams) {
            // Null entries are skipped, and so is the engine's own published stream, so the engine
            // never plays itself.
            if (stream == null || TextUtils.equals(stream.streamID, curPublishID)) {
                continue;
            }
            startPlay(stream.streamID);
            if (isRoomOwner) {
                addMixStream(stream.streamID);
            }
        }
        // Sends one mix request per batch, and only for the room owner when mix info is set and at
        // least one stream is listed; mixSeq advances with each request.
        if (isRoomOwner && info != null && !mMixStreams.isEmpty()) {
            mZegoLiveRoom.mixStream(info, mixSeq++);
        }
    }

    protected void handleStreamDeleted(ZegoStreamInfo[] streams, String roomId) {
        for (ZegoStreamInfo stream : streams) {
            if (stream == null) {
                continue;
            }
            stopPlay(stream.streamID);
            // Removing a stream from the mix list sends no new mix request here; the list is sent
            // again only on the next stream arrival.
            mMixStreams.remove(stream.streamID);
        }
    }

    /** After a lost connection or a failed login, the same room is joined again a moment later. */
    protected void doReConnect() {
        // There is no reconnect without an initialized engine and a room to go back to.
        if (!isInitSDK || TextUtils.isEmpty(mRoomID)) {
            return;
        }
        mIsDisconnect = true;
        // Room and role are taken now. The delayed task gives up unless, 3000 ms later, the engine
        // is still initialized, not logged in, not in a login step and still set to the same room;
        // for example, a room changed in between fails the room check.
        final String roomId = mRoomID;
        final int role = mRole;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInitSDK && !isLoginRoom && mLoginStep == 0 && TextUtils.equals(roomId, mRoomID)) {
                    ZegoLog.i("Reconnect to room: " + roomId);
                    // Role 2 rejoins with the stream it plays, and any other role with the stream
                    // it publishes.
                    doRealLogin(roomId, role == 2 ? mPlayStreamId : mPublishStreamID, role);
                }
            }
        }, RECONNECT_DELAY_MS);
    }

    @Override
    public void logoutRoom() {
        if (mZegoLiveRoom != null) {
            mZegoLiveRoom.logoutRoom();
        }
        // mRoomID and mRole are kept; the mix list and the mix info are cleared, so a later room
        // starts without them.
        isLoginRoom = false;
        preLoginRoom = false;
        mLoginStep = 0;
        mIsDisconnect = false;
        mIsLongTimeRoom = false;
        mMixStreams.clear();
        info = null;
    }

    @Override
    public void release() {
        // Streams are stopped before the room is left; after that, pending posts such as a
        // scheduled reconnect are dropped.
        stopLinkPlay();
        stopPublish();
        logoutRoom();
        mMainHandler.removeCallbacksAndMessages(null);
        synchronized (mEventLock) {
            mPlayerEventListener.clear();
            mEventList.clear();
            mPublisherEventListener = null;
        }
        for (Map.Entry<String, ReportHolder> entry : mQAPRecivers.entrySet()) {
            entry.getValue().getReporter()._release();
        }
        mQAPRecivers.clear();
        mPlayViews.clear();
        mPlayMap.clear();
        // With this false, a reconnect that still ran would do nothing, and doReConnect schedules
        // none.
        isInitSDK = false;
    }
}
