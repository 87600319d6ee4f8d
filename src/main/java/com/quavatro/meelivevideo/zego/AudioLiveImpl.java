/*
 * Runs a live room on the Zego LiveRoom SDK: initSDK configures and starts the SDK, doRealLogin
 * joins a room, and the login callback then publishes (role 1) or plays (role 2) streams. Play
 * requests made before the SDK is ready wait in mPendingList and are replayed from onInitSDK. A
 * publish requested before login waits in pengdingPublishID and is started from the login
 * callback. The publisher, player and room listeners registered at login restart failed streams,
 * feed quality reporters and post numeric events to listeners through mMainHandler. Flags such as
 * isInitSDK, isLoginRoom and mIsPublishing come from BaseLiveImpl and are read and written by both
 * the public calls and these callbacks.
 */
package com.quavatro.meelivevideo.zego;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.zego.zegoavkit2.error.ZegoError;
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoAudioFrame;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

class AudioLiveImpl extends BaseLiveImpl {

    /**
     * Stream ids passed to startPlay while the SDK was not initialised or no login had been
     * attempted; onInitSDK drains them.
     */
    private ArrayList<String> mPendingList = new ArrayList<String>();
    /**
     * Maps each stream id to the wall-clock millis when startPlay last started it, so
     * onPlayStateUpdate can log how long the play took to report a state.
     */
    private HashMap<String, Long> time11 = new HashMap<>();

