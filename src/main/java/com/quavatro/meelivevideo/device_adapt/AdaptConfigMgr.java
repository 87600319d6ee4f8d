/*
 * Keeps one process-wide store of device adaptation settings: it fetches per-device capability
 * data over HTTP on a background HandlerThread, saves the parsed JSON into a private
 * SharedPreferences file, and answers capability queries from that file. There are two request
 * paths. initCache fills the live keys, such as inkeKeyForHardcode, and in-memory encoder settings
 * parsed from sdk_ext_param_str; initDSPCache fills the DSP keys read by DSPAdaptHelper. Every
 * getter follows one precedence: debug fields once a DebugHelper exists, otherwise cached ints
 * where 1 means on and a missing key or missing cache gives false or 0. A context must arrive
 * through setContext or a context-taking init before initCache(callback) runs, and destrorySelf
 * stops the thread and drops the singleton.
 */
package com.quavatro.meelivevideo.device_adapt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields that the nested helper and parser classes read and write
 * directly, so the outer getters see whatever the last parsed response or debug setter left
 * behind.
 */
public class AdaptConfigMgr
{

    private final String TAG = "AdaptConfigMgr";

    /**
     * Guarded by mLock. destrorySelf resets it to null, so the next getInstance builds a fresh
     * instance with a new worker thread.
     */
    static private AdaptConfigMgr _instance = null;
    static private final Object mLock = new Object();

    /**
     * Creation and return happen under mLock, so concurrent first calls still share one instance
     * and one worker thread.
     */
    public static AdaptConfigMgr getInstance()
    {
        synchronized (mLock)
        {
            if (_instance == null)
            {
                _instance = new AdaptConfigMgr();
            }
            return _instance;
        }
    }

    /**
     * Base for live requests. It is read when the initCache runnable runs, not when it is posted,
     * so a setUrlHost call made before the runnable executes still applies. It must end with '?'
     * because LiveHttpHelper appends the query parameters directly.
     */
    private String REQUEST_URL = "http://service.app.example/api/sdk/info?";

    /**
     * Only the first non-null context counts. Once mCache is set, later contexts are ignored, and
     * mGPUArch is captured at that moment for later request URLs. Returns the current singleton
     * field for chaining.
     */
    public AdaptConfigMgr setContext(Context ctx)
    {
        if (ctx != null && mCache == null)
        {
            mGPUArch = DeviceInfo.getGPUArch();
            mCache = ctx.getSharedPreferences("inkeKeyForCache", Context.MODE_PRIVATE);
        }
        return _instance;
    }

    /**
     * When true and debug is off, SupportHardcode and SupportHDLevel read the DSP keys
     * record_codec_type and record_resolution instead of the live keys.
     */
    private boolean isDspMode = false;

    public void enableDspMode(boolean enable){
        Log.e("ljc", "is dsp mode:" + enable);
        isDspMode = enable;
    }

    private String mGPUArch = null;

    /**
     * Starts a dedicated worker thread named after the class. Every request runnable is posted to
     * its Handler, so requests and their parsing run off the caller's thread, one after another in
     * post order.
     */
    private AdaptConfigMgr()
    {
        mWorkerThread = new HandlerThread(getClass().getSimpleName());
        mWorkerThread.start();
        mHandler = new Handler(mWorkerThread.getLooper());
    }

    /**
     * Always returns false; nothing cached or debugged affects it.
     */
    public boolean getSupportCameraEffect()
    {
        boolean mb_is_support = false;

        return mb_is_support;
    }

