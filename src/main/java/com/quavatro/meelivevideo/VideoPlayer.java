package com.quavatro.meelivevideo;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.quavatro.meelivevideo.VideoEvent.CacheDownloadErrorCodeEventListener;
import com.quavatro.meelivevideo.VideoEvent.CacheDownloadInfoEventListener;
import com.quavatro.meelivevideo.VideoEvent.CacheDownloadProEventListener;
import com.quavatro.meelivevideo.VideoEvent.EventListener;
import com.quavatro.meelivevideo.VideoEvent.VideoPlayerSeiInfoEventListener;
import com.quavatro.meelivevideo.VideoEvent.VideoRotationChangedEventListener;
import com.quavatro.meelivevideo.VideoEvent.VideoSizeChangedListener;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.ZegoFactory;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;
import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.zalvolix.InkeLinkInfo;
import com.zalvolix.NetworkLinkPreference;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaCodecInfo;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Each instance owns one native player plus its own report contexts, stall window and link state,
 * but several fields and listeners are static and so are shared by every instance.
 */
public class VideoPlayer {

    /**
     * Runs the native global setup at most once per process; later calls return at once, even if
     * they pass a different path.
     */
    public static void psglobal_init(String path) {
        if (!psGlobalInited) {
            psGlobalInited = true;
            // A null path keeps the default held in psGlobalInitPath, which is
            // VideoManager.mLogPath as read when the class loaded.
            if (path != null) {
                psGlobalInitPath = path;
            }

            // The stored path is passed rather than the argument, so a null argument still reaches
            // the native side as the default path.
            IjkMediaPlayer.psglobal_init(psGlobalInitPath);
        }
    }

    /**
     * Uses player number 0 and demux handle 0, the same values setSwitchUrlMessage uses when it
     * rebuilds the player.
     */
    public VideoPlayer(Context context) {
        this(context, 0, 0);
    }