    @Override
    public void initSDK(final Context context, int appenvid) {
        // A second call returns at once, so the SDK is configured at most once until isInitSDK is
        // cleared by a failure path below.
        if (isInitSDK) {
            ZegoLog.w("The zego sdk has been inited!");
            return;
        }
        ZegoLog.i("Initialize zego sdk");
        ZegoLiveRoom.setAudioDeviceMode(2);
        // The current uid, when present, becomes the title passed to startPublishing.
        if (SDKToolkit.mCurUid != null) {
            mPublishTitle = SDKToolkit.mCurUid;
        }
        if (mFilterFactory == null) {
            mFilterFactory = new VideoFilterFactoryDemo();
            mFilterFactory.setZegoLiveRoom(mZegoLiveRoom);
            mFilterFactory.setAudioMute(isPublishMute);
        }
        ZegoLiveRoom.setVideoFilterFactory(mFilterFactory);
        // Only 1 and 2 select credentials; any other value leaves mAppId and mAppKey as they were
        // but is still stored in mAppEnvID.
        if (appenvid == 1) {
            mAppId = APP_ID;
            mAppKey = APP_KEY;
        } else if (appenvid == 2) {
            mAppId = APP_ID2;
            mAppKey = APP_KEY2;
        }
        mAppEnvID = appenvid;
        // Both branches set business type 0 and differ only in the test-environment flag.
        if (isTestEnv) {
            ZegoLiveRoom.setTestEnv(true);
            ZegoLiveRoom.setBusinessType(0);
        } else {
            ZegoLiveRoom.setBusinessType(0);
            ZegoLiveRoom.setTestEnv(false);
        }
        int errorcode = ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContext() {
            @Nullable
            @Override
            public String getSoFullPath() {
                return null;
            }

            @Nullable
            @Override
            public String getLogPath() {
                String logPath;
                // Logs go to an "acmesdk" folder under the app's external files dir when storage
                // is mounted and that dir exists, otherwise under the internal files dir.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File externalFilesDir = context.getExternalFilesDir(null);
                    if (externalFilesDir != null) {
                        logPath = externalFilesDir.getAbsolutePath() + File.separator + "acmesdk";
                    } else {
                        logPath = context.getFilesDir().getAbsolutePath() + File.separator + "acmesdk";
                    }
                } else {
                    logPath = context.getFilesDir().getAbsolutePath() + File.separator + "acmesdk";
                }
                return logPath;
            }

            @NonNull
            @Override
            public Application getAppContext() {
                // The context must be an Activity or an Application; any other Context type fails
                // the cast with ClassCastException.
                return context instanceof Activity ? ((Activity) context).getApplication() : (Application) context;
            }
        });

        // A positive return from setSDKContext counts as failure and nothing else is configured;
        // zero or a negative value continues.
        if (errorcode > 0) {
            isInitSDK = false;
        } else {
            ZegoLog.i("Zego SDK init ok!");
            ZegoLiveRoom.setUser(mUserIdentify, mUserIdentify);
            ZegoLog.i("UserID: " + mUserIdentify);
            if (mAppEnvID == 1) {
                mZegoAvConfig = new ZegoAvConfig(3);
                mZegoLiveRoom.setAVConfig(mZegoAvConfig);
            } else if (mAppEnvID == 2) {
                mZegoAvConfig = new ZegoAvConfig(3);
                // Custom video settings are used only when all four pass: width and height above
                // 0, bitrate above 100 and fps above 9. For example, bitrate 100 fails and the
                // 144x192, 200, 15 fps defaults apply.
                if (mVWidth > 0 && mVHeight > 0 && mVBitrate > 100 && mVFPS > 9) {
                    mZegoAvConfig.setVideoBitrate(mVBitrate);
                    mZegoAvConfig.setVideoCaptureResolution(mVWidth, mVHeight);
                    mZegoAvConfig.setVideoEncodeResolution(mVWidth, mVHeight);
                    mZegoAvConfig.setVideoFPS(mVFPS);
                } else {
                    // The defaults are also written back to the fields, so later readers such as
                    // startPublish's quality reporter see the values in use.
                    mVFPS = 15;
                    mVBitrate = 200;
                    mVWidth = 144;
                    mVHeight = 192;
                    mZegoAvConfig.setVideoBitrate(200);
                    mZegoAvConfig.setVideoCaptureResolution(144, 192);
                    mZegoAvConfig.setVideoEncodeResolution(144, 192);
                    mZegoAvConfig.setVideoFPS(15);
                }
                mZegoLiveRoom.setAVConfig(mZegoAvConfig);
            }
            if (mAACType != 1 && mAACType != 2) {
                mZegoLiveRoom.setLatencyMode(2);
            }
            if (mAACBitrate > 0) {
                mZegoLiveRoom.setAudioBitrate(mAACBitrate);
            } else {
                // Default audio bitrate is 128 * 1024 = 131072 when no positive mAACBitrate was
                // set.
                mZegoLiveRoom.setAudioBitrate(128 * 1024);
            }
            mZegoLiveRoom.setAudioChannelCount(2);
            //zego 硬件编解码
            setUseHardwareEncode(mUseHardwareEncode);
            setUseHardwareDecode(mUseHardwareDecode);
            setUseRateControl(mUseRateControl);
            mZegoLiveRoom.enableAEC(true);
            // Set before the asynchronous initSDK so that the login triggered from onInitSDK
            // passes doRealLogin's isInitSDK check; it is cleared again if initSDK returns false
            // or the callback reports an error.
            isInitSDK = true;
            boolean ret = mZegoLiveRoom.initSDK(mAppId, mAppKey, new IZegoInitSDKCompletionCallback() {
                @Override
                public void onInitSDK(int errorCode) {
                    if (errorCode == 0 && mZegoLiveRoom != null) {
                        // Replays a login requested before the SDK was ready, using the stored
                        // room and picking the play stream for role 2 and the publish stream
                        // otherwise.
                        if (!preLoginRoom && !"".equals(mRoomID)) {
                            loginRoom(mRoomID, (mRole == 2) ? mPlayStreamId : mPublishStreamID, mRole);
                            Log.e("dev", "onInitSDK=>loginRoom");
                        }
                        if (mPendingList != null && !mPendingList.isEmpty()) {
                            // The queue is copied and cleared before replaying, because startPlay
                            // can append to mPendingList again, which would break iteration over
                            // the same list.
                            ArrayList<String> pending = new ArrayList<String>(mPendingList);
                            mPendingList.clear();
                            for (String streamid : pending) {
                                startPlay(streamid);
                                Log.e("dev", "onInitSDK=>startPlay");
                            }
                        }
                    } else {
                        ZegoLog.e("Zego SDK init failed!");
                        isInitSDK = false;
                    }
                }
            });
            if (!ret) {
                isInitSDK = false;
            }
        }
    }

    @Override
    public void doRealLogin(final String roomId, final String streamId, final int role) {
        // The lock serialises logins with startPlay, which uses the same lock.
        synchronized (mLock) {
            // Role, room and stream are stored before any readiness check, so onInitSDK can repeat
            // this login with them once the SDK is up.
            mRole = role;
            mRoomID = roomId;
            if (mRole == 2) {
                mPlayStreamId = streamId;
            } else if (mRole == 1) {
                mPublishStreamID = streamId;
            }

            if (isInitSDK) {
                // Already logged in and not in a disconnect: role 2 just starts playing the given
                // stream; no new login is sent.
                if (isLoginRoom && !mIsDisconnect) {
                    ZegoLog.w("You have been login room!");
                    if (role == 2) {
                        Log.e("dev", "login direct play streamId:" + streamId);
                        if (streamId != null) {
                            startPlay(streamId);
                        }
                    }
                    return;
                } else {
                    // mLoginStep is 1 while a login is in flight and 2 after success; any nonzero
                    // value blocks a new attempt, and only the failure paths here set it back to
                    // 0.
                    if (mLoginStep > 0) {
                        return;
                    }
                    mLoginStep = 1;
                    final long starttime = System.currentTimeMillis();
                    initBeforeLogin(role, streamId, roomId);
                    boolean m_result = mZegoLiveRoom.loginRoom(roomId, roomId, role,
                            new IZegoLoginCompletionCallback() {
                                @Override
                                public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                                    ZegoLog.e("Zego login room completed! ResultCode: " + errorCode);
                                    long logined = System.currentTimeMillis();
                                    Log.e("dev", " login time:" + (logined - starttime));
                                    if (errorCode == 0) {
                                        if (role == 1) {
                                            //anchor
                                            isLoginRoom = true;
                                            // isLoginRoom is set first because startPublish only
                                            // parks the id in pengdingPublishID when not logged
                                            // in.
                                            startPublish(streamId);
                                            // The anchor plays every stream already in the room
                                            // and adds it to the mix. It resends the mix config
                                            // (the field info, not the loop variable linfo) only
                                            // when the output id is longer than 37 characters.
                                            for (ZegoStreamInfo linfo : zegoStreamInfos) {
                                                startPlay(linfo.streamID);
                                                addMixStream(linfo.streamID);
                                                if (info.outputStreamId.length() > 37) {
                                                    mZegoLiveRoom.mixStream(info, mixSeq++);
                                                }
                                            }
                                            ZegoLog.i("Anchor login room success and start publishing stream!");
                                        } else if (role == 2) {
                                            //audience
                                            isLoginRoom = true;
                                            // Starts a publish that was requested before the login
                                            // finished.
                                            if (pengdingPublishID != null) {
                                                startPublish(pengdingPublishID);
                                                pengdingPublishID = null;
                                            }
                                            // After a disconnect, only streams that were playing
                                            // before, as recorded in mOldSavedStreamList, are
                                            // resumed.
                                            if (mIsDisconnect) {
                                                //重新播放断线前已在播放的流
                                                for (ZegoStreamInfo info : zegoStreamInfos) {
                                                    if (mOldSavedStreamList.contains(info.streamID)) {
                                                        startPlay(info.streamID);
                                                    }
                                                }

                                            }
                                            ZegoLog.i("Audience login room success and start playing stream! num:" + zegoStreamInfos.length);
                                        }
                                        mIsDisconnect = false;
                                        isLoginRoom = true;
                                        mLoginStep = 2;
                                    } else {
                                        ZegoLog.e("login room failed, the error code is : " + errorCode);
                                        isLoginRoom = false;
                                        mLoginStep = 0;
                                        // Any nonzero code clears the login state and hands over
                                        // to doReConnect.
                                        doReConnect();
                                    }

                                }
                            });
                    // preLoginRoom becomes true even when loginRoom returns false, which lets
                    // startPlay act from here on.
                    preLoginRoom = true;
                    // A synchronous refusal resets the step so a later call can retry.
                    if (!m_result) {
                        mLoginStep = 0;
                    }
                    ZegoLog.i("Login room  result: " + m_result + " roomId:" + roomId + " streamId:" + streamId);
                    // The publisher, player, room and audio-prep listeners are attached after each
                    // login attempt.
                    mZegoLiveRoom.setZegoLivePublisherCallback(mPublisherCallback);
                    mZegoLiveRoom.setZegoLivePlayerCallback(mPlayerCallback);
                    mZegoLiveRoom.setZegoRoomCallback(mRoomCallback);
                    mZegoLiveRoom.setZegoAudioPrepCallback2(audioPrepCallback2);
                }
            }
        }
    }

    @Override
    public void loginToLongTimeRoom(String roomId, String streamId, int role) {
        // Once set, loginRoom below does nothing; this class never clears the flag.
        mIsLongTimeRoom = true;
        Log.e("dev", "loginToLongTimeRoom roomId:" + roomId);
        doRealLogin(roomId, streamId, role);
    }

    @Override
    public void loginRoom(String roomId, String streamId, int role) {
        if (!mIsLongTimeRoom) {
            doRealLogin(roomId, streamId, role);
        }
    }

    @Override
    public void startPlay(final String streamId) {
        synchronized (mLock) {
            // Plays are deferred until the SDK is initialised and a login has been attempted;
            // deferred ids, even empty ones, go to mPendingList.
            if (isInitSDK && preLoginRoom) {
                if (TextUtils.isEmpty(streamId)) {
                    ZegoLog.e("The streamId is null or empty!");
                    return;
                }
                addPlayStreamReporter(streamId);
                // Tracks the stream for resume-after-disconnect and for stopLinkPlay, with no
                // duplicates.
                if (!mOldSavedStreamList.contains(streamId)) {
                    mOldSavedStreamList.add(streamId);
                }
                // The id must contain at least one "-"; the part after the first "-" picks the
                // Surface in mPlayViews. For example "u1-2-r9" uses slot "2".
                String[] slots = streamId.split("-");
                String slot = slots[1];
                Surface playView = mPlayViews.get(slot);
                if (mZegoLiveRoom != null) {
                    // Stopping first makes a repeated call restart the stream rather than add a
                    // second play.
                    mZegoLiveRoom.stopPlayingStream(streamId);
                    mZegoLiveRoom.startPlayingStream(streamId, playView);
                    time11.put(streamId, System.currentTimeMillis());
                }
                if (mPlayMap != null) {
                    mPlayMap.put(streamId, true);
                }

                ZegoLog.i("Start playing stream: " + streamId);
            } else {
                if (mPendingList != null) {
                    mPendingList.add(streamId);
                }
            }
        }
    }

    @Override
    public void stopPlay(final String streamId) {
        if (!TextUtils.isEmpty(streamId)) {
            ZegoLog.i("Stop playing stream: " + streamId);
            // Removing it here keeps a later reconnect from resuming this stream.
            if (mOldSavedStreamList.contains(streamId)) {
                mOldSavedStreamList.remove(streamId);
            }
            if (mZegoLiveRoom != null) {
                mZegoLiveRoom.stopPlayingStream(streamId);
            }
            if (mPlayMap != null) {
                mPlayMap.put(streamId, false);
            }
            if (mQAPRecivers != null && mQAPRecivers.size() > 0) {
                // The stream's quality reporter is removed from the map and released.
                ReportHolder holder = mQAPRecivers.remove(streamId);
                if (holder != null) {
                    QualityAssurancePoly report = holder.getReporter();
                    report._release();
                }
            }
            // Streams whose id contains "mlinkm" also send event 110 to that stream's own listener
            // on the main thread.
            if (streamId.contains("mlinkm")) {
                //是连麦流
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mEventLock) {
                            if (mPlayerEventListener != null) {
                                VideoEvent.EventListener listener = mPlayerEventListener.get(streamId);
                                if (listener != null) {
                                    listener.onVideoEvent(110);
                                }
                            }
                        }
                    }
                });
            }

            isStreamOpen = false;
            // -1 means no pending volume; onPlayStateUpdate reapplies volBeforeOpen only when it
            // is not -1.
            volBeforeOpen = -1;
        } else {
            ZegoLog.e("Error stop play the stream id may null or empty!");
        }
    }

    @Override
    public void stopLinkPlay() {
        if (mOldSavedStreamList != null && !mOldSavedStreamList.isEmpty()) {
            // Stops every tracked stream, clears the list, and drops all play start times.
            for (String streamId : mOldSavedStreamList) {
                stopPlay(streamId);
            }
            mOldSavedStreamList.clear();
        }
        time11.clear();
    }

    /**
     * Returns false only when mRoomID is set and its last "-" segment equals the stream id's last
     * segment. For example, room "live-123" and stream "pub-u9-123" both end in "123", so the id
     * is accepted.
     */
    private boolean isBadSid(String streamId) {
        boolean bad = true;
        if (mRoomID != null) {
            String[] strs1 = mRoomID.split("-");
            String[] strs2 = streamId.split("-");

            String rid = strs1[strs1.length - 1];
            String sid = strs2[strs2.length - 1];
            if (rid.equals(sid)) {
                bad = false;
                Log.e("dev", "push check ok rid:" + rid + " sid:" + sid);
            } else {
                Log.e("dev", "push check not ok rid:" + rid + " sid:" + sid);
            }
        }
        return bad;
    }

    @Override
    public void startPublish(String streamId) {
        // Rejected when the id is empty, its last segment does not match the room, or a publish is
        // already running.
        if (TextUtils.isEmpty(streamId) || isBadSid(streamId) || mIsPublishing) {
            ZegoLog.e("The publish streamID is empty! or isBadSid");
            return;
        }
        // Before login the id is parked; the role 2 login callback publishes it once the login
        // succeeds.
        if (!isLoginRoom) {
            pengdingPublishID = streamId;
            ZegoLog.e("pub set pengdingPublishID:" + pengdingPublishID);
            return;
        }
        // A non-owner builds its quality reporter here. The owner reuses the one created in
        // initBeforeLogin and only updates its URL and init log.
        if (!isRoomOwner) {
            if (mQAPSender == null) {
                mQAPSender = new QualityAssurancePoly();
            }
            mQAPSender.setVideoBitrate(mVBitrate);
            mQAPSender.setVideoFrameRate(mVFPS);
            mQAPSender.setCaptureFrameRate(mVFPS);
            mQAPSender.changeLogType(256);
            mQAPSender.setCustomStreamId(streamId, mUserIdentify);
            mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify + "-login-ad", false);
            mQAPSender.submitInitStreamLog();
        } else {
            if (mQAPSender != null) {
                mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify + "-login-ac", false);
                mQAPSender.submitInitStreamLog();
            }
        }
        mPublishFlag = 2;
        if (mZegoLiveRoom != null) {

            // The latency and audio bitrate settings repeat initSDK's rules, so each publish uses
            // the current mAACType and mAACBitrate.
            if (mAACType != 1 && mAACType != 2) {
                mZegoLiveRoom.setLatencyMode(2);
            }
            if (mAACBitrate > 0) {
                mZegoLiveRoom.setAudioBitrate(mAACBitrate);
            } else {
                mZegoLiveRoom.setAudioBitrate(128 * 1024);
            }
            mZegoLiveRoom.enableTrafficControl(3, true);

            mZegoLiveRoom.enableMic(true);
            // With no preview surface the camera is switched off and only audio goes out.
            if (mPubView == null) {
                mZegoLiveRoom.enableCamera(false);
            }
            curPublishID = streamId;
            mZegoLiveRoom.startPublishing(streamId, mPublishTitle, mPublishFlag);
            mIsPublishing = true;
            ZegoLog.i("start publish stream: " + streamId);
        } else {
            ZegoLog.e("start publish failed! The instance has been release maybe!");
        }
    }

    @Override
    public void stopPublish() {
        // Mute is cleared on every call, even when nothing is publishing.
        isPublishMute = false;
        if (mIsPublishing) {
            ZegoLog.i("Stop publish stream!");
            mZegoLiveRoom.stopPublishing();
            curPublishID = null;
            if (mPubView != null) {
                ZegoLog.i("Stop preview!!!!");
                mZegoLiveRoom.stopPreview();
                mZegoLiveRoom.setPreviewView(null);
            }
            mIsPublishing = false;
            if (mQAPSender != null) {
                // The reporter is released and cleared, so a later startPublish as non-owner
                // creates a fresh one.
                mQAPSender._release();
                mQAPSender = null;
            }
            // Listeners get event 19 on the main thread, under mEventLock.
            if (mEventList != null && !mEventList.isEmpty()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZegoLog.i("Stop publish stream, handle event to up layer!");
                        synchronized (mEventLock) {
                            if (mEventList != null) {
                                for (VideoEvent.EventListener mEventListener : mEventList) {
                                    if (mEventListener != null) {
                                        mEventListener.onVideoEvent(19);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        // An anchor (role 1) also leaves the room when it stops publishing.
        if (mRole == 1) {
            logoutRoom();
        }
    }

    private void initBeforeLogin(int role, String streamId, String roomId) {
        // Skipped while reconnecting after a disconnect, so reporters and mix settings from the
        // first login are kept.
        if (!mIsDisconnect) {
            mRoomID = roomId;
            if (role == 1) {
                if (TextUtils.isEmpty(mUserIdentify)) {
                    // An anchor with no user id gets one built from the prefix plus getUUID().
                    mUserIdentify = "Acme-android-" + getUUID();
                }
                mPublishStreamID = streamId;
                mQAPSender = new QualityAssurancePoly();
                mQAPSender.setCaptureFrameRate(15);
                mQAPSender.changeLogType(256);
                mQAPSender.setCustomStreamId(streamId, mUserIdentify);
                mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify + "-nologin", false);
                mQAPSender.submitInitStreamLog();
            } else if (role == 2) {
                // With isFastPull, the SDK gets the ultra-source play config before an audience
                // login.
                if (isFastPull) {
                    Log.e("dev", "use fast pull");
                    ZegoLiveRoom.setConfig("prefer_play_ultra_source=1");
                }
                mPlayStreamId = streamId;
                if (mPlayStreamId != null) {
                    addPlayStreamReporter(streamId);
                }
            }
            isRoomOwner = role == 1;
            // The mix settings are built only once for an owner. mForwardUrl gets the room id as a
            // query parameter, e.g. "base" becomes "base?roomid=r1" and "base?a=1" becomes
            // "base?a=1&roomid=r1".
            if (isRoomOwner && info == null) {
                if (mForwardUrl.contains("?")) {
                    mForwardUrl = mForwardUrl + "&roomid=" + roomId;
                } else {
                    mForwardUrl = mForwardUrl + "?roomid=" + roomId;
                }
                // minimal mix output, forwarded to mForwardUrl
                info = new ZegoCompleteMixStreamInfo();
                info.outputFps = 1;
                info.outputWidth = 16;
                info.outputHeight = 16;
                info.outputIsUrl = true;
                info.outputBitrate = 1;
                info.outputStreamId = mForwardUrl;
                ZegoLog.i("Anchor login room set mix stream information!");
            }
        }
    }


    private IZegoLivePublisherCallback mPublisherCallback = new IZegoLivePublisherCallback() {

        @Override
        public void onCaptureVideoFirstFrame() {

        }

        @Override
        public AuxData onAuxCallback(int dataLen) {
            return null;
        }

        @Override
        public void onCaptureAudioFirstFrame() {

        }

        // Counts quality updates so that only every second one is reported.
        private int mHeartCounter = 0;

        @Override
        public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
            Log.e("dev", "streamID:" + streamID + " pub stateCode:" + stateCode);
            // Network or DNS failures clear mIsPublishing first, since startPublish refuses while
            // it is set, and then republish the same stream.
            if (ZegoError.isMediaServerNetWorkError(stateCode) || ZegoError.isDNSResolveError(stateCode)) {
                ZegoLog.e("1 Media server connect failed or DNS error! Do republish! streamId : " + streamID);
                mIsPublishing = false;
                startPublish(streamID);
            } else if (stateCode == 0) {
                ZegoLog.i("onPublishStateUpdate ok! stateCode: " + stateCode + " streamID: " + streamID);
                // When the owner's publish succeeds, its stream joins the mix, using the same
                // length check on the output id as the login callback.
                if (isRoomOwner) {
                    addMixStream(streamID);
                    if (info.outputStreamId.length() > 37) {
                        mZegoLiveRoom.mixStream(info, mixSeq++);
                    }
                }

            } else {
                // Any other code stops the publish without retry; code 9 also marks the room as
                // logged out, and event 9 goes to the publisher listener.
                mIsPublishing = false;
                if (stateCode == 9) {
                    isLoginRoom = false;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPublisherEventListener != null) {
                            mPublisherEventListener.onVideoEvent(9);
                        }
                    }
                });
            }
        }

        @Override
        public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
            ZegoLog.i("Someone is requesting join live!");
        }

        @Override
        public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality streamQuality) {
            // Builds a JSON object of audio and video bitrate, frame rate, quality, rtt and packet
            // loss, each value as a string, for the reporter.
            String cstr = "{\"ABR\":\"" + streamQuality.akbps
                    + "\"," + "\"VBR" + "\":\"" + streamQuality.vkbps
                    + "\"," + "\"FPS" + "\":\"" + streamQuality.vnetFps
                    + "\"," + "\"QA" + "\":\"" + streamQuality.quality
                    + "\"," + "\"RTT" + "\":\"" + streamQuality.rtt
                    + "\"," + "\"PLR" + "\":\"" + streamQuality.pktLostRate
                    + "\"}";

            ZegoLog.i("onPublishQualityUpdate streamID: " + streamID + " ABR:" + streamQuality.akbps);
            curPublishRtt = streamQuality.rtt;
            mCurFPS = (int) streamQuality.vnetFps;
            mHeartCounter++;
            // Updates 1 to 4 report on 2 and 4 only. The send rate is audio kbps / 8, e.g. 64 kbps
            // gives 8.
            if (mHeartCounter % 2 == 0) {

                if (mQAPSender != null) {
                    mQAPSender.setCaptureFrameRate((int) streamQuality.vnetFps);
                    mQAPSender.setCustomJsonString(cstr);
                    mQAPSender.setSendBytesPerSecond((int) (streamQuality.akbps / 8.0));
                    ZegoLog.i("Zego publish data report success!");
                }

                if (mEventList != null && !mEventList.isEmpty()) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mEventLock) {
                                if (mEventList != null) {
                                    for (VideoEvent.EventListener mEventListener : mEventList) {
                                        if (mEventListener != null) {
                                            mEventListener.onVideoEvent(4096);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onCaptureVideoSizeChangedTo(int width, int height) {
        }

        @Override
        public void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> hashMap) {
            ZegoLog.i("onMixStreamConfigUpdate errorCode: " + errorCode + " streamID: " + streamID);
            // A failed mix update is resent with the next sequence number, subject to the same
            // 37-character check.
            if (errorCode != 0) {
                ZegoLog.i("onMixStream fail re mix mZegoLiveRoom:" + mZegoLiveRoom);
                if (mZegoLiveRoom != null && info.outputStreamId.length() > 37) {
                    mZegoLiveRoom.mixStream(info, mixSeq++);
                }
            }
        }
    };

    private IZegoLivePlayerCallback mPlayerCallback = new IZegoLivePlayerCallback() {
        @Override
        public void onPlayStateUpdate(int stateCode, final String streamID) {
            // The start time may be missing, for example after stopLinkPlay cleared time11, and
            // then the elapsed time logs as "unknown".
            Long starttime = time11.get(streamID);
            ZegoLog.e("dev,onPlayStateUpdate:stateCode:" + stateCode + " streamId:" + streamID + " play time:" + (starttime != null ? String.valueOf(System.currentTimeMillis() - starttime) : "unknown"));

            if (stateCode != 0) {
                // A not-logged-in error also clears isLoginRoom.
                if (ZegoError.isNotLoginError(stateCode)) {
                    isLoginRoom = false;
                }
                ZegoLog.e("Media server connect failed! Do replay! streamId: " + streamID);

                // This Handler is bound to the looper of the thread delivering the callback. It
                // restarts the stream after 3000 ms with no view, and the listener gets event 110
                // at once.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mZegoLiveRoom != null) {
                            ZegoLog.e("real replay streamId: " + streamID);
                            mZegoLiveRoom.startPlayingStream(streamID, null);
                        }
                    }
                }, 3000);
                //播放失败了，等三秒钟后重连
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mEventLock) {
                            if (mPlayerEventListener != null) {
                                VideoEvent.EventListener listener = (mPlayerEventListener.get(streamID));
                                if (listener != null) {
                                    listener.onVideoEvent(110);
                                }
                            }
                        }
                    }
                });
            } else {
                // On success, a volume set before the stream opened is reapplied, and the listener
                // gets event 604 only when mEventList is non-empty.
                isStreamOpen = true;
                if (volBeforeOpen != -1) {
                    setVolume(streamID, volBeforeOpen);
                    ZegoLog.e("dev,setVolBeforeOpen,streamID:" + streamID + ",volBeforeOpen=" + volBeforeOpen);
                }
                if (mEventList != null && !mEventList.isEmpty()) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mEventLock) {
                                if (mPlayerEventListener != null) {
                                    VideoEvent.EventListener listener = (mPlayerEventListener.get(streamID));
                                    if (listener != null) {
                                        ZegoLog.e("dev,streamID:" + streamID + " PLAYER_AUDIO_LINK_OPEN");
                                        listener.onVideoEvent(604);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, final String roomID) {
            ZegoLog.i("onInviteJoinLiveRequest");
        }

        @Override
        public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {
            ZegoLog.i("onRecvEndJoinLiveCommand");
        }

        @Override
        public void onVideoSizeChangedTo(String streamID, final int width, final int height) {
            ZegoLog.i("onVideoSizeChangedTo");
        }

        @Override
        public void onPlayQualityUpdate(final String streamID, ZegoPlayStreamQuality streamQuality) {
            StringBuilder mSb = new StringBuilder();
            mSb.append("Abitrate: ").append(streamQuality.akbps)
                    .append("Vbiterate: ").append(streamQuality.vkbps)
                    .append("FPS: ").append(streamQuality.vnetFps)
                    .append(" RTT: ").append(streamQuality.rtt)
                    .append(" quality: ").append(streamQuality.quality)
                    .append(" pktLostRate: ").append(streamQuality.pktLostRate);
            synchronized (mEventLock) {
                if (mPlayerEventListener != null) {
                    VideoEvent.EventListener listener = (mPlayerEventListener.get(streamID));
                    // Quality above 3 sends event 110 to the stream's listener on every update,
                    // under mEventLock and on the callback thread.
                    if (listener != null && streamQuality.quality > 3) {
                        listener.onVideoEvent(110);
                    }
                }
            }
            if (mQAPRecivers != null) {
                ReportHolder holder = mQAPRecivers.get(streamID);
                if (holder != null) {
                    // The reporter gets audio kbps / 8 as the stream rate.
                    holder.getReporter().setStreamBitrate((int) (streamQuality.akbps / 8.0), 0);
                    // The holder flag makes each change be reported once: qualities 3, 3, 1 give
                    // setInteruption on the first 3, nothing on the second and setContinue on the
                    // 1.
                    if (streamQuality.quality > 2 && !holder.isQuality()) {
                        holder.getReporter().setInteruption();
                        holder.setQuality(true);
                    } else if (streamQuality.quality <= 2 && holder.isQuality()) {
                        holder.getReporter().setContinue();
                        holder.setQuality(false);
                    }
                }
                ZegoLog.i("Zego play data report success! streamID:" + streamID + " abr:" + streamQuality.akbps);
            }
        }
    };

    private IZegoRoomCallback mRoomCallback = new IZegoRoomCallback() {
        @Override
        public void onKickOut(int reason, String roomID) {
            ZegoLog.e("onKickOut Reason: " + reason + "  RoomID: " + roomID);
        }

        @Override
        public void onDisconnect(int errorCode, String roomID) {
            ZegoLog.e("The connection has interrupted! errorCode: " + errorCode + " roomId: " + roomID);
            // A disconnect clears login and publish state before doReConnect, then every listener
            // gets event 3 on the main thread.
            isLoginRoom = false;
            mIsPublishing = false;
            doReConnect();
            if (mEventList != null && !mEventList.isEmpty()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mEventLock) {
                            if (mEventList != null) {
                                for (VideoEvent.EventListener mEventListener : mEventList) {
                                    if (mEventListener != null) {
                                        mEventListener.onVideoEvent(3);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onReconnect(int errorCode, String roomID) {
            ZegoLog.i("onReconnect invoked errorCode: " + errorCode + " " + roomID);
        }

        @Override
        public void onTempBroken(int errorCode, String roomID) {
            ZegoLog.e("onTempBroken errorCode: " + errorCode + " " + roomID);
        }

        @Override
        public void onStreamUpdated(final int type, ZegoStreamInfo[] listStream, final String roomID) {
            ZegoLog.e("onStreamUpdated!  type: " + type);
            // Empty or null lists are ignored; type 2001 goes to handleStreamAdded, 2002 to
            // handleStreamDeleted, other types do nothing.
            if (listStream != null && listStream.length > 0) {
                switch (type) {
                    case 2001:
                        handleStreamAdded(listStream, roomID);
                        break;
                    case 2002:
                        handleStreamDeleted(listStream, roomID);
                        break;
                    default:
                }
            }
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {
            ZegoLog.i("onStreamExtraInfoUpdated");
        }

        @Override
        public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
            ZegoLog.i("onRecvCustomCommand");
        }
    };

    private IZegoAudioPrepCallback2 audioPrepCallback2 = new IZegoAudioPrepCallback2() {
        @Override
        public ZegoAudioFrame onAudioPrep(ZegoAudioFrame zegoAudioFrame) {
            // Copies every frame field into a new frame and picks the buffer by mute state.
            ZegoAudioFrame outFrame = new ZegoAudioFrame();
            outFrame.frameType = zegoAudioFrame.frameType;
            outFrame.samples = zegoAudioFrame.samples;
            outFrame.bytesPerSample = zegoAudioFrame.bytesPerSample;
            outFrame.channels = zegoAudioFrame.channels;
            outFrame.sampleRate = zegoAudioFrame.sampleRate;
            outFrame.timeStamp = zegoAudioFrame.timeStamp;
            outFrame.configLen = zegoAudioFrame.configLen;
            outFrame.bufLen = zegoAudioFrame.bufLen;
            if (isPublishMute) {
                // While muted, zeros of bufLen bytes are written through a duplicate, which shares
                // the frame's content but keeps the original buffer's position unchanged.
                ByteBuffer buffer = zegoAudioFrame.buffer.duplicate();
                buffer.put(new byte[zegoAudioFrame.bufLen]);
                outFrame.buffer = buffer;
            } else {
                // Unmuted audio is passed through effect in place, when one is set, and returned
                // as the same buffer.
                if (effect != null) {
                    effect.process(zegoAudioFrame.buffer);
                }
                outFrame.buffer = zegoAudioFrame.buffer;
            }
            return outFrame;
        }
    };

}