    /**
     * Context handling matches setContext. The runnable then picks the helper: an empty hostUrl
     * uses DSPHttpHelper's built-in base with req_sdk_ver=1. Otherwise the host is trimmed and
     * gets a trailing '?' if it lacks one, so ' h/dspinfo ' becomes 'h/dspinfo?', and
     * req_sdk_ver=4 is used.
     */
    public void initDSPCache(final String hostUrl, Context context) {
        if(context != null && mCache == null){
            mGPUArch = DeviceInfo.getGPUArch();
            mCache = context.getSharedPreferences("inkeKeyForCache", Context.MODE_PRIVATE);
        }

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(TextUtils.isEmpty(hostUrl)) {
                    mHttpHelper = new DSPHttpHelper();
                }else{
                    String requestHost = hostUrl;
                    if(!requestHost.trim().endsWith("?")){
                        requestHost = requestHost.trim() + "?";
                    }

                    mHttpHelper = new DSPHttpHelper(requestHost);
                }

                // mHttpHelper is shared with both initCache methods, so whichever posted runnable
                // runs last leaves its helper in the field.
                mHttpHelper.request();
            }
        });
    }

    /**
     * Needs mCache already set by setContext or a context-taking call, because the runnable reads
     * mCache without a null check and would throw on the worker thread. The callback is stored
     * before posting; LiveHttpHelper's onSuccess and onFailed report to it.
     */
    public void initCache(AdaptReqCallback callback)
    {
        this.callback = callback;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Built inside the runnable so the URL uses the REQUEST_URL and mGPUArch current
                // at run time.
                mHttpHelper = new LiveHttpHelper(REQUEST_URL);

                boolean response_state = mCache.getBoolean("inkeKeyForResponseState", false);
                long cached_ts = mCache.getLong("inkeKeyForCacheTimestamp", 0);
                int day_of_now = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(cached_ts);
                int day_of_cache_ts = cal.get(Calendar.DAY_OF_YEAR);

                // After request() returns, the time of this attempt is stored whether or not the
                // request succeeded. apply() updates the in-memory preferences at once and writes
                // to disk in the background.
                mHttpHelper.request();
                // Copied into a local so the null check and the edit use the same reference even
                // if destrorySelf clears mCache meanwhile.
                SharedPreferences cache = mCache;
                if (cache != null)
                {
                    cache.edit().putLong("inkeKeyForCacheTimestamp", Calendar.getInstance().getTimeInMillis()).apply();
                }
            }
        });
    }

    /**
     * Same as initCache(callback), but it first supplies the context under the same
     * first-context-wins rule. A non-null context therefore satisfies that method's cache
     * precondition.
     */
    public void initCache(AdaptReqCallback callback, Context context)
    {
        if(context != null && mCache == null) {
            mGPUArch = DeviceInfo.getGPUArch();
            mCache = context.getSharedPreferences("inkeKeyForCache", Context.MODE_PRIVATE);
        }

        this.callback = callback;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Same run-time URL construction as the one-argument overload, with the same
                // sequence of request followed by the timestamp write.
                mHttpHelper = new LiveHttpHelper(REQUEST_URL);

                boolean response_state = mCache.getBoolean("inkeKeyForResponseState", false);
                long cached_ts = mCache.getLong("inkeKeyForCacheTimestamp", 0);
                int day_of_now = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(cached_ts);
                int day_of_cache_ts = cal.get(Calendar.DAY_OF_YEAR);

                mHttpHelper.request();
                SharedPreferences cache = mCache;
                if (cache != null)
                {
                    cache.edit().putLong("inkeKeyForCacheTimestamp", Calendar.getInstance().getTimeInMillis()).apply();
                }
            }
        });
    }

    /**
     * Null or empty input throws IllegalArgumentException. A host of only spaces passes that check
     * and becomes just '?'. Example: ' a/info ' becomes 'a/info?', while 'a/info?' is kept as the
     * trimmed text. Only later initCache runnables see the new value.
     */
    public void setUrlHost(String host)
    {
        if (TextUtils.isEmpty(host))
        {
            throw new IllegalArgumentException("host must be nonull!");
        }

        REQUEST_URL = null;

        if (!host.trim().endsWith("?"))
        {
            REQUEST_URL = host.trim() + "?";
        }
        else
        {
            REQUEST_URL = host.trim();
        }
    }

    /**
     * Under mLock, this drops the singleton, cache and callback and stops the worker thread. On
     * API 18 and up, quitSafely lets messages already due finish before the looper ends; older
     * releases use quit, which discards pending ones. Afterwards this instance's mHandler is null,
     * so the init methods must be called on a fresh getInstance() result, not on a kept reference.
     */
    public void destrorySelf()
    {
        synchronized (mLock)
        {
            _instance = null;
            mCache = null;
            if (mWorkerThread != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    mWorkerThread.quitSafely();
                }
                else
                {
                    mWorkerThread.quit();
                }
                mWorkerThread = null;
            }
            callback = null;
            mHandler = null;
        }
    }

    /**
     * Constant false, independent of cache and debug settings.
     */
    public boolean SupportBeauty()
    {
        return false;
    }

    /**
     * Consulted only on the live path of SupportHardcode. If both flags are set, the hard flag
     * wins because it is tested first.
     */
    private boolean isStrictSoftCodec = false;
    private boolean isStrictHardCodec = false;

    public void setStrictSoftCodec(boolean open){
        isStrictSoftCodec = open;
    }

    public void setStrictHardCodec(boolean open){
        isStrictHardCodec = open;
    }

    /**
     * Precedence is the debug flag first, then in DSP mode record_codec_type == 1, then strict
     * hard (true), strict soft (false), and finally the live key inkeKeyForHardcode == 1. Example:
     * with debug and DSP off, both strict flags false and a cached 1, the result is true; with
     * isStrictSoftCodec set, the same cache gives false. Without a cache the result is false.
     */
    public boolean SupportHardcode()
    {
        boolean bOpen = false;
        if (isDebug)
        {
            bOpen = isOpenHardcodeForDebug;
        }else if(isDspMode) {
            bOpen = mCache != null ? mCache.getInt("record_codec_type", 0) == 1 : false;
        }
        else
        {
            //如果硬编硬解严格模式生效，则直接返回true
            //如果软编硬解严格模式生效，则返回false
            bOpen = isStrictHardCodec ? true :
                    isStrictSoftCodec ? false :
                            mCache != null ? (mCache.getInt("inkeKeyForHardcode", 0) == 1) : false;
        }

        return bOpen;
    }

    /**
     * Constant false, independent of cache and debug settings.
     */
    public boolean SupportMagic()
    {
        return false;
    }

    /**
     * Returns a raw level, not a flag, and 0 when nothing is cached. In DSP mode the level is
     * record_resolution; otherwise it is inkeKeyForHDPush from the live response.
     */
    public int SupportHDLevel()
    {
        int ret = 0;
        if (isDebug)
        {
            ret = resolutionLevelForDebug;
        }else if(isDspMode){
            ret = mCache != null ? (mCache.getInt("record_resolution", 0)) : 0;
        }
        else
        {
            ret = mCache != null ? (mCache.getInt("inkeKeyForHDPush", 0)) : 0;
        }

        return ret;
    }

    /**
     * Has no DSP branch: outside debug it always reads the live link key and is true only when the
     * stored value is exactly 1.
     */
    public boolean SupportLink()
    {
        boolean ret;
        if (isDebug)
        {
            ret = isOpenLinkForDebug;
        }
        else
        {
            ret = mCache != null ? (mCache.getInt("inkeKeyForLink", 0) == 1) : false;
        }

        return ret;
    }

    /**
     * Joins four live ints in fixed order (beauty, hardcode, magic, HD push) with bars at both
     * ends. For example, cached 1,0,0,2 gives '|1|0|0|2|'. Missing keys show as 0, and no cache
     * gives an empty string. Debug, DSP and strict settings are ignored.
     */
    public String getWhiteListString()
    {
        String result = "";
        if (mCache != null)
        {
            result = "|" + mCache.getInt("inkeKeyForBeauty", 0) + "|" +
                    mCache.getInt("inkeKeyForHardcode", 0) + "|" +
                    mCache.getInt("inkeKeyForMagic", 0) + "|" +
                    mCache.getInt("inkeKeyForHDPush", 0) + "|";
        }

        return result;
    }

    ///////////////////////[AV库参数部分]//////////////////////
    private class OptBoolParam extends OptParamBase
    {
        private boolean mBoolParam = false;

        public boolean getBoolParam()
        {
            return mBoolParam;
        }

        public void setBoolParam(boolean param)
        {
            this.mBoolParam = param;
        }
    }

    /**
     * Pairs an int with the enabled flag inherited from OptParamBase. Getters treat a null holder
     * as absent and fall back to their own defaults; the enabled flag marks a value as fully
     * configured.
     */
    private class OptIntParam extends OptParamBase
    {
        private int mIntParam = 0;

        public int getIntParam()
        {
            return mIntParam;
        }

        public void setIntParam(int param)
        {
            this.mIntParam = param;
        }
    }

    /**
     * Set only through DebugHelper. Whenever isDebug is true these are used instead of the
     * matching cache fields, even while still null.
     */
    private OptIntParam bitrateModeForDebug = null;
    private VideoEncParams showParamDebug = null;
    private VideoEncParams screenCapLev1Debug = null;
    private VideoEncParams screenCapLev2Debug = null;
    private VideoEncParams shortVideoParamDebug = null;
    private OptIntParam decodeModeDebug = null;
    private OptIntParam profileModeForDebug = null;

    ////////////////////////////[debug]////////////////////////////
    private boolean isDebug = false;

    /**
     * Debug overrides for the capability getters. They apply only once isDebug is true and then
     * replace cached values entirely, so any flag never set reads as false.
     */
    private boolean isOpenBeautyForDebug = false;
    private boolean isOpenMagicForDebug = false;
    private boolean isOpenHardcodeForDebug = false;
    private boolean isOpenLinkForDebug = false;
    private boolean isOpenReverseForDebug = false;
    private boolean isOpenVideoFilterForDebug = false;
    private boolean isOpenLocalUploadForDebug = false;
    private boolean isOpenBeautyFaceForDebug = false;
    private boolean isOpenAREffectForDebug = false;
    private boolean isOpenThinFaceForDebug = false;
    private boolean isOpenRecordSpeedForDebug = false;
    private boolean isOpenCommonEffectForDebug = false;
    private boolean isOpenServerUploadForDebug = false;
    private boolean isOpenRecordHDForDebug = false;
    private boolean isOpenSenseTimeEffectForDebug = false;
    private boolean isOpenLongVideoForDebug = false;
    private boolean isOpenSTBeautyForDebug = false;
    private boolean isOpenMeisheCaptionDebug = false;//是否支持美摄字幕
    private boolean isOpenMeisheDebug = false;//是否支持美摄
    private boolean isOpenMeisheSticker = false;//是否开启美摄贴纸;

    /**
     * Debug counterparts of the cached int settings; each stays 0 until its DebugHelper setter
     * runs.
     */
    private int resolutionLevelForDebug = 0;
    private int uploadResolutionForDebug = 0;
    private int recordCodecTypeForDebug = 0;
    private int uploadCodecTypeForDebug = 0;
    private int recordResolutionForDebug = 0;

    /**
     * Private preferences file shared by both response parsers and every getter. It is null until
     * a context is given and again after destrorySelf, and then the getters return their defaults.
     */
    private SharedPreferences mCache = null;

    /**
     * In-memory only. LiveSdkExtJsonParseTool fills these after a live response; they are not
     * loaded from preferences on their own, so they stay null until LiveHttpHelper.parseResult
     * reaches the encoder parse in this instance.
     */
    private OptIntParam cacheBitrateMode = null;
    private VideoEncParams cacheShowParam = null;
    private VideoEncParams cacheScreenCapLev1 = null;
    private VideoEncParams cacheScreenCapLev2 = null;
    private VideoEncParams cacheShortVideoParam = null;
    private OptIntParam cachedecodeMode = null;
    private OptIntParam cacheProfileMode = null;

    /**
     * Created lazily by the get*Helper methods and then reused for the life of this instance.
     */
    private DebugHelper mDebugHelper = null;
    private DSPAdaptHelper mDSPHelper = null;
    private LiveAdaptHelper mLiveHelper = null;

    /**
     * Worker thread and its Handler, created in the constructor; destrorySelf quits the thread and
     * nulls both.
     */
    private HandlerThread mWorkerThread = null;
    private Handler mHandler = null;

    /**
     * Most recently built request helper, replaced by each init runnable.
     */
    private IHttpHelper mHttpHelper;
    /**
     * Receives LiveHttpHelper outcomes; DSPHttpHelper never calls it.
     */
    private AdaptReqCallback callback = null;

    /**
     * Turns the sdk_ext_param_str text into the cache encoder settings. The expected shape is an
     * encParamTab object holding optional bitrateMode, profileMode and decodeMode ints and
     * optional show, shortVideo, ScreenCapLev1 and ScreenCapLev2 objects. JSON errors are printed
     * and leave the affected field partly set instead of propagating.
     */
    private class LiveSdkExtJsonParseTool
    {
        /**
         * Returns null when root or key is null, when the key is absent, or when the value is not
         * an object. This lets callers pass the result straight to parse methods that accept null.
         */
        public JSONObject getSubJsonObject(JSONObject root, String key)
        {
            JSONObject sub_node = null;
            if ((root != null) && (key != null) && root.has(key))
            {
                try
                {
                      sub_node = root.getJSONObject(key);
                }catch (JSONException json_e)
                {
                    json_e.printStackTrace();
                }
            }

            return sub_node;
        }

        /**
         * Returns null only for a null root; otherwise an object always comes back. The eight ints
         * are read in order, and a missing or non-int field stops the rest: earlier fields stay
         * set, later ones keep their defaults, and the enable status is not set. Only a fully
         * parsed block is marked enabled.
         */
        private VideoEncParams parseEncParam(JSONObject root)
        {
            VideoEncParams vp = null;

            if(root != null)
            {
                vp = new VideoEncParams();
                try
                {
                    vp.mWidth = root.getInt("width");
                    vp.mHeight = root.getInt("height");
                    vp.mFps = root.getInt("fps");
                    vp.mBitrate_kbps = root.getInt("bitrate_kbps");
                    vp.mIIntervalSec = root.getInt("iIntervalSec");
                    vp.mBweInitBitRate = root.getInt("bweInitBitRate");
                    vp.mBweMinBitRate = root.getInt("bweMinBitRate");
                    vp.mBweMaxBitRate = root.getInt("bweMaxBitRate");

                    vp.setEnableStatus(true);
                }catch (JSONException json_e)
                {
                    json_e.printStackTrace();
                }
            }

            return vp;
        }

        /**
         * Each mode key is optional, and an absent key keeps the previous holder. A key that is
         * present but not an int still replaces the holder, because the new object is assigned
         * before getInt throws; it holds 0 with no enable status, so getOmxBitrateMode then
         * returns 0 instead of its default of 1. The four encoder blocks are always reassigned and
         * become null when their sub-object is missing.
         */
        private void parseEncParamTab(JSONObject root)
        {
            if(root != null)
            {
                if (root.has("bitrateMode"))
                {
                    try
                    {
                        cacheBitrateMode = new OptIntParam();
                        cacheBitrateMode.setIntParam(root.getInt("bitrateMode"));
                        cacheBitrateMode.setEnableStatus(true);
                    }catch (JSONException json_e)
                    {
                        json_e.printStackTrace();
                    }
                }

                if (root.has("profileMode"))
                {
                    try
                    {
                        cacheProfileMode = new OptIntParam();
                        cacheProfileMode.setIntParam(root.getInt("profileMode"));
                        cacheProfileMode.setEnableStatus(true);
                    }catch (JSONException json_e)
                    {
                        json_e.printStackTrace();
                    }
                }

                if (root.has("decodeMode"))
                {
                    try
                    {
                        cachedecodeMode = new OptIntParam();
                        cachedecodeMode.setIntParam(root.getInt("decodeMode"));
                        cachedecodeMode.setEnableStatus(true);
                    }catch (JSONException json_e)
                    {
                        json_e.printStackTrace();
                    }
                }

                cacheShowParam = parseEncParam(getSubJsonObject(root, "show"));
                cacheShortVideoParam = parseEncParam(getSubJsonObject(root, "shortVideo"));
                cacheScreenCapLev1 = parseEncParam(getSubJsonObject(root, "ScreenCapLev1"));
                cacheScreenCapLev2 = parseEncParam(getSubJsonObject(root, "ScreenCapLev2"));
            }

        }

        /**
         * Null input, or text that is not a JSON object, leaves every cache field untouched. A
         * valid object without encParamTab does too, since parseEncParamTab ignores null.
         */
        public void parseSdkExtStr(String info_str)
        {
            Log.e("ljc", "live adapter parseSdkExtStr : " + info_str);
            JSONObject root = null;
            if (info_str != null)
            {


                try
                {
                    root = new JSONObject(info_str);
                }catch (JSONException json_e)
                {
                    json_e.printStackTrace();
                }


                if (root != null)
                {
                    parseEncParamTab(getSubJsonObject(root, "encParamTab"));
                }
            }
        }


    }

    /**
     * Fetches the DSP feature flags and registers itself as its own event callback, so its
     * onSuccess and onFailed record the response state.
     */
    private class DSPHttpHelper extends IHttpHelper.Stub implements IHttpEventCallback{
        private String TEST_URL = "http://service.app.example/api/sdk/dspinfo?";

        DSPHttpHelper(){
            // Query parts follow the base in this order, joined by '&': UA, GPU arch,
            // req_sdk_ver=1, device model. The base already ends in '?'. mGPUArch is read now, so
            // if no context set it first, String.format writes the text null in its place.
            this.requestUrl = String.format("%s%s&%s&req_sdk_ver=1&%s", TEST_URL, DeviceInfo.getUA(), mGPUArch, DeviceInfo.getReqDevModel());
            this.setEventCallback(this);
        }

        /**
         * Used when a host is given. It differs from the default constructor only in the base and
         * in req_sdk_ver=4.
         */
        public DSPHttpHelper(String base_url){
            this.requestUrl = String.format("%s%s&%s&req_sdk_ver=4&%s", base_url, DeviceInfo.getUA(), mGPUArch, DeviceInfo.getReqDevModel());
            this.setEventCallback(this);
        }

        /**
         * Returns at once with no cache or with empty text. The raw text and 19 ints go into one
         * editor, and apply() runs only at the end of the chain. The raw JSON is therefore saved
         * only when dm_error is 0 and every listed data key is an int; a non-zero dm_error or any
         * JSONException discards the whole batch and keeps the previous values.
         */
        @Override
        public void parseResult(String result) {
            if (mCache == null || TextUtils.isEmpty(result))
                return;

            Log.e("ljc", "dsp wl resault:" + result);

            SharedPreferences.Editor cacheEditor = mCache.edit();

            //缓存最原始的返回结果
            cacheEditor.putString("inkeKeyForDSPJson", result);

            try {
                JSONObject jObject = new JSONObject(result);
                String errorMsg = null;
                // A missing dm_error throws here, which also skips every write.
                int errorCode = jObject.getInt("dm_error");

                if(errorCode != 0) {
                    errorMsg = jObject.getString("error_msg");
                    com.quavatro.meelivevideo.Log.e("tricker", errorMsg);
                } else {
                    JSONObject data = jObject.getJSONObject("data");
                    if(data == null) {
                        return;
                    }

                    // These key names are the ones DSPAdaptHelper and the DSP branches of
                    // SupportHardcode and SupportHDLevel read. st_beauty is also written by the
                    // live response, so whichever response is parsed last decides
                    // isSupportSTBeauty.
                    cacheEditor.putInt("ar_effect", data.getInt("ar_effect"))
                            .putInt("beauty_face", data.getInt("beauty_face"))
                            .putInt("common_effect", data.getInt("common_effect"))
                            .putInt("local_upload", data.getInt("local_upload"))
                            .putInt("record_codec_type", data.getInt("record_codec_type"))
                            .putInt("record_resolution", data.getInt("record_resolution"))
                            .putInt("record_speed", data.getInt("record_speed"))
                            .putInt("reverse", data.getInt("reverse"))
                            .putInt("server_upload", data.getInt("server_upload"))
                            .putInt("video_clarify_policy", data.getInt("video_clarify_policy"))
                            .putInt("meishe", data.getInt("meishe"))
                            .putInt("meishe_caption", data.getInt("meishe_caption"))
                            .putInt("meishe_sticker", data.getInt("meishe_sticker"))
                            .putInt("thin_face", data.getInt("thin_face"))
                            .putInt("upload_codec_type", data.getInt("upload_codec_type"))
                            .putInt("upload_resolution", data.getInt("upload_resolution"))
                            .putInt("video_filter", data.getInt("video_filter"))
                            .putInt("st_beauty", data.getInt("st_beauty"))
                            .putInt("long_video", data.getInt("long_video")).apply();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Stores true under inkeKeyForResponseState, the same key LiveHttpHelper writes, so the
         * flag reflects whichever request finished last.
         */
        @Override
        public void onSuccess(String result) {
            if(mCache != null){
                mCache.edit().putBoolean("inkeKeyForResponseState", true).apply();
            }
        }

        /**
         * Stores false under the shared response-state key; no callback is notified for DSP
         * failures.
         */
        @Override
        public void onFailed(int errcode, String msg) {
            if(mCache != null){
                mCache.edit().putBoolean("inkeKeyForResponseState", false).apply();
            }
        }
    }

    /**
     * Fetches live capability info. After the base, the URL carries device model, CPU info,
     * min_sdk_ver=4, UA and GPU arch. Results feed the inkeKeyFor keys read by the Support
     * getters, st_effect for LiveAdaptHelper, and the encoder settings through
     * LiveSdkExtJsonParseTool.
     */
    private class LiveHttpHelper extends IHttpHelper.Stub implements IHttpEventCallback{
        private String TEST_URL = "http://service.app.example/api/sdk/info?";

        public LiveHttpHelper()
        {
            this.requestUrl = String.format("%s%s&%s&min_sdk_ver=4&%s&%s", TEST_URL, DeviceInfo.getDevModel(), DeviceInfo.getCpuInfo(), DeviceInfo.getUA(), mGPUArch);
            this.setEventCallback(this);
        }

        LiveHttpHelper(String base_url)
        {
            this.requestUrl = String.format("%s%s&%s&min_sdk_ver=4&%s&%s", base_url, DeviceInfo.getDevModel(), DeviceInfo.getCpuInfo(), DeviceInfo.getUA(), mGPUArch);
            this.setEventCallback(this);
        }

        /**
         * Returns null when the key is absent or unreadable. The value is a JSON document in
         * string form, parsed later by LiveSdkExtJsonParseTool.
         */
        private String tryGetSdkExtStr(JSONObject root)
        {
            String sdk_json_param_string = null;
            if ((root != null) && root.has("sdk_ext_param_str"))
            {
                try{
                    sdk_json_param_string = root.getString("sdk_ext_param_str");
                }catch (JSONException json_e)
                {
                    json_e.printStackTrace();
                }
            }

            return sdk_json_param_string;
        }

        /**
         * Uses the same all-or-nothing batch as the DSP parser: raw text, seven ints and three
         * strings are committed together by one apply(). If info lacks any of those keys, or the
         * top level lacks error_msg, nothing is saved.
         */
        @Override
        public void parseResult(String result)
        {
            if (mCache == null || TextUtils.isEmpty(result))
                return;

            Log.e("ljc", "wl resault:" + result);

            SharedPreferences.Editor cacheEditor = mCache.edit();

            //缓存最原始的返回结果
            cacheEditor.putString("inkeKeyForJson", result);

            try
            {
                JSONObject jObject = new JSONObject(result);

                int errorCode = jObject.getInt("dm_error");
                // Returning here also skips the encoder parse below, so the cache encoder fields
                // keep their prior values.
                if (errorCode != 0) return;

                JSONObject infoJsonObject = jObject.getJSONObject("info");
                if (infoJsonObject == null) return;

                // A null sdk_ext_param_str passed to putString removes the stored key, so the
                // parse below then receives null and leaves the encoder fields as they were.
                cacheEditor.putInt("inkeKeyForHDPush", infoJsonObject.getInt("hd_push"))
                        .putInt("inkeKeyForHardcode", infoJsonObject.getInt("hardcode"))
                        .putInt("inkeKeyForMagic", infoJsonObject.getInt("magic"))
                        .putInt("inkeKeyForBeauty", infoJsonObject.getInt("beauty"))
                        .putInt("inkeKeyForLink", infoJsonObject.getInt("link"))
                        .putInt("st_effect", infoJsonObject.getInt("st_effect"))
                        .putInt("st_beauty", infoJsonObject.getInt("st_beauty"))
                        .putString("inkeKeyForServerVersion", infoJsonObject.getString("server_api_ver"))
                        .putString("sdk_ext_param_str", tryGetSdkExtStr(infoJsonObject))
                        .putString("inkekeyForErrorMsg", jObject.getString("error_msg"))
                        .apply();

            } catch (JSONException e)
            {
                e.printStackTrace();
            }


            // Reached after a successful save or after a JSONException. It reads the stored string
            // back, which apply() has already placed in memory; after an exception it therefore
            // reparses whatever value an earlier response left.
            LiveSdkExtJsonParseTool tool = new LiveSdkExtJsonParseTool();
            tool.parseSdkExtStr(mCache.getString("sdk_ext_param_str", null));
        }

        /**
         * Marks the response state true, then passes the raw result to the stored callback with
         * code 200.
         */
        @Override
        public void onSuccess(String result)
        {
            Log.e("ljc", "onSuccess LiveHttpHelper:" + result);
            if (mCache != null)
            {
                mCache.edit().putBoolean("inkeKeyForResponseState", true).apply();
            }
            if (callback != null)
            {
                callback.onAdaptReqSuccess(200, result);
            }
        }

        /**
         * Marks the response state false. The callback receives the failure message, with code
         * 200, through onAdaptReqSuccess.
         */
        @Override
        public void onFailed(int errcode, String msg)
        {
            Log.e("ljc", "onFailed LiveHttpHelper:" + msg);
            if (mCache != null)
            {
                mCache.edit().putBoolean("inkeKeyForResponseState", false).apply();
            }
            if (callback != null)
            {
                callback.onAdaptReqSuccess(200, msg);
            }
        }
    }

    /**
     * True only when the selected holder exists and was marked enabled. In debug mode a debug
     * holder never set gives false even if the cache has a value.
     */
    public boolean isOmxBitrateModeEnable()
    {
        OptIntParam optIntParam = isDebug ? bitrateModeForDebug : cacheBitrateMode;
        return optIntParam != null ? optIntParam.getEnableStatus() : false;
    }

    /**
     * Defaults to 1 when the selected holder is null; no enable check, so a holder from a failed
     * parse returns its 0.
     */
    public int getOmxBitrateMode()
    {
        OptIntParam optIntParam = isDebug ? bitrateModeForDebug : cacheBitrateMode;
        return optIntParam != null ? optIntParam.getIntParam() : 1;
    }

    /**
     * Defaults to 0 when absent; like getOmxBitrateMode it does not check the enable status.
     */
    public int getDecodeMode()
    {
        OptIntParam optIntParam = isDebug ? decodeModeDebug : cachedecodeMode;
        return optIntParam != null ? optIntParam.getIntParam() : 0;
    }


    /**
     * Loads both slots for the type, then picks by isDebug with no fallback. In debug mode a type
     * never set through setOmxEncParamforDebug returns null even if cached, and an unhandled type
     * also returns null. Callers must handle null and can check the enable status for partial
     * parses.
     */
    public VideoEncParams getVideoEncParam(Keys.ENC_PARAM_TYPE_ params_type)
    {
        VideoEncParams vp = null;
        VideoEncParams vp_cache = null;
        switch (params_type)
        {
            case ENC_PARAM_TYPE_SHOW:
                vp = showParamDebug;
                vp_cache = cacheShowParam;
                break;
            case ENC_PARAM_TYPE_SHORT_VIDEO:
                vp = shortVideoParamDebug;
                vp_cache = cacheShortVideoParam;
                break;
            case ENC_PARAM_TYPE_SCREEN_CAP_LEV1:
                vp = screenCapLev1Debug;
                vp_cache = cacheScreenCapLev1;
                break;
            case ENC_PARAM_TYPE_SCREEN_CAP_LEV2:
                vp = screenCapLev2Debug;
                vp_cache = cacheScreenCapLev2;
                break;
            default:
                break;

        }

        return isDebug ? vp : vp_cache;
    }

    /**
     * Defaults to 0 when absent; it returns the stored int without checking the enable status.
     */
    public int getProfileMode()
    {
        OptIntParam optIntParam = isDebug ? profileModeForDebug : cacheProfileMode;
        return optIntParam != null ? optIntParam.getIntParam() : 0;
    }

    /**
     * The first call creates DebugHelper, whose constructor turns isDebug on for the rest of this
     * instance's life; no shown code turns it off. Fetching the helper alone therefore switches
     * every getter to the debug fields.
     */
    public IDebugHelper getDebugHelper()
    {
        if (mDebugHelper == null)
        {
            mDebugHelper = new DebugHelper();
        }

        return mDebugHelper;
    }

    /**
     * Created once and reused. Its getters always read the DSP keys, whatever isDspMode says.
     */
    public IAdaptHelper getAdaptHelper() {
        if(mDSPHelper == null) {
            mDSPHelper = new DSPAdaptHelper();
        }

        return mDSPHelper;
    }

    /**
     * Created once and reused; backed by the st_effect key from the live response.
     */
    public ILiveAdaptHelper getLiveAdaptHelper(){
        if(mLiveHelper == null){
            mLiveHelper = new LiveAdaptHelper();
        }

        return mLiveHelper;
    }


    /**
     * The only capability comes from the live response's st_effect, true only for a stored 1.
     */
    private class LiveAdaptHelper extends ILiveAdaptHelper.Stub {
        @Override
        public boolean isSupportSenseTimeEffect() {
            boolean ret;
            if(isDebug) {
                ret = isOpenSenseTimeEffectForDebug;
            } else  {
                ret = mCache != null ?
                        (mCache.getInt("st_effect", 0) == 1) : false;
            }

            return ret;
        }
    }

    /**
     * Each getter returns the debug field when isDebug is set; otherwise it returns the DSP key
     * written by DSPHttpHelper. Flags are true only for a stored 1, and ints return the raw value,
     * or 0 when absent or without a cache.
     */
    private class DSPAdaptHelper extends IAdaptHelper.Stub {
        @Override
        public boolean isSupportVideoFilter() {

            boolean ret;
            if(isDebug) {
                ret = isOpenVideoFilterForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("video_filter", 0) == 1) : false;
            }

            return ret;
        }

        /**
         * Same key as the DSP branch of SupportHDLevel, but this getter ignores isDspMode.
         */
        @Override
        public int getRecordResolution() {
            int ret;
            if(isDebug) {
                ret = recordResolutionForDebug;
            } else {
                ret = mCache != null ? mCache.getInt("record_resolution", 0) : 0;
            }

            return ret;
        }

        @Override
        public boolean isSupportLocalUpload() {

            boolean ret;
            if(isDebug) {
                ret = isOpenLocalUploadForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("local_upload", 0) == 1) : false;
            }

            return ret;
        }

        @Override
        public int getLocalUploadResolution()
        {
            int ret;
            if(isDebug) {
                ret = uploadResolutionForDebug;
            } else {
                ret = mCache != null ? mCache.getInt("upload_resolution", 0) : 0;
            }

            return ret;
        }

        /**
         * SupportHardcode in DSP mode compares this same value to 1.
         */
        @Override
        public int getRecordCodecType() {
            int ret;
            if(isDebug) {
                ret = recordCodecTypeForDebug;
            } else {
                ret = mCache != null ? mCache.getInt("record_codec_type", 0) : 0;
            }

            return ret;
        }

        @Override
        public int getUploadCodecType() {

            int ret;
            if(isDebug) {
                ret = uploadCodecTypeForDebug;
            } else {
                ret = mCache != null ? mCache.getInt("upload_codec_type", 0) : 0;
            }

            return ret;
        }

        @Override
        public boolean isSupportBeautyFace() {

            boolean ret;
            if(isDebug) {
                ret = isOpenBeautyFaceForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("beauty_face", 0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportAREffect() {
            boolean ret;
            if(isDebug) {
                ret = isOpenAREffectForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("ar_effect", 0) == 1) : false;
            }

            return ret;
        }


        @Override
        public boolean isSupportThinFace() {
            boolean ret;
            if(isDebug) {
                ret = isOpenThinFaceForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("thin_face", 0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportRecordSpeed() {
            boolean ret;
            if(isDebug) {
                ret = isOpenRecordSpeedForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("record_speed", 0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportReverse() {
            boolean ret;
            if (isDebug) {
                ret = isOpenReverseForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("reverse", 0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportCommonEffect() {
            boolean ret;
            if (isDebug) {
                ret = isOpenCommonEffectForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("common_effect",0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportServerUpload() {
            boolean ret;
            if (isDebug) {
                ret = isOpenServerUploadForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("server_upload",0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportMeishe() {
            boolean ret;
            if (isDebug) {
                ret = isOpenMeisheDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("meishe",0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportMeisheCaption() {
            boolean ret;
            if (isDebug) {
                ret = isOpenMeisheCaptionDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("meishe_caption", 0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportMeisheSticker() {
            boolean ret;
            if (isDebug) {
                ret = isOpenMeisheSticker;
            } else {
                ret = mCache != null ? (mCache.getInt("meishe_sticker", 0) == 1) : false;
            }

            return ret;
        }

        /**
         * Reads video_clarify_policy, and only the exact value 1 counts as supported; any other
         * stored value gives false.
         */
        @Override
        public boolean isSupportRecordHd() {
            boolean ret;
            if (isDebug) {
                ret = isOpenRecordHDForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("video_clarify_policy", 0) == 1) : false;
            }

            return ret;
        }

        @Override
        public boolean isSupportLongVideo() {
            boolean ret;
            if (isDebug) {
                ret = isOpenLongVideoForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("long_video", 0) == 1) : false;
            }

            return ret;
        }

        /**
         * Written by both response parsers, so the value comes from whichever response was parsed
         * last.
         */
        @Override
        public boolean isSupportSTBeauty() {
            boolean ret;
            if (isDebug) {
                ret = isOpenSTBeautyForDebug;
            } else {
                ret = mCache != null ? (mCache.getInt("st_beauty", 0) == 1) : false;
            }

            return ret;
        }
    }

    /**
     * The setters write straight into the outer debug fields. The constructor sets isDebug, so
     * they take effect as soon as this object exists.
     */
    private class DebugHelper implements IDebugHelper
    {
        public DebugHelper()
        {
            isDebug = true;
        }

        @Override
        public void setBeautyForDebug(boolean isOpen)
        {
            isOpenBeautyForDebug = isOpen;
        }

        @Override
        public void setHardcodeForDebug(boolean isOpen)
        {
            isOpenHardcodeForDebug = isOpen;
        }

        @Override
        public void setMagicForDebug(boolean isOpen)
        {
            isOpenMagicForDebug = isOpen;
        }

        @Override
        public void setResolutionLevelForDebug(int level)
        {
            resolutionLevelForDebug = level;
        }

        @Override
        public void setReversePlayForDebug(boolean isReversePlay) {
            isOpenReverseForDebug = isReversePlay;
        }

        @Override
        public void setVideoFilterForDebug(boolean isVideoFilter) {
            isOpenVideoFilterForDebug = isVideoFilter;
        }

        @Override
        public void setRecordResolutionForDebug(int level) {
            recordResolutionForDebug = level;
        }

        @Override
        public void setLocalUploadForDebug(boolean isLocalUpload) {
            isOpenLocalUploadForDebug = isLocalUpload;
        }

        @Override
        public void setLocalUploadResolutionForDebug(int level) {
            uploadResolutionForDebug = level;
        }

        @Override
        public void setRecordCodecTypeForDebug(int type) {
            recordCodecTypeForDebug = type;
        }

        @Override
        public void setLocalUploadCodecTypeForDebug(int type) {
            uploadCodecTypeForDebug = type;
        }

        @Override
        public void setBeautyFaceForDebug(boolean isBeautyFace) {
            isOpenBeautyFaceForDebug = isBeautyFace;
        }

        @Override
        public void setAREffectForDebug(boolean isAREffect) {
            isOpenAREffectForDebug = isAREffect;
        }

        @Override
        public void setThinFaceForDebug(boolean isThinFace) {
            isOpenThinFaceForDebug = isThinFace;
        }

        @Override
        public void setRecordSpeedForDebug(boolean isRecordSpeed) {
            isOpenRecordSpeedForDebug = isRecordSpeed;
        }

        @Override
        public void setCommonEffectForDebug(boolean isCommonEffect) {
            isOpenCommonEffectForDebug = isCommonEffect;
        }

        @Override
        public void setServerUploadForDebug(boolean isSupport) {
            isOpenServerUploadForDebug = isSupport;
        }

        @Override
        public void setRecordHd(boolean isSupport) {
            isOpenRecordHDForDebug = isSupport;
        }

        @Override
        public void setSupportMeisheCaption(boolean support) {
            isOpenMeisheCaptionDebug = support;
        }

        @Override
        public void setSupportMeisheSticker(boolean support) {
            isOpenMeisheSticker = support;
        }

        @Override
        public void setSupportMeishe(boolean support) {
            isOpenMeisheDebug = support;
        }

        @Override
        public void setSupportLongVideo(boolean support) {
            isOpenLongVideoForDebug = support;
        }

        @Override
        public void setSupportStBeauty(boolean support) {
            isOpenSTBeautyForDebug = support;
        }

        /**
         * A fresh holder marked enabled, so isOmxBitrateModeEnable becomes true in debug mode
         * after this call.
         */
        @Override
        public void setOmxBitrateModeForDebug(int bitrate_mode)
        {
            bitrateModeForDebug = new OptIntParam();
            bitrateModeForDebug.setIntParam(bitrate_mode);
            bitrateModeForDebug.setEnableStatus(true);
        }

        /**
         * Replaces any earlier debug holder with a new enabled one; getDecodeMode then returns
         * this value while debug is on.
         */
        @Override
        public void setDecodeModeForDebug(int decode_mode)
        {
            decodeModeDebug = new OptIntParam();
            decodeModeDebug.setIntParam(decode_mode);
            decodeModeDebug.setEnableStatus(true);
        }

        /**
         * Same pattern as the other mode setters; getProfileMode returns this value while debug is
         * on.
         */
        @Override
        public void setProfileModeForDebug(int profile_mode)
        {
            profileModeForDebug = new OptIntParam();
            profileModeForDebug.setIntParam(profile_mode);
            profileModeForDebug.setEnableStatus(true);
        }

        /**
         * Builds a new VideoEncParams for one slot, replacing any earlier object instead of
         * editing it. A type not handled by the switch drops the object, so getVideoEncParam keeps
         * returning the old value for it.
         */
        @Override
        public void setOmxEncParamforDebug(Keys.ENC_PARAM_TYPE_ params_type,
                                              int width,
                                              int height,
                                              int fps,
                                              int bitrate_kbps,
                                              int iIntervalSec,
                                              int bweInitBitRate,
                                              int bweMinBitRate,
                                              int bweMaxBitRate)
        {
            VideoEncParams vp = new VideoEncParams();
            vp.setParam(width, height, fps, bitrate_kbps, iIntervalSec, bweInitBitRate, bweMinBitRate, bweMaxBitRate);
            switch (params_type)
            {
                case ENC_PARAM_TYPE_SHOW:
                    showParamDebug = vp;
                    break;
                case ENC_PARAM_TYPE_SHORT_VIDEO:
                    shortVideoParamDebug = vp;
                    break;
                case ENC_PARAM_TYPE_SCREEN_CAP_LEV1:
                    screenCapLev1Debug = vp;
                    break;
                case ENC_PARAM_TYPE_SCREEN_CAP_LEV2:
                    screenCapLev2Debug = vp;
                    break;
                default:
                    break;
            }
        }
    }

}