    /**
     * Creates the native player from the given number and demux handle, then registers this
     * instance in the static list that setAllAudioMute walks and that release trims.
     */
    public VideoPlayer(Context context, int playerNum, long psdemux) {
        if (ijkMediaPlayer == null) {
            ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, playerNum, psdemux);
        }
        // The context is held weakly, but initPlayer dereferences it straight away to fetch the
        // audio service, so it must still be live while the constructor runs.
        mContext = new WeakReference<Context>(context);
        // initPlayer sets options and listeners on ijkMediaPlayer, so it has to run after the
        // player has been created above.
        initPlayer();
        // The shared list is created by the first instance; Vector synchronizes each single add
        // and remove on it.
        if (sVideoPlayerVec == null) {
            sVideoPlayerVec = new Vector<VideoPlayer>();
        }
        sVideoPlayerVec.add(this);
    }

    private void initPlayer() {

        // Lowers native logging to errors only before any option is set.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

        // Options go in before the listeners and before any data source, because setStreamUrl and
        // normalStart assume the defaults are already there.
        setIJKPlayerOption();
        ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
        // QAContext carries the live-playback reports; QAContextShortVideo is only filled and
        // submitted by getShortVideoLog.
        QAContext = new QualityAssurancePoly();
        QAContextShortVideo = new QualityAssurancePoly();
        // Log type 512 is the value setStreamType also picks for live streams, so a player starts
        // out reporting as live.
        QAContext.changeLogType(512);

        // Default stall window: 60,000 ms, with an alarm once more than 5 stalls or more than
        // 20,000 ms of stall time fall within it (checked when message 91040 arrives).
        setObserveParameters(60 * 1000, 5, 20 * 1000);

        ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);
        ijkMediaPlayer.setOnMediaCodecSelectListener(WhiltelistMediaCodecSelector);

        // mAudioManager is static, so only the first player ever built supplies it; later contexts
        // are not asked.
        if (null == mAudioManager) {
            mAudioManager = (AudioManager)mContext.get().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Applied after every new player and after every reset (constructor, setSwitchUrlMessage,
     * switchUrl, reset, the error and completion listeners), so any default added here must also
     * hold for those paths.
     */
    private void setIJKPlayerOption() {

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", (long)0);
        // RV32 overlay output with framedrop on lets the player drop late frames instead of
        // drifting behind; start-on-prepared makes playback begin as soon as prepareAsync
        // finishes, which is why normalStart never calls start on the player.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // inke_live_stream defaults to 1 here and is overwritten per type by setStreamType.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_live_stream", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        // Turns off the HTTP range-support probe for format opening.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        // Disable LoopFilter
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        // Seeks land on the requested time rather than on the nearest keyframe.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

    }

    // Kronos stream info result: on success builds the krns url and starts playback
    public void streamInfoCallback(int reqSequenceNumber, int error, long srcSSRC, long dstSSRC, String host, int port) {
        // Only status 0 goes on; any other status leaves mKronosRoomInfoGet false, so the next
        // start asks the Kronos room for stream info again.
        Log.e("ljc", "play streamInfoCallback reqSeq:" + reqSequenceNumber + " status:" + error + " local_ssrc:"
                + srcSSRC + " dst_ssrc:" + dstSSRC + " cls_srv_ip:" + host + " port:" + port);
        if (error == 0) {
            // Reports the original URL to QA with the resolved host:port and the local SSRC in
            // place of a rebuilt URL; normalStart skips its own setStreamURL call for this link
            // type.
            QAContext.setStreamURL(false, mStreamUrl, host + ":" + port + " ssrc:" + srcSSRC, host, false);
            mKronosRoomInfoGet = true;
            // The remote SSRC is kept so message 91006 can pass it to kronosRedispatch.
            mKronosSSRC = dstSSRC;

            // The video SSRC on each side is the audio SSRC plus one: srcSSRC 1000 and dstSSRC
            // 2000 give L_SSRC_A=1000, L_SSRC_V=1001, R_SSRC_A=2000, R_SSRC_V=2001. Room id and
            // slot come from the values start stored.
            mStreamUrlKrns = "krns://" + host + ":" + port + "/channel/fakeLiveId?L_SSRC_A="
                    + srcSSRC + "&L_SSRC_V=" + (srcSSRC + 1) + "&R_SSRC_A=" + dstSSRC + "&R_SSRC_V="
                    + (dstSSRC + 1) + "&ikKnRoomID=" + mKronosRoomID + "&ikKnSlot=" + mKronosSlot;

            LogcatHelper.getInstance(null).addLogString("mStreamUrlKrns:" + mStreamUrlKrns);

            // Posting to the main looper makes normalStart run on the main thread whatever thread
            // delivers this callback; normalStart then copies mStreamUrlKrns into mStreamUrl
            // because mLinkType is KRNS_LINK.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    normalStart();
                }
            });
        }
    }


    /**
     * Returns 1 only when an active network reports both available and connected; a collected or
     * released context (mContext is nulled by release), a missing service or any exception all
     * give 0.
     */
    public int netWorkState() {
        int state = 0;
        try {
            if (mContext != null) {
                Context c = mContext.get();
                if (c != null) {
                    ConnectivityManager connectivity = (ConnectivityManager) c
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (connectivity != null) {
                        NetworkInfo info = connectivity.getActiveNetworkInfo();
                        if (info != null && info.isAvailable() && info.isConnected()) {
                            state = 1;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return state;
    }

    /**
     * Expects JSON with an integer dm_error and an addr array whose first object has an addr
     * string; a nonzero dm_error, an empty array or an empty first address returns with the
     * current player untouched.
     */
    public void setSwitchUrlMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            // A missing key or malformed text throws JSONException, caught below before release
            // runs, so bad input never tears down playback.
            JSONObject jObject = new JSONObject(msg);
            if (jObject.getInt("dm_error") != 0) {
                jObject.getString("error_msg");
                return;
            }

            JSONArray jArray = jObject.getJSONArray("addr");
            if (jArray == null || jArray.length() <= 0) {
                return;
            }

            String newUrl = jArray.getJSONObject(0).getString("addr");
            if (TextUtils.isEmpty(newUrl)) {
                return;
            }

            // release nulls mContext and mErrorRunnable and removes this instance from
            // sVideoPlayerVec, so both are saved here and restored right after, and the instance
            // is added back to the list.
            WeakReference<Context> context = mContext;
            Runnable errorRunnable = mErrorRunnable;
            release();
            mContext = context;
            mErrorRunnable = errorRunnable;
            sVideoPlayerVec.add(this);
            // The rebuilt player always uses number 0 and demux 0, unlike switchUrl, which takes
            // them as arguments.
            ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, 0, 0);
            setIJKPlayerOption();
            ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
            ijkMediaPlayer.setOnErrorListener(mErrorListener);
            ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
            ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);
            ijkMediaPlayer.setOnMediaCodecSelectListener(WhiltelistMediaCodecSelector);
            // When release frees an ijk player it leaves mTargetState at STATE_IDLE, which is what
            // lets setStreamUrl accept the new address; the stream is forced to live type.
            setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
            setStreamUrl(newUrl, false);
            start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a player, so the stored type stays unchanged in that case. Otherwise
     * inke_live_stream becomes 1 for live and 0 for the rest, and the QA log type becomes 512
     * live, 4096 VOD, 4352 local file or 4608 pipe. Always returns 0.
     */
    public int setStreamType(PlayerStreamType type) {
        if (null != ijkMediaPlayer) {
            mPlayerStreamType = type;
            long value = 0;
            value = mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LIVE ? 1 : 0;

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_live_stream",value);
            if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LIVE) {
                QAContext.changeLogType(512);
            } else if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_VOD) {
                QAContext.changeLogType(4096);
            } else if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LOCAL_FILE) {
                QAContext.changeLogType(4352);
            } else if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_PIPE) {
                QAContext.changeLogType(4608);
            }
        }
        return 0;
    }

    public void setStreamUrl(String url, boolean fastFlag, long skey, long ilong, boolean masterflag) {
        // The three Kronos options are set before the state check in the two-argument overload, so
        // they are applied even when that overload then rejects the URL.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_roomid", skey);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_room_timestamp", ilong);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "inke_kronos_master_flag", masterflag ? 1 : 0);
        setStreamUrl(url, fastFlag);
    }

    public void setStreamUrl(String url, boolean fastFlag) {
        // A URL is accepted only while mTargetState is STATE_IDLE; after a plain stop the state is
        // STATE_STOPED, so callers go through reset, release or switchUrl before setting a new
        // address.
        LogcatHelper.getInstance(null).addLogString("play url:" + url);
        if (mTargetState != STATE_IDLE) {
            Log.e("ljc", "not STATE_IDLE do not change URL");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Log.e("startSend", "The url is null!");
            return;
        }

        if (forceUseFastStream) {
            String room = SDKToolkit.getKrnsRoomID(url);
            int roomInd = room.indexOf("_");
            int roomInd1 = room.indexOf(".");
            if  (roomInd > 0) {
                room = room.substring(0, roomInd);
            } else if (roomInd1 > 0) {
                room = room.substring(0, roomInd1);
            }
            url = "krns://LinkServerAddr/" + room + "?&ikKnSlot=0";
            Log.e("ljc", "play old url change krns:" + url);
        }

        // setParseUrl feeds the SDKToolkit getters that follow, which take no URL, so it must run
        // before them.
        SDKToolkit.setParseUrl(url);
        float slowChaseRate = SDKToolkit.getSlowChaseRate();
        float fastChaseRate = SDKToolkit.getFastChaseRate();
        int minDelayForChase = SDKToolkit.getMinDelayForChase();
        int maxDelayForChase = SDKToolkit.getMaxDelayForChase();

        int decoderMode = SDKToolkit.getDecoderMode();

        if (ijkMediaPlayer != null) {
            // Catch-up playback is switched on only if either rate differs from 1.0; with both at
            // 1.0 the player keeps whatever it had.
            if (slowChaseRate != 1.f || fastChaseRate != 1.f) {
                Log.e("lhf", "[setPlaybackChaseRate]:slowChaseRate:" + slowChaseRate + "fastChaseRate:" + fastChaseRate + "minDelayForChase:" + minDelayForChase +
                        "maxDelayForChase:" + maxDelayForChase);
                ijkMediaPlayer.setPlaybackChaseRate(true, slowChaseRate, fastChaseRate, minDelayForChase, maxDelayForChase);
            }

            // Hardware decoding needs both a positive toolkit decoder mode and setHardDecode to
            // have allowed it (default true); the codec selector may still refuse per device
            // whitelist. The MIME type is fixed to video/avc.
            if (decoderMode > 0 && mEnableHardDecode)   {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "async-init-decoder", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-mime-type", "video/avc");
            } else {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
            }

            // A positive link path sends this stream to the Zego wrapper. Only the part before "?"
            // is parsed; a linkTypeIndex of "mlinkm" with roomIdIndex "42" gives stream id
            // "s-mlinkm-42" and room id "#m-42".
            linkPathType = SDKToolkit.getLinkPath();
            if (linkPathType > 0) {
                String[] tmp = url.split("\\?");
                roomIdIndex = SDKToolkit.getStreamId(tmp[0]);
                linkTypeIndex = SDKToolkit.getRoomId(tmp[0]);
                IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
                mZegoWrapper.setOriginUrl(url);
                mZegoWrapper.setAlScale(SDKToolkit.getAlScale());
                mZegoStreamID = "s-" + linkTypeIndex + "-" + roomIdIndex;

                mZegoWrapper.setPlayerEventCallback(mEventListener, mZegoStreamID);
                // Only "mlinkm" streams initialize the wrapper SDK and get a room id; start logs
                // into that room before playing them.
                if (linkTypeIndex.equals("mlinkm")) {
                    if (null != mContext) {
                        Context c = mContext.get();
                        if (null != c) {
                            mZegoWrapper.initSDK(c, linkPathType);
                        }
                    }

                    mZegoRoomID = "#m-" + roomIdIndex;
                }

                // A surface set before the URL is bound now; setDisplay binds any surface set
                // later.
                if (mSurface != null) {
                    mZegoWrapper.setPlayViewFor(mSurface, linkTypeIndex, mZegoStreamID);
                }

                mZegoWrapper.setIsFastPull(SDKToolkit.getNeedFastPull());

                mLinkType = ZEGO_LINK;

                // The wrapper UID stands in for the server address shown by getSdkDebugInfo.
                curIPString = mZegoWrapper.getUID();
            } else {
                // krns URLs get one KronosRoom per player, created on first use with this player
                // for callbacks; nothing connects until start.
                if (url.startsWith("krns://")) {
                    if (mKronosRoom == null) {
                        mKronosRoom = new KronosRoom(this);
                    }

                    mLinkType = KRNS_LINK;

                    mStreamUrl = url;
                } else {
                    mStreamUrl = url;

                    String arr[] = new String[1];
                    arr[0] = url;
                    // Plain URLs are handed to FastServerSelector for preloading, and the pzsp
                    // flag and fast-server detection result are kept for normalStart.
                    FastServerSelector.getInstance().preloadLiveStream(arr);

                    isPZSP = url.startsWith(new String("pzsp://"));
                    mDetectFastServerFlag = SDKToolkit.setParseUrl(url) && SDKToolkit.getNeedOptimize();

                    // The QA timer is reset here, so open timing counts from the moment the URL is
                    // set rather than from start.
                    QAContext.resetData();
                    QAContext.setStartTimeNode();

                    mLinkType = PW_LINK;

                    Log.e("ljc", "PW_LINK or others");
                }
            }
        }
    }

    /**
     * The hard-decode flag is only read by the next setStreamUrl and the whitelist flag by the
     * codec selector, so both must be set before the URL.
     */
    public void setHardDecode(boolean hardDecode, boolean whiltelist) {
        mEnableHardDecode = hardDecode;
        mEnableWhiteList = whiltelist;
    }

    /**
     * The holder is stored only when a player exists; normalStart reapplies it after prepareAsync
     * and prefers it over mSurface.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setDisplay(sh);
            mSurfaceHolder = sh;
        }
    }

    /**
     * The surface is kept even without a player so normalStart and attachViewAndStart can apply it
     * later; the Zego wrapper gets it only once a link path has been chosen.
     */
    public void setDisplay(Surface sf) {
        mSurface = sf;
        if (linkPathType > 0) {
            IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            if (mSurface != null) {
                mZegoWrapper.setPlayViewFor(mSurface, linkTypeIndex, mZegoStreamID);
            }
        }

        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setDisplay(sf);
        }
    }

    /**
     * Frames go to the given listener instead of a setDisplay call, yet mSurface is still stored,
     * and normalStart applies it with setDisplay when no holder is set.
     */
    public void setDisplay(Surface sf, IjkMediaPlayer.DisplayVideoDataListener listener, boolean isMutilVideo) {
        mSurface = sf;
        if (linkPathType > 0) {
            IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            if (mSurface != null) {
                mZegoWrapper.setPlayViewFor(mSurface, linkTypeIndex, mZegoStreamID);
            }
        }

        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setDisplayInterface(listener, isMutilVideo);
        }
    }

    public void start() {

        // DEFAULT_LINK, the state before any URL is accepted and after a Zego release, falls to
        // the default branch and does nothing.
        switch (mLinkType) {
            case KRNS_LINK:
                if (mKronosRoomInfoGet) {
                    Log.e("ljc", "krns already get info just start!!");
                    normalStart();
                } else {
                    // Needs a non-empty room id and a slot from 0 to 7; slot 8, for example,
                    // breaks out with nothing started.
                    mKronosSlot = SDKToolkit.getKronosSlot();
                    mKronosRoomID = SDKToolkit.getKrnsRoomID(mStreamUrl);
                    Log.e("ljc", "play start rid:" + mKronosRoomID + " slot:" + mKronosSlot);
                    if (mKronosRoomID == null || mKronosRoomID.isEmpty() || mKronosSlot < 0
                            || mKronosSlot > 7) {
                        break;
                    }

                    // With forceUseFastStream the room manager is set up and the info request
                    // started before the play request.
                    if (forceUseFastStream) {
                        Log.e("ljc", "forceUseFastStream");
                        mKronosRoom.initRoomManager(mKronosRoomID, mKronosSlot);
                        mKronosRoom.kronosSetRoomInfo(mStreamUrl, mKronosRoomID, mKronosSlot);
                        mKronosRoom.kronosStartGetInfo();
                    }

                    // normalStart is not called here; playback starts when streamInfoCallback
                    // receives status 0.
                    mKronosRoom.kronosStartPlay(mKronosRoomID, mKronosSlot);
                }
                break;
            case PW_LINK:
                normalStart();
                break;
            case ZEGO_LINK:
                IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
                // "mlinkm" streams must log into mZegoRoomID, set in setStreamUrl, before
                // startPlay.
                if (mZegoStreamID.contains("mlinkm")) {
                    ZegoLog.i("First stream need to be login room!");
                    mZegoWrapper.loginRoom(mZegoRoomID, mZegoStreamID, 2);
                }
                mZegoWrapper.startPlay(mZegoStreamID);
                break;
            default:
                break;
        }
    }

    public void testStartPlayKrns(String url) {
        // Skips setStreamUrl and its checks, so mLinkType keeps its last value; under KRNS_LINK,
        // normalStart replaces this URL with mStreamUrlKrns.
        mStreamUrl = url;
        normalStart();
    }

    public static boolean requestAudioFocus() {
        // Returns false when no player has been built, since only a constructor sets
        // mAudioManager.
        boolean result = false;
        if (null != mAudioManager) {
            // Asks for transient focus on the music stream and unmutes every registered player
            // whatever the reply; true is returned only for AUDIOFOCUS_REQUEST_GRANTED.
            int ret = mAudioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            setAllAudioMute(false);
            result = ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return result;
    }

    public static void abandonAudioFocus() {
        if (null != mAudioManager) {
            mAudioManager.abandonAudioFocus(mAudioFocusChange);
        }
    }

    /**
     * Applies to each registered player, whichever link type it uses.
     */
    public static void setAllAudioMute(boolean isMute) {
        for (VideoPlayer v : sVideoPlayerVec) {
            v.setAudioMute(isMute);
        }
    }

    private void normalStart() {
        // Runs only when the player is not playing and mTargetState is not STATE_PLAYING, so a
        // repeated start, or start after pause, returns at once.
        if (null != ijkMediaPlayer) {
            if (!isPlaying() && mTargetState != STATE_PLAYING) {
                try {
                    // Kronos playback opens the URL built by streamInfoCallback, not the one given
                    // to setStreamUrl.
                    if (mLinkType == KRNS_LINK) {
                        mStreamUrl = mStreamUrlKrns;
                    }
                    // tmppath is what the player opens and ip is what gets reported; both may be
                    // replaced below while mStreamUrl stays the original.
                    String tmppath = mStreamUrl;
                    String ip = "";
                    boolean useFastServer = false;

                    // Local files and pipes have no host, so ip stays "".
                    if (mPlayerStreamType != PlayerStreamType.PLAYER_STREAM_TYPE_LOCAL_FILE
                            && mPlayerStreamType != PlayerStreamType.PLAYER_STREAM_TYPE_PIPE) {
                        ip = SDKToolkit.getUrlHost(mStreamUrl);
                    }

                    // Fast-server info is expected as "flag|url|ip" and is used only when it
                    // splits into exactly three non-empty fields; "1|<url>|<ip>" gives
                    // useFastServer true, tmppath <url> and ip <ip>, while any other first
                    // character gives false.
                    if ( mStreamUrl.contains("ikHost=ws") && mStreamUrl.contains("ikOp=1")) {
                        String infoBack = SDKToolkit.getFastServerInfo(mStreamUrl);
                        if (!infoBack.isEmpty()) {
                            String[] splitInfo = infoBack.split("\\|");
                            if (splitInfo != null && splitInfo.length == 3 && splitInfo[0] != null && !splitInfo[0].isEmpty() &&
                                    splitInfo[1] != null && !splitInfo[1].isEmpty() && splitInfo[2] != null && !splitInfo[2].isEmpty()) {
                                useFastServer = (splitInfo[0].charAt(0) == '1') ? true : false;
                                tmppath  = splitInfo[1];
                                ip = splitInfo[2];
                            }
                        }
                        Log.e("lmm", "fastServerFlag "  + useFastServer + " finalString: " + tmppath + " serverIp: " + ip);
                    }

                    // The DNS-preference step runs after the fast-server step, so when it
                    // rewrites, its URL and IP win. It applies only to URLs with ikDnsOp= and
                    // without ikHost=pz.
                    if (!mStreamUrl.contains("ikHost=pz") && mStreamUrl.contains("ikDnsOp=")) {

                        int optimalLevel = 1, tmpLevel = 1;
                        // The threshold is the ordinal of InkeOptimalLevel_None, which is 1; a
                        // result level of 2 or more with a non-empty rebuilt URL replaces tmppath
                        // and ip, while levels 0 and 1 keep them.
                        tmpLevel = InkeOptimalLevel.InkeOptimalLevel_None.ordinal();
                        InkeLinkInfo result = NetworkLinkPreference.getOptimalLinkResult(mStreamUrl);
                        // The ping text is kept for getSdkDebugInfo even when no rewrite happens.
                        pingDebugInfo = result.pingDebugInfo;
                        optimalLevel = result.optimalLevel;

                        if (optimalLevel > tmpLevel) {
                            String tmpString = NetworkLinkPreference.rebuildStreamURL(mStreamUrl, result.optimalIp);
                            if (!tmpString.isEmpty()) {
                                tmppath = tmpString;
                                useFastServer = true;
                                ip = result.optimalIp;
                                Log.e("lmm", "[start] rebuildUrl : " + tmppath  + " mStreamUrl : " + mStreamUrl
                                        + " info.optimalLevel: " + optimalLevel + " optimizeLevel:" + tmpLevel);
                            }
                        }
                    }

                    // For pzsp URLs the detection result from setStreamUrl overrides any flag set
                    // above.
                    if (isPZSP) {
                        useFastServer = mDetectFastServerFlag;
                    }

                    // Kronos links were already reported in streamInfoCallback.
                    if (mLinkType != KRNS_LINK) {
                        QAContext.setStreamURL(false, mStreamUrl, tmppath, ip, useFastServer);
                    }

                    ijkMediaPlayer.setDataSource(tmppath);

                    QAContext.submitPlayerOpenInfo();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Event 5 fires before preparing; the buffering-start message fires the same code.
                if (null != mEventListener) {
                    mEventListener.onVideoEvent(5);
                }
                // The first-frame time base is static, so with several players the most recent
                // start, transform or playCache sets it for all.
                mRenderFirstFrameTime = System.currentTimeMillis();
                try {
                    ijkMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    Log.e("ljc", "start prepareAsync fail for:" + e);
                }

                mEnterRoomTime = System.currentTimeMillis();

                // The state becomes STATE_PLAYING even if prepareAsync threw, so later starts are
                // ignored until stop, reset, release or switchUrl changes it.
                mTargetState = STATE_PLAYING;
                // The display is applied after prepareAsync, holder first, then surface.
                if (null != mSurfaceHolder) {
                    ijkMediaPlayer.setDisplay(mSurfaceHolder);
                } else if (null != mSurface) {
                    ijkMediaPlayer.setDisplay(mSurface);
                }
            } else {
                return;
            }
        }
    }

    public boolean isPlaying() {
        // Zego playback is asked of the wrapper by stream id; otherwise the ijk player decides,
        // and no player counts as not playing.
        boolean result = false;
        if (mLinkType == ZEGO_LINK) {
            IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            result = mZegoWrapper.isPlayingStream(mZegoStreamID);
        } else {
            result = ijkMediaPlayer == null ? false : ijkMediaPlayer.isPlaying();
        }
        return result;
    }

    public void stop() {
        // The Zego branch only stops the wrapper stream and leaves mTargetState as it is.
        if (mLinkType == ZEGO_LINK) {
            ZegoLog.i("ZegoPlayer stopped stream: " + mZegoStreamID);
            IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            mZegoWrapper.stopPlay(mZegoStreamID);
        } else {
            if (null != ijkMediaPlayer) {
                Log.e("ljc", "player stop mTargetState:" + mTargetState);
                int netWorkState = netWorkState();

                // Only STATE_IDLE skips the stop; STATE_STOPED does not, so a second stop stops
                // and reports again.
                if (mTargetState != STATE_IDLE) {
                    // get cdn data at sp time when stop event
                    if (mCDNCacheInvokeCount <= 60) {
                        // A final CDN snapshot from debug slots 100 to 106 is stored only while
                        // the bitrate-message count is at most 60, the same cap the 91000 handler
                        // uses.
                        long cdnTime = ijkMediaPlayer.getDebugInfoLong(100);
                        long disperse = ijkMediaPlayer.getDebugInfoLong(101);
                        long interval = ijkMediaPlayer.getDebugInfoLong(102);
                        long size = ijkMediaPlayer.getDebugInfoLong(103);
                        long diff = ijkMediaPlayer.getDebugInfoLong(104);
                        long coming = ijkMediaPlayer.getDebugInfoLong(105);
                        long zeroAddCount = ijkMediaPlayer.getDebugInfoLong(106);
                        QAContext.setCdnCacheInfo(cdnTime, interval, size, diff, coming, zeroAddCount);
                    }

                    ijkMediaPlayer.stop();
                    mTargetState = STATE_STOPED;
                    // The normal-play report is submitted after each stop that passes the state
                    // check.
                    QAContext.submitNormalInfo();
                } else {
                    return;
                }
            }
        }
    }

    public void pause() {
        // Pauses only a playing ijk player and leaves mTargetState at STATE_PLAYING, so start does
        // not resume it, because normalStart returns while that state holds.
        if (ijkMediaPlayer != null && ijkMediaPlayer.isPlaying()) {
            ijkMediaPlayer.pause();
        }
    }

    public void setLoopPlay(boolean p) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setLooping(p);
        }
    }

    /**
     * Releases on the cached pool so the native release does not block the caller; the caller must
     * drop its reference, as release does by nulling ijkMediaPlayer straight after.
     */
    private void asyncReleasePlayer(final IjkMediaPlayer player) {
        final IjkMediaPlayer rleasePlayer = player;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                rleasePlayer.release();
                Log.e("ljc", "asyncReleasePlayer over");
            }
        });
    }

    public void release() {
        Log.e("ljc", "release() call mZegoStreamID:" + mZegoStreamID + " mLinkType:" + mLinkType);
        if (sVideoPlayerVec != null) {
            // Breaking right after the removal stops the for-each from stepping through the
            // changed Vector, which would throw ConcurrentModificationException.
            for (VideoPlayer v : sVideoPlayerVec) {
                if (v == this) {
                    sVideoPlayerVec.remove(v);
                    break;
                }
            }
            // Audio focus is given up only when the last registered player is released.
            if (sVideoPlayerVec.isEmpty()) {
                abandonAudioFocus();
            }
        }

        // The Zego branch stops the stream, leaves the ijk player alone and resets the link type.
        // Only "mlinkm" streams log out of their room.
        if (mLinkType == ZEGO_LINK) {
            stop();
            if (!TextUtils.isEmpty(mZegoStreamID) && mZegoStreamID.contains("mlinkm")) {
                IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
                mZegoWrapper.logoutRoom();
            }

            // With the link type back at DEFAULT_LINK, start does nothing until setStreamUrl
            // chooses a path again.
            mLinkType = DEFAULT_LINK;
        } else {
            // Any existing ijk player is released here, whatever its state.
            if (null != ijkMediaPlayer) {
                // A playing player is stopped first so its normal-play report is sent before the
                // native release.
                if (isPlaying()) {
                    stop();
                }
                asyncReleasePlayer(ijkMediaPlayer);
                ijkMediaPlayer = null;
                mTargetState = STATE_IDLE;

                // The pending retry is removed so it cannot run against a released player, then
                // dropped; setSwitchUrlMessage saves and restores it around this call.
                if (mErrorHandler != null) {
                    mErrorHandler.removeCallbacks(mErrorRunnable);
                }
                if (mErrorRunnable != null) {
                    mErrorRunnable = null;
                }

                // Without a context, netWorkState returns 0 from now on.
                if (mContext != null) {
                    mContext = null;
                }

                // Clearing the flag makes the next krns start request stream info again.
                mKronosRoomInfoGet = false;
            }
        }

    }

    public void setAudioMute(boolean mute) {
        // Zego mute maps to volume 0 and unmute to 40; the ijk path sets both the player mute and
        // the psAudioMute flag (1 muted, 0 not).
        if (mLinkType == ZEGO_LINK) {
            IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            int volume = mute ? 0 : 40;
            mZegoWrapper.setVolume(mZegoStreamID, volume);
        } else {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.setAudioMute(mute);
                if (mute) {
                    ijkMediaPlayer.psAudioMute(1);
                } else {
                    ijkMediaPlayer.psAudioMute(0);
                }
            }
        }
    }

    /**
     * Splits a comma list in the order download time, speed, file size, URL, server IP into static
     * fields read by getShortVideoLog; "120,300,4096,<url>,<ip>" fills all five. StringTokenizer
     * skips empty fields between commas, and fewer than five tokens throw NoSuchElementException
     * before the listener is called.
     */
    private static void get_video_play_info(String download_param, String vid) {
        StringTokenizer communities = new StringTokenizer(download_param, ",");
        mDownloadTime = communities.nextToken();
        mSpeed = communities.nextToken();
        mFsize = communities.nextToken();
        mUrl = communities.nextToken();
        mServerIp = communities.nextToken();
        mVid = vid;

        if (null != mCacheDownloadInfoListener) {
            mCacheDownloadInfoListener.OnCacheDownloadInfoEventListener(download_param, vid);
        }
    }

    /**
     * The SEI listener is static, so the one set last, by any player, receives the payload.
     */
    private static void get_video_play_sei_info(int type, int size, ByteBuffer data) {
      if (null != mSeiEventListener) {
          mSeiEventListener.onSeiInfo(type, size, data);
      }
    }

    /**
     * Duration and bitrate are stored as strings in static fields for the next short-video report.
     */
    private static void get_video_metadata_info(String vid, float duration, int bitrate) {
        com.quavatro.meelivevideo.Log.e("lhf", "bitrate:" + bitrate);
        mVideoDuration = String.valueOf(duration);
        mBitRate = String.valueOf(bitrate);
    }

    /**
     * Static, so it holds the stall length from whichever player last ended buffering.
     */
    public static String getCacheDuration() {
        return mCacheDuration;
    }

    /**
     * Static, set when any player renders its first frame after the shared time base.
     */
    public static String getRenderFirstFrameTime() {
        return mFirstRenderDuration;
    }


    public void setEventListener(EventListener l) {
        mEventListener = l;
    }

    /**
     * Stored statically even though set through an instance, so it replaces the listener for every
     * player.
     */
    public void setSeiInfoEventListener(VideoPlayerSeiInfoEventListener l) {
        mSeiEventListener = l;
    }

    public void setCacheDownloadProEventListener(CacheDownloadProEventListener l){
        mCacheDownloadProListener = l;
    }

    public void setCacheDownloadErrorCodeEventListener(CacheDownloadErrorCodeEventListener l) {
        mCacheDownloadErrorCodeListener = l;
    }

    public void setVideoRotationChangedEventListener(VideoRotationChangedEventListener l) {
        mRotationChangedListener = l;
    }

    public void setVideoSizeChangedListener(VideoSizeChangedListener l) {
        mVideoSizeChangedListener = l;
    }

    /**
     * Shared by all players; receives the raw comma list before nothing else is done with it.
     */
    public static void setCacheDownloadInfoListener(CacheDownloadInfoEventListener l) {
        mCacheDownloadInfoListener = l;
    }


    /**
     * Resets the first-frame time base and switches the player to the new address; failures are
     * logged and not rethrown, whatever the throws clause says.
     */
    public void transform(String transform_url) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            try {
                mRenderFirstFrameTime = System.currentTimeMillis();
                ijkMediaPlayer.transform(transform_url);
            } catch (Exception e) {
                Log.e("ljc", "transform fail for:" + e);
            }
        }
    }

    public void playCache(String vid, String face_tex) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            try {
                mRenderFirstFrameTime = System.currentTimeMillis();
                ijkMediaPlayer.playCache(vid, face_tex);
            } catch (Exception e) {
                Log.e("ljc", "playCache fail for:" + e);
            }
        }
    }

    /**
     * Acts only when face_tex contains ".mp4"; other values do nothing.
     */
    public void playCacheBackground(String vid, String face_tex) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            try {
                mRenderFirstFrameTime = System.currentTimeMillis();
                if (face_tex.contains(".mp4")) {
                    ijkMediaPlayer.playCacheBackground(vid, face_tex);
                }
            } catch (Exception e) {
                Log.e("ljc", "playCacheBackground fail for:" + e);
            }
        }
    }

    /**
     * Returns false when there is no player or the check throws.
     */
    public boolean checkPreDownloadedFile(String head) throws IllegalStateException {
        boolean isFile = false;
        if (ijkMediaPlayer != null) {
            try {
                isFile = ijkMediaPlayer.checkPreDownloadedFile(head);
            } catch (Exception e) {
                Log.e("ljc", "playCacheBackground fail for:" + e);
            }
        }

        return isFile;
    }

    public void enableFilter(boolean enable) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.enableFilter(enable);
        }
    }

    public void setFilterType(String filter_image_path, int imgIndex) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setFilterType(filter_image_path, imgIndex);
        }
    }

    public void enableVideoFadeOut(boolean enable_fade_out) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.enableVideoFadeOut(enable_fade_out);
        }
    }

    /**
     * The flag makes the next buffering end emit event 17; the seek-complete message (what 2)
     * clears it.
     */
    public void Seek(long time) {
        if (ijkMediaPlayer != null) {
            isJustDoSeek = true;
            ijkMediaPlayer.seekTo(time);
        }
    }

    /**
     * Position and duration read 0 when no player exists.
     */
    public long getCurrentPosition() {
        return ijkMediaPlayer == null ? 0 : ijkMediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return ijkMediaPlayer == null ? 0 : ijkMediaPlayer.getDuration();
    }

    /**
     * The audio-dump calls return 0 when no player exists, so 0 cannot tell a missing player from
     * a native result.
     */
    public int setAudioDumpPath(String path) throws IllegalStateException {
        return ijkMediaPlayer == null ? 0 : ijkMediaPlayer.setAudioDumpPath(path);
    }

    public int setAudioDumpStart() throws IllegalStateException {
        return ijkMediaPlayer == null ? 0 : ijkMediaPlayer.setAudioDumpStart();
    }

    public int setAudioDumpStop() throws IllegalStateException {
        return ijkMediaPlayer == null ? 0 : ijkMediaPlayer.setAudioDumpStop();
    }

    public void setAudioFade(int value) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setAudioFade(value);
        }
    }

    public void setAudioGain(int value) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setAudioGain(value);
        }
    }

    /**
     * Zego takes an integer percent: 0.4 becomes 40, and the cast truncates, so 0.399 becomes 39.
     * The ijk player gets the float as is.
     */
    public void setVolume(float v) {
        if (mLinkType == ZEGO_LINK) {
            IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            int volume = (int) (v * 100.f);
            mZegoWrapper.setVolume(mZegoStreamID, volume);
        } else {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.setVolume_(v);
            }
        }
    }

    public void setPlayerCachePreload(String PreLoadDir, long PreLoadSize) throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setPlayerCachePreload(PreLoadDir, PreLoadSize);
        }
    }

    public void stopPlayerCachePreload() throws IllegalStateException {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.stopPlayerCachePreload();
        }
    }

    public void setAudioSID(int sid) {
        // The id is remembered so reset, the error and completion listeners and switchUrl can
        // apply it to a reset or new player.
        curSid = sid;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setAudioSID(sid);
        }
    }

    public int getVoicePower() {
        int power = 0;
        // Zego reports the stream's sound level; the ijk path reports the player's voice power, 0
        // without a player.
        if (mLinkType == ZEGO_LINK) {
            IZegoSaber mZegoWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            power = mZegoWrapper.getSoundLevelOfStream(mZegoStreamID);
        } else {
            power = ijkMediaPlayer != null ? ijkMediaPlayer.getVoicePower() : 0;
        }
        return power;
    }

    /*
     * info  : submit short video sp info
     */
    public void getShortVideoLog(String urlString) {
        // Each call switches the short-video context to log type 768 and reports the static values
        // last filled by get_video_play_info and get_video_metadata_info; before those arrive they
        // are null.
        QAContextShortVideo.changeLogType(768);
        QAContextShortVideo.setShortVideoDownloadInfo(mServerIp, mSpeed,
                mFsize, mVid, urlString);
        QAContextShortVideo.setShortVideoPlayInfo(mBitRate, mVideoDuration);
        QAContextShortVideo.setShortVideoPlayCacheDuration(mDownloadTime);
        QAContextShortVideo.submitShortVideoInfo();
    }

    /*
     * info  : start playing from the given time
     * params  ：
     *          seek_time : [in] seek time
     */
    public void startPlayTime(long seek_time) {
        // Ignored when no player exists.
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.startPlayTime(seek_time);
        }
    }


    public void playMusic(String pathUrl, long time) {
        Log.e("ljc", "music path:" + pathUrl + " pos:" + time);
        // Switches the source with transform, then starts from the given position; exceptions are
        // not caught here, unlike transform.
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.transform(pathUrl);
            ijkMediaPlayer.startPlayTime(time);
        }
    }

    public String getPlayerDebugInfo() {
        String ret = "";
        // Returns "" without a player; otherwise width, height, stall count, total stall ms, the
        // metadata string and the cache string joined by commas.
        if (ijkMediaPlayer == null) {
            ret = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(ijkMediaPlayer.getVideoWidth()).append(",")
                    .append(ijkMediaPlayer.getVideoHeight()).append(",")
                    .append(bufferedCount).append(",")
                    .append(totalBufferedDuration).append(",")
                    .append(ijkMediaPlayer.getDebugMetaData()).append(",")
                    .append(ijkMediaPlayer.getDebugCacheInfo());

            ret = sb.toString();
        }
        return ret;
    }

    public String getSdkDebugInfo() {
        StringBuilder sb = new StringBuilder();
        String ret = "";
        // Without a player the same labelled lines are filled with zeros, nulls and "<off>".
        if (ijkMediaPlayer == null) {
            sb.append("URL:").append(" null")
                    .append("\n").append("宽高:").append(" null")
                    .append(" ").append("秒开:").append(0).append("ms")
                    .append(" IP:").append(" null")
                    .append("\n").append("缓冲:").append(0).append("ms")
                    .append(" ").append("倍速:").append(0.0)
                    .append(" ").append("观察时长:").append(0).append("s")
                    .append(" ").append("追赶:").append(0).append("次")
                    .append("\n").append("当前码率:").append(0).append("KB/s")
                    .append(" ").append("帧率:").append(0).append("fps")
                    .append("\n").append("总共卡顿次数:").append(0)
                    .append(" ").append("总卡顿时间:").append(0)
                    .append("\n").append("Ping:").append("<off>");

            ret = sb.toString();
        } else {
            // Debug slots 1 and 8 are divided by 1000 for the milliseconds shown: slots 1,000,000
            // and 1,450,000 give 450; a value of 0 or less is shown as 0.
            long fisrtFrameTime = (ijkMediaPlayer.getDebugInfoLong(8) - ijkMediaPlayer.getDebugInfoLong(1)) / 1000;
            long temp = 0;
            // Rate is slot 11 divided by 1000 (1100 shows 1.1), observation time is slot 12
            // divided by 1000, and bitrate is mCurBitrate times 8 over 1000, so 125,000 shows
            // 1000.
            sb.append("URL:").append(mStreamUrl)
                    .append("\n").append("宽高:").append(ijkMediaPlayer.getVideoWidth())
                    .append("x").append(ijkMediaPlayer.getVideoHeight())
                    .append(" ").append("秒开:").append(fisrtFrameTime > 0 ? fisrtFrameTime : temp).append("ms")
                    .append(" IP:").append(curIPString)
                    .append("\n").append("缓冲:").append(ijkMediaPlayer.getDebugInfoLong(9)).append("ms")
                    .append(" ").append("倍速:").append((float)(ijkMediaPlayer.getDebugInfoLong(11))/1000.0)
                    .append(" ").append("观察时长:").append(ijkMediaPlayer.getDebugInfoLong(12) / 1000)
                    .append(" ").append("追赶:").append(ijkMediaPlayer.getDebugInfoLong(14)).append("次")
                    .append("\n").append("当前码率:").append(getCurPlayerBitrate() * 8 / 1000).append("kbps")
                    .append(" ").append("帧率:").append(ijkMediaPlayer.getDebugInfoLong(13)).append("fps")
                    .append("\n").append("总共卡顿次数:").append(bufferedCount)
                    .append(" ").append("总卡顿时间:").append(totalBufferedDuration)
                    .append("\n").append("Ping:").append(pingDebugInfo);

            ret = sb.toString();
        }
        return ret;
    }

    public void switchUrl(String url, int playerNum, long psdemux) {
        // Not for Zego links or a missing player, and a player in STATE_IDLE (never started, reset
        // or released) is left alone.
        if (mLinkType == ZEGO_LINK || null == ijkMediaPlayer) {
            return;
        }
        Log.e("ljc", "2 switch new newUrl:" + url);
        if (TextUtils.isEmpty(url) || mTargetState == STATE_IDLE) {
            return;
        }

        if (isPlaying()) {
            stop();
        }

        // This release runs on the calling thread, unlike release(), which hands it to the thread
        // pool.
        ijkMediaPlayer.release();
        // Going idle and clearing the Kronos flag lets setStreamUrl accept the new URL and makes a
        // krns start request fresh info.
        mTargetState = STATE_IDLE;
        mKronosRoomInfoGet = false;

        ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, playerNum, psdemux);
        setIJKPlayerOption();

        // Listeners must be attached again because the player object is new; the display is
        // applied later by normalStart from the stored holder or surface.
        ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
        ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);

        // The new stream is always treated as live.
        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        setStreamUrl(url, false);
        start();
    }

    public void switchUrl(String url, int playerNum, long psdemux, int subtitle_id) {
        // Same steps as the three-argument overload, plus the audio id set on the new player
        // before the URL.
        if (mLinkType == ZEGO_LINK || null == ijkMediaPlayer) {
            return;
        }
        Log.e("ljc", "switch new newUrl:" + url);
        if (TextUtils.isEmpty(url) || mTargetState == STATE_IDLE) {
            return;
        }

        if (isPlaying()) {
            stop();
        }

        ijkMediaPlayer.release();
        mTargetState = STATE_IDLE;
        mKronosRoomInfoGet = false;

        ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, playerNum, psdemux);
        setIJKPlayerOption();

        ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
        ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);

        // curSid is updated so later resets and error retries keep this id.
        curSid = subtitle_id;
        ijkMediaPlayer.setAudioSID(subtitle_id);
        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        setStreamUrl(url, false);
        start();
    }


    public void reset() {

        // Does nothing without a player or when already idle.
        if (ijkMediaPlayer == null || mTargetState == STATE_IDLE) {
            return;
        }

        if (isPlaying()) {
            stop();
        }

        // After the native reset the defaults and the audio id are applied again, and going idle
        // lets setStreamUrl take a new URL.
        ijkMediaPlayer.reset();
        setIJKPlayerOption();
        ijkMediaPlayer.setAudioSID(curSid);
        mTargetState = STATE_IDLE;

    }

    public String getStreamURL() {
        return mStreamUrl;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * stop leaves mTargetState at STATE_STOPED rather than idle, so attachViewAndStart can reopen
     * the same mStreamUrl through normalStart without calling setStreamUrl.
     */
    public void detachViewAndStop() {
        stop();
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setDisplay((Surface)null);
            ijkMediaPlayer.reset();
        }
    }

    public void attachViewAndStart() {
        if (ijkMediaPlayer != null) {
            // The stored surface is bound again before start; normalStart then applies the display
            // once more after prepareAsync.
            ijkMediaPlayer.setDisplay(mSurface);
        }
        start();
    }


    /**
     * Holds the arg2 of the last 91000 message, 0 before any arrives.
     */
    public int getCurPlayerBitrate() {
        return mCurBitrate;
    }

    /**
     * Read only by setStreamUrl and start, so it must be set before the URL.
     */
    public void setForceUseFastStream(boolean useFS) {
        forceUseFastStream = useFS;
    }

    public String getCurIPString() {
        return curIPString;
    }

    /**
     * JSON timing summary from the first-render message or the native open event; null until one
     * of them fires.
     */
    public String getPlayerOpenDetail() {
        return playerOpenDetail;
    }

    /**
     * handle player callbacks
     */
    private IMediaPlayer.OnInkeMessageListener mInkeMessageListener = new IMediaPlayer.OnInkeMessageListener() {
        @Override
        public void onMessage(Message msg, Object obj) {
            // Messages are dropped when no event listener is set or the player is gone.
            if (null != mEventListener && ijkMediaPlayer != null) {
                switch (msg.what) {
                    case 1:
                        // Connection finished: QA is told and event 603 is sent.
                        QAContext.setConnectionFinish();
                        mEventListener.onVideoEvent(603);
                        break;

                    case 5:
                        // Width in arg1 and height in arg2 go to QA and to the size listener.
                        QAContext.setVideoSize(msg.arg1, msg.arg2);
                        Log.e("lzq", "video size:" + msg.arg1);
                        if (mVideoSizeChangedListener != null) {
                            mVideoSizeChangedListener.OnVideoSizeChanged(msg.arg1, msg.arg2);
                        }
                        break;
                    case 2:
                        // seek
                        isJustDoSeek = false;
                        // Seek complete sends events 9 and 18.
                        mEventListener.onVideoEvent(9);
                        mEventListener.onVideoEvent(18);
                        break;

                    case 100:
                        // Clears a pending seek and submits the exception report.
                        isJustDoSeek = false;
                        QAContext.submitExceptionInfo();
                        break;

                    case 6000:
                        // arg1 picks the sub-event; for 91000 arg2 is the video bitrate, passed to
                        // QA as stream, network and video bitrate.
                        if (msg.arg1 == 91000) {
                            // bitrate update
                            int videoBitrate = msg.arg2;
                            mCurBitrate = videoBitrate;
                            mEventListener.onVideoEvent(501);
                            QAContext.setStreamBitrate(videoBitrate, (int) ijkMediaPlayer.getAudioCachedDuration());
                            QAContext.setNetworkBitrate(videoBitrate);
                            QAContext.setVideoBitrate(videoBitrate);

                            // The count grows on every bitrate message for the object's life, so
                            // only the first 60 may sample. A sample is taken when the wall-clock
                            // second is a multiple of 5 (15,200 ms gives 15, sampled; 12,345 ms
                            // gives 12, skipped) and stored only when slots 101 and 102 match.
                            if (++mCDNCacheInvokeCount <= 60) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime / 1000 % 5 == 0) {
                                    long cdnTime = ijkMediaPlayer.getDebugInfoLong(100);
                                    long disperse = ijkMediaPlayer.getDebugInfoLong(101);
                                    long interval = ijkMediaPlayer.getDebugInfoLong(102);
                                    long size = ijkMediaPlayer.getDebugInfoLong(103);
                                    long diff = ijkMediaPlayer.getDebugInfoLong(104);
                                    long coming = ijkMediaPlayer.getDebugInfoLong(105);
                                    long zeroAddCount = ijkMediaPlayer.getDebugInfoLong(106);

                                    if (disperse == interval) {
                                        QAContext.setCdnCacheInfo(cdnTime, interval, size, diff, coming, zeroAddCount);
                                    }
                                }
                            }
                        } else if (msg.arg1 == 91005) {
                            // The Kronos play info arrives as a JSON string in msg.obj.
                            if (msg.obj != null) {
                                String json = (String) msg.obj;
                                QAContext.setKronosPlayInfo(json);
                            }
                        } else if (msg.arg1 == 91060) {
                            // arg2 carries the value for each of these two reports.
                            QAContext.setPowerInfoDiffTime(msg.arg2);
                        } else if (msg.arg1 == 91070) {
                            QAContext.setPowerInfoBuffTime(msg.arg2);
                        }
                        break;
                    case 10016:
                        // Progress is reported only when arg2 differs from the last value; the
                        // start value -1 lets a first 0 through.
                        if (mCacheDownloadProListener != null && mLastCachePro != msg.arg2) {
                            mLastCachePro = msg.arg2;
                            mCacheDownloadProListener.onCacheVideoDownloadEvent(msg.arg1, msg.arg2, (String) msg.obj);
                        }
                        break;
                    case 10017:
                        // Error codes are reported only on change; the start value 0 means a first
                        // code of 0 is never reported.
                        if (mCacheDownloadErrorCodeListener != null && mLastCacheErrorCode != msg.arg2) {
                            mLastCacheErrorCode = msg.arg2;
                            com.quavatro.meelivevideo.Log.e("lhf", "______________________msg");
                            mCacheDownloadErrorCodeListener.onCacheVideoDownloadErrorCodeEvent(msg.arg1, msg.arg2, (String) msg.obj);
                        }
                        break;
                    case 10018:
                        // Sent on as event 16.
                        mEventListener.onVideoEvent(16);
                        break;
                    case 91006:
                        // Kronos redispatch request
                        Log.e("ljc", "Kronos player redispatch, SSRC : " + mKronosSSRC);
                        // Playback is stopped before the redispatch request with the SSRC saved by
                        // streamInfoCallback.
                        stop();
                        mKronosRoom.kronosRedispatch(false, mKronosSSRC);
                        break;
                    case 91040:
                        // Marks a stall start, then compares the oldest and newest window entries;
                        // first entry 5000 ms and 3 stalls, last 27000 ms and 9 stalls, gives
                        // 22000 ms over the 20000 default and event 502. A zero interval, a zero
                        // count or an empty list skips the check.
                        isBufferedStart = true;
                        lastBufferedStartTime = System.currentTimeMillis();

                        if (observedInterval != 0 && observedBufferedCount != 0 && !bufferedList.isEmpty()) {
                            BufferedBlockObject bbOFirst = bufferedList.get(0);
                            BufferedBlockObject bbOLast = bufferedList.get(bufferedList.size() - 1);
                            int durationPer = (int) Math.abs(bbOFirst.getTotalBufferedDuration() - bbOLast.getTotalBufferedDuration());
                            int countPer = (int) Math.abs(bbOFirst.getBufferedCount() - bbOLast.getBufferedCount());
                            if (durationPer > observedBufferedDuration || countPer > observedBufferedCount) {
                                mEventListener.onVideoEvent(502);
                            }
                        }
                        break;
                    case 91050:
                        // A stall end counts only after a stall start has been seen; its length is
                        // added to the running total.
                        if (isBufferedStart && lastBufferedStartTime > 0) {
                            bufferedCount++;

                            long curTime = System.currentTimeMillis();
                            int per = (int) (curTime - lastBufferedStartTime);
                            totalBufferedDuration = totalBufferedDuration + per;

                            BufferedBlockObject bbO = new BufferedBlockObject(curTime, totalBufferedDuration, bufferedCount);

                            // Entries older than observedInterval relative to now are dropped
                            // before the new snapshot is added; with 60000 ms, an entry from
                            // t=10,000 is dropped when one at t=75,000 arrives.
                            Iterator<BufferedBlockObject> iterator = bufferedList.iterator();
                            while (iterator.hasNext()) {
                                BufferedBlockObject vo = iterator.next();
                                if (bbO.getCurTime() - vo.getCurTime() > observedInterval) {
                                    iterator.remove();
                                }
                            }

                            bufferedList.add(bbO);
                        }
                        break;
                    case 200:
                        switch (msg.arg1) {
                            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                                // Rotation in degrees comes in arg2.
                                if (mRotationChangedListener != null) {
                                    mRotationChangedListener.OnVideoRotationChangedDegree(msg.arg2);
                                }
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                // The static start time feeds mCacheDuration at buffering end; QA
                                // marks an interruption and events 5 and 110 are sent.
                                mLoadingDuration = System.currentTimeMillis();
                                Log.e("ljc2", "player setInteruption");
                                QAContext.setInteruption();
                                mEventListener.onVideoEvent(5);
                                mEventListener.onVideoEvent(110);
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                // Buffering end records the stall length, resumes QA, fills an
                                // unknown pzsp server IP, sends 17 if a seek was pending, then
                                // always 6.
                                mCacheDuration = String.valueOf(System.currentTimeMillis() - mLoadingDuration);
                                QAContext.setContinue();
                                if (isPZSP && curIPString == null) {
                                    String serverIP = ijkMediaPlayer.getNodeIp();
                                    Log.e("ljc" , "pzsp  MEDIA_INFO_BUFFERING_END serverIP:" + serverIP);
                                    curIPString = serverIP;
                                }
                                if (isJustDoSeek) {
                                    isJustDoSeek = false;
                                    mEventListener.onVideoEvent(17);
                                }
                                mEventListener.onVideoEvent(6);
                                break;
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                                // Each phase is the gap between consecutive debug slots divided by
                                // 1000: slots 1, 2, 3 at 0, 40000 and 90000 give init 40 and
                                // connect 50. Audio and video open times use slots 15 to 18.
                                long countTime = System.currentTimeMillis();
                                mFirstRenderDuration = String.valueOf(countTime - mRenderFirstFrameTime);

                                if (isPZSP) {
                                    String serverIP = ijkMediaPlayer.getNodeIp();
                                    Log.e("ljc" , "pzsp serverIP:" + serverIP);
                                    QAContext.setServerIP(serverIP);
                                    curIPString = serverIP;
                                }
                                long player_init_time = ijkMediaPlayer.getDebugInfoLong(1);
                                long connect_start_time = ijkMediaPlayer.getDebugInfoLong(2);
                                long connect_end_time = ijkMediaPlayer.getDebugInfoLong(3);
                                long first_response_time = ijkMediaPlayer.getDebugInfoLong(4);
                                long http_code = ijkMediaPlayer.getDebugInfoLong(5);
                                long open_success_time = ijkMediaPlayer.getDebugInfoLong(6);
                                long decode_first_frame_time = ijkMediaPlayer.getDebugInfoLong(7);
                                long render_first_frame_time = ijkMediaPlayer.getDebugInfoLong(8);
                                long audio_start_time = ijkMediaPlayer.getDebugInfoLong(15);
                                long audio_end_time = ijkMediaPlayer.getDebugInfoLong(16);
                                long video_start_time = ijkMediaPlayer.getDebugInfoLong(17);
                                long video_end_time = ijkMediaPlayer.getDebugInfoLong(18);

                                long init_time = (connect_start_time - player_init_time) / 1000;
                                long connect_time = (connect_end_time - connect_start_time) / 1000;
                                long first_rsp_time = (first_response_time - connect_end_time) / 1000;
                                long open_success_t = (open_success_time - first_response_time) / 1000;
                                long decode_fft = (decode_first_frame_time - open_success_time) / 1000;
                                long render_fft = (render_first_frame_time - decode_first_frame_time) / 1000;
                                long all_time = (render_first_frame_time - player_init_time) / 1000;
                                long audio_time = (audio_end_time - audio_start_time) / 1000;
                                long video_time = (video_end_time - video_start_time) / 1000;
                                long video_end_to_decode_frame_time = (decode_first_frame_time - video_end_time) / 1000;
                                int vdectype = -1;
                                // Decoder type is 0 for software, 1 for MediaCodec, and -1 for
                                // anything else.
                                switch (ijkMediaPlayer.getVideoDecoder()) {
                                    case IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC:
                                        vdectype = 0;
                                        break;
                                    case IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC:
                                        vdectype = 1;
                                        break;
                                    default:
                                        break;
                                }
                                playerOpenDetail = "{";
                                playerOpenDetail += "\"init_time\":" + init_time + ",";
                                playerOpenDetail += "\"connect_time\":" + connect_time + ",";
                                playerOpenDetail += "\"first_rsp_time\":" + first_rsp_time + ",";
                                playerOpenDetail += "\"open_success_t\":" + open_success_t + ",";
                                playerOpenDetail += "\"decode_fft\":" + decode_fft + ",";
                                playerOpenDetail += "\"render_fft\":" + render_fft + ",";
                                playerOpenDetail += "\"http_code\":" + http_code + ",";
                                playerOpenDetail += "\"all_time\":" + all_time + ",";
                                playerOpenDetail += "\"audio_open\":" + audio_time + ",";
                                playerOpenDetail += "\"video_open\":" + video_time + ",";
                                playerOpenDetail += "\"video_end_to_first_decode\":" + video_end_to_decode_frame_time + ",";
                                playerOpenDetail += "\"DecoderMode\":" + vdectype + "}";

                                Log.e("ljc", "player open use time:" + all_time + " playerOpenDetail:"  + playerOpenDetail);
                                QAContext.setPlayerOpenDetailTimeInfo(playerOpenDetail);
                                // Events 6 and 602 are sent and the open report submitted; the
                                // native open event sends the same pair with a shorter JSON.
                                mEventListener.onVideoEvent(6);
                                mEventListener.onVideoEvent(602);
                                QAContext.submitPlayerOpenInfo();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };


    private IjkMediaPlayer.OnMediaCodecSelectListener WhiltelistMediaCodecSelector = new IjkMediaPlayer.OnMediaCodecSelectListener() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
            // Returns a decoder name, or null to leave the choice to the player; MediaCodecList's
            // per-index lookup needs API 16, so older systems always get null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                return null;

            if (TextUtils.isEmpty(mimeType))
                return null;

            // with the white list on, only decode mode 1 picks a codec here
            boolean notHardCodec = mEnableWhiteList
                    && (1 != AdaptConfigMgr.getInstance().getDecodeMode());
            if (notHardCodec) {
                return null;
            }

            Log.i("=====dc", String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d",
                    mimeType, profile, level));

            ArrayList<IjkMediaCodecInfo> candidateCodecList = new ArrayList<IjkMediaCodecInfo>();
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; ++i) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                Log.d("=====dc", String.format(Locale.US, "  found codec: %s", codecInfo.getName()));
                // Encoders are skipped; a decoder counts once for each supported type that matches
                // the MIME type, ignoring case.
                if (codecInfo.isEncoder())
                    continue;

                String[] types = codecInfo.getSupportedTypes();
                if (types == null)
                    continue;
                for (String type : types) {
                    if (TextUtils.isEmpty(type))
                        continue;
                    Log.d("=====dc", String.format(Locale.US, "    mime: %s", type));

                    // not support mime
                    if (!type.equalsIgnoreCase(mimeType))
                        continue;

                    // setupCandidate may refuse a codec, which is then skipped.
                    IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, mimeType);
                    if (candidate == null)
                        continue;

                    candidateCodecList.add(candidate);
                    Log.i("=====dc", String.format(Locale.US, "candidate codec: %s rank=%d", codecInfo.getName(), candidate.mRank));
                    candidate.dumpProfileLevels(mimeType);
                }
            }

            if (candidateCodecList.isEmpty()) {
                // don't use any hardcodec
                return null;
            } else {
                IjkMediaCodecInfo bestCodec = candidateCodecList.get(0);

                // The strict comparison keeps the earliest of equal ranks: ranks 200, 600, 600
                // select the first 600.
                for (IjkMediaCodecInfo codec : candidateCodecList) {
                    if (codec.mRank > bestCodec.mRank) {
                        // find a better codec
                        bestCodec = codec;
                    }
                }

                // A best rank below 600 is refused and null returned.
                if (bestCodec.mRank < 600) {
                    Log.w("=====dc", String.format(Locale.US, "unaccetable codec: %s", bestCodec.mCodecInfo.getName()));
                    // don't use any hardcodec
                    return null;
                } else {
                    Log.i("=====dc", String.format(Locale.US, "selected codec: %s rank=%d", bestCodec.mCodecInfo.getName(), bestCodec.mRank));
                    return bestCodec.mCodecInfo.getName();
                }
            }
        }
    };

    /**
     * Snapshot of the running stall count and total stall time at one moment; the difference
     * between the oldest and newest snapshots in the window gives the recent stall load.
     */
    class BufferedBlockObject
    {
        private long curTime;
        private long totalBufferedDuration;
        private long bufferedCount;

        public BufferedBlockObject(long curTime, long totalBufferedDuration, long bufferedCount) {
            this.curTime = curTime;
            this.totalBufferedDuration = totalBufferedDuration;
            this.bufferedCount = bufferedCount;
        }

        public long getCurTime() {
            return curTime;
        }

        public void setCurTime(long curTime) {
            this.curTime = curTime;
        }

        public long getTotalBufferedDuration() {
            return totalBufferedDuration;
        }

        public void setTotalBufferedDuration(long totalBufferedDuration) {
            this.totalBufferedDuration = totalBufferedDuration;
        }

        public long getBufferedCount() {
            return bufferedCount;
        }

        public void setBufferedCount(int bufferedCount) {
            this.bufferedCount = bufferedCount;
        }
    }

    /**
     * Window length in ms, stall-count threshold and stall-time threshold in ms; a zero window or
     * zero count turns the 91040 alarm off.
     */
    public void setObserveParameters(int observedInterval, int observedBufferedCount, int observedBufferedDuration) {
        this.observedInterval = observedInterval;
        this.observedBufferedCount = observedBufferedCount;
        this.observedBufferedDuration = observedBufferedDuration;
    }

    public enum PlayerStreamType
    {
        PLAYER_STREAM_TYPE_LIVE,
        PLAYER_STREAM_TYPE_VOD,
        PLAYER_STREAM_TYPE_LOCAL_FILE,
        PLAYER_STREAM_TYPE_PIPE
    }

    public enum ServiceProviderType {
        SPStandardHTTP_RTMP,
        SPChinaNetCenter,
        SPPowerinfo
    }

    /**
     * Only the ordinal of InkeOptimalLevel_None is read, as the rewrite threshold in normalStart,
     * so reordering these constants changes which levels rewrite the URL.
     */
    public enum InkeOptimalLevel {
        InkeOptimalLevel_BanOptimal,
        InkeOptimalLevel_None,
        InkeOptimalLevel_LocalDNS,
        InkeOptimalLevel_Domain,
        InkeOptimalLevel_Stream,
        InkeOptimalLevel_LocalDNS_With_Ping,
        InkeOptimalLevel_Domain_With_Ping,
        InkeOptimalLevel_Stream_With_Ping,
        InkeOptimalLevel_LocalDNS_Best_With_Ping,
        InkeOptimalLevel_Count,
    }

    /**
     * normalStart prefers the holder over the surface when both are set.
     */
    SurfaceHolder mSurfaceHolder = null;
    Surface mSurface = null;
    private String TAG = "VideoPlayer";

    /**
     * Each player keeps its own context, and release() sets only this player's reference to null.
     */
    private WeakReference<Context> mContext;
    /**
     * Static, taken from the first player's context and shared by all focus calls.
     */
    private static AudioManager mAudioManager;

    private String mStreamUrl = "";
    private String mStreamUrlKrns = "";

    /**
     * Of these states only idle, playing and stopped are assigned in this class.
     */
    private int mTargetState = STATE_IDLE;
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_STOPED = 4;

    /**
     * Registry of live players for muting and focus; created by the first constructor.
     */
    private static Vector<VideoPlayer> sVideoPlayerVec;

    /**
     * Last reported cache progress and error code, used to suppress repeats.
     */
    private int mLastCachePro = -1;
    private int mLastCacheErrorCode = 0;

    private int mCurBitrate = 0;
    /**
     * Counts bitrate messages over the object's life and caps CDN sampling at 60.
     */
    private int mCDNCacheInvokeCount = 0;

    private boolean mDetectFastServerFlag = false;

    /**
     * These short-video values are static, so the last writer among all players wins.
     */
    static private String mVideoDuration;
    static private String mDownloadTime;
    static private String mSpeed;
    static private String mFsize;
    static private String mUrl;
    static private long mLoadingDuration;
    static private String mBitRate;
    static private String mServerIp;
    static private String mVid;
    static private CacheDownloadInfoEventListener mCacheDownloadInfoListener = null;
    private static String mCacheDuration;
    private static boolean psGlobalInited = false;
    private static String psGlobalInitPath = VideoManager.mLogPath;
    private static String mFirstRenderDuration;
    private static VideoPlayerSeiInfoEventListener mSeiEventListener = null;
    /**
     * Static time base shared by every player for first-frame timing.
     */
    private static long mRenderFirstFrameTime = 0;
    EventListener mEventListener = null;
    CacheDownloadProEventListener mCacheDownloadProListener = null;
    CacheDownloadErrorCodeEventListener mCacheDownloadErrorCodeListener = null;
    VideoRotationChangedEventListener mRotationChangedListener = null;
    VideoSizeChangedListener mVideoSizeChangedListener = null;

    PlayerStreamType mPlayerStreamType = PlayerStreamType.PLAYER_STREAM_TYPE_VOD;
    ServiceProviderType mStreamType = ServiceProviderType.SPStandardHTTP_RTMP;

    /**
     * Whatever library name is asked for, the loader just calls VideoEngine.loadLibraries.
     */
    private static final IjkLibLoader inkeLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            VideoEngine.loadLibraries();
        }
    };

    /**
     * Public, but switchUrl and setSwitchUrlMessage replace it and release nulls it, so outside
     * references can go stale.
     */
    public IjkMediaPlayer ijkMediaPlayer = null;

    private QualityAssurancePoly QAContext;
    private QualityAssurancePoly QAContextShortVideo;

    private boolean isPZSP = false;

    /**
     * Kept in time order because snapshots are only ever appended.
     */
    private ArrayList<BufferedBlockObject> bufferedList = new ArrayList<BufferedBlockObject>();
    private boolean isBufferedStart = false;
    private long lastBufferedStartTime = -1;
    private long bufferedCount = 0;
    private long totalBufferedDuration = 0;

    private int observedInterval =  0;
    private int observedBufferedCount = 0;
    private int observedBufferedDuration = 0;

    private String curIPString = null;
    private String playerOpenDetail = null;

    private boolean isJustDoSeek = false;
    private int curSid = -1;

    /**
     * True once streamInfoCallback succeeds; cleared by release and switchUrl.
     */
    private boolean mKronosRoomInfoGet = false;

    private boolean forceUseFastStream = false;
    private boolean mEnableHardDecode = true;
    private boolean mEnableWhiteList = true;


    /**
     * Distinct negative codes for the link path held in mLinkType.
     */
    static final int DEFAULT_LINK = -300;
    static final int ZEGO_LINK = -100;
    static final int PW_LINK = -200;
    static final int KRNS_LINK = -400;

    /**
     * A positive value means the Zego path; it is not cleared by release.
     */
    private int linkPathType;
    private String linkTypeIndex;
    private String roomIdIndex;
    private String mZegoRoomID;
    private String mZegoStreamID;
    private KronosRoom mKronosRoom;
    private String mKronosRoomID;
    private int mKronosSlot;
    private long mKronosSSRC;

    /// 线程池
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();

    /// 进房间时间
    private long mEnterRoomTime=System.currentTimeMillis();
    /**
     * "<off>" until the DNS-preference step in normalStart fills it.
     */
    private String pingDebugInfo = "<off>";

    private int mLinkType = DEFAULT_LINK;

    private IjkMediaPlayer.OnNativeInvokeListener mNativeInvokeListener = new IjkMediaPlayer.OnNativeInvokeListener() {
        @Override
        public boolean onNativeInvoke(int what, Bundle args) {
            // Returning true without work when no player or event listener exists.
            if (null == ijkMediaPlayer || mEventListener == null) {
                return true;
            }
            // The open event builds the same timing JSON as the first-render message, without the
            // audio and video phases, then sends 6 and 602 and submits.
            if (what == 538382358) {
                Log.e("ljc", "sync player open event");

                if (isPZSP) {
                    String serverIP = ijkMediaPlayer.getNodeIp();
                    Log.e("ljc" , "pzsp serverIP:" + serverIP);
                    QAContext.setServerIP(serverIP);
                    curIPString = serverIP;
                }
                long player_init_time = ijkMediaPlayer.getDebugInfoLong(1);
                long connect_start_time = ijkMediaPlayer.getDebugInfoLong(2);
                long connect_end_time = ijkMediaPlayer.getDebugInfoLong(3);
                long first_response_time = ijkMediaPlayer.getDebugInfoLong(4);
                long http_code = ijkMediaPlayer.getDebugInfoLong(5);
                long open_success_time = ijkMediaPlayer.getDebugInfoLong(6);
                long decode_first_frame_time = ijkMediaPlayer.getDebugInfoLong(7);
                long render_first_frame_time = ijkMediaPlayer.getDebugInfoLong(8);

                long init_time = (connect_start_time - player_init_time) / 1000;
                long connect_time = (connect_end_time - connect_start_time) / 1000;
                long first_rsp_time = (first_response_time - connect_end_time) / 1000;
                long open_success_t = (open_success_time - first_response_time) / 1000;
                long decode_fft = (decode_first_frame_time - open_success_time) / 1000;
                long render_fft = (render_first_frame_time - decode_first_frame_time) / 1000;
                long all_time = (render_first_frame_time - player_init_time) / 1000;
                int vdectype = -1;
                switch (ijkMediaPlayer.getVideoDecoder()) {
                    case IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC:
                        vdectype = 0;
                        break;
                    case IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC:
                        vdectype = 1;
                        break;
                    default:
                        break;
                }
                playerOpenDetail = "{";
                playerOpenDetail += "\"init_time\":" + init_time + ",";
                playerOpenDetail += "\"connect_time\":" + connect_time + ",";
                playerOpenDetail += "\"first_rsp_time\":" + first_rsp_time + ",";
                playerOpenDetail += "\"open_success_t\":" + open_success_t + ",";
                playerOpenDetail += "\"decode_fft\":" + decode_fft + ",";
                playerOpenDetail += "\"render_fft\":" + render_fft + ",";
                playerOpenDetail += "\"http_code\":" + http_code + ",";
                playerOpenDetail += "\"all_time\":" + all_time + ",";
                playerOpenDetail += "\"DecoderMode\":" + vdectype + "}";

                Log.e("ljc" , "player open use time:" + all_time + " playerOpenDetail:"  + playerOpenDetail);
                QAContext.setPlayerOpenDetailTimeInfo(playerOpenDetail);

                if (null != mEventListener) {
                    mEventListener.onVideoEvent(6);
                    mEventListener.onVideoEvent(602);
                }
                QAContext.submitPlayerOpenInfo();
                return true;
            } else if (what == 538448160) {
                // SEI events only log their type and message here.
                int type = args.getInt("sei_type");
                String msg = args.getString("sei_msg");

                int mType = 0;
                if (type == 1002) {
                    mType = 1;
                }

                Log.e("ljc" , "player onNativeInvoke sei recvd, sei_id:" + type + ", msg:" + msg);
                return true;
            } else {
                // debug event
                Log.e("ljc" , "player onNativeInvoke bundle:" + args.toString());
                // Any other event is logged, and an "ip" entry, when present, becomes the reported
                // server IP; false is returned for these.
                String tmpIp = args.getString("ip");
                if (null != tmpIp) {
                    String serverIP = tmpIp;
                    Log.e("ljc" , "player onNativeInvoke get ip:" + serverIP);
                    QAContext.setServerIP(serverIP);
                    curIPString = serverIP;
                }
            }
            return false;
        }
    };


    /**
     * Retries playback once the network is available
     */
    private Handler mErrorHandler = new Handler();
    /**
     * Retries every 1000 ms until netWorkState reports 1; it stops once mTargetState is idle, as
     * after release or reset.
     */
    private Runnable mErrorRunnable = new Runnable() {

        @Override
        public void run() {
            Log.e("ljc", "mErrorRunnable mTargetState:" + mTargetState);
            if (mTargetState != STATE_IDLE) {
                int ns = netWorkState();
                Log.e("ljc", "mErrorRunnable netWorkState:" + ns);
                if (1 == ns) {
                    ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
                    ijkMediaPlayer.setOnErrorListener(mErrorListener);

                    // This runs only when the state is not idle, and setStreamUrl acts only when
                    // idle, so start reopens the stored mStreamUrl; a krns link with info already
                    // fetched goes straight to normalStart.
                    setStreamUrl(mStreamUrl, mDetectFastServerFlag);
                    setStreamType(mPlayerStreamType);

                    start();
                } else {
                    mErrorHandler.postDelayed(mErrorRunnable, 1000);
                }
            }
        }
    };


    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // The listener returns true, marking every error handled.
            Log.e("ljc" , "player Error: " + what + "," + extra);
            if (null != ijkMediaPlayer && mEventListener != null) {
                Log.e("ljc" , "player Error 2");
                // Only what -10000 sends event 3; every error still stops, resets, reapplies the
                // audio id and options, and schedules the retry after 1000 ms.
                if (what == -10000) {
                    mEventListener.onVideoEvent(3);
                }
                stop();
                ijkMediaPlayer.reset();
                ijkMediaPlayer.setAudioSID(curSid);
                setIJKPlayerOption();
                mErrorHandler.postDelayed(mErrorRunnable, 1000);
            }
            return true;
        }
    };

    // Reconnects after a .flv stream ends, the same way mErrorListener does
    private IMediaPlayer.OnCompletionListener mOnCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Log.e("ljc" , "stream onCompletion call");
            // Only URLs with ".flv" past index 0 reset and retry; event 19 is sent for every
            // completion while a listener is set.
            if (null != ijkMediaPlayer && mEventListener != null) {
                if (mStreamUrl.indexOf(".flv") > 0 ) {
                    Log.e("ljc", "stream onCompletion reset");
                    stop();
                    ijkMediaPlayer.reset();
                    ijkMediaPlayer.setAudioSID(curSid);
                    setIJKPlayerOption();
                    mErrorHandler.postDelayed(mErrorRunnable, 1000);
                }
                mEventListener.onVideoEvent(19);
            }
        }
    };

    private static AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // Full loss mutes all players and drops focus, so sound comes back only after
            // requestAudioFocus; transient and duck losses mute, and a gain unmutes all.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d("videoPlayer", "AUDIOFOCUS_LOSS");
                    VideoPlayer.setAllAudioMute(true);
                    abandonAudioFocus();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d("videoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT");
                    VideoPlayer.setAllAudioMute(true);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d("videoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    VideoPlayer.setAllAudioMute(true);

                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d("videoPlayer", "AUDIOFOCUS_GAIN");
                    VideoPlayer.setAllAudioMute(false);
                    break;

                default:
                    break;
            }
        }
    };

    private static Handler filterHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * Sets audio speed on the ijk player only; Zego streams are not affected.
     */
    public void setSpeed(float speed) {

        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setAudioSpeed(speed);
        }
    }
}
