/*
 * Ties automatic event tracking together behind one eagerly created singleton. initAutoTrack
 * validates the config, sets up the helper, network and tracker subsystems, and then, only once,
 * starts the behavior monitor, a heartbeat timer, the remote path-config fetch and a periodic
 * retry of failed uploads. Monitor callbacks turn page, click and foreground/background changes
 * into event models, which go to Trackers under biz-prefixed event ids. Page and click events are
 * sent only when their name matches a regex pulled from the remote config. getXpath and
 * sendTrackData refuse to work until initialisation has completed.
 */
package com.quavatro.cyvozo.autotrack;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.quavatro.cyvozo.autotrack.model.TrackAppClick;
import com.quavatro.cyvozo.autotrack.model.TrackAppEnd;
import com.quavatro.cyvozo.autotrack.model.TrackAppStart;
import com.quavatro.cyvozo.autotrack.model.TrackAppViewScreenIn;
import com.quavatro.cyvozo.autotrack.model.TrackAppViewScreenLeave;
import com.quavatro.cyvozo.autotrack.model.TrackHeartBeat;
import com.quavatro.cyvozo.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.autotrack.monitor.biz.XPathFinder;
import com.quavatro.cyvozo.autotrack.monitor.impl.BehaviorMonitorImpl;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.ClickModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.monitor.utils.ActivityHelper;
import com.quavatro.cyvozo.autotrack.network.NetworkManager;
import com.quavatro.cyvozo.autotrack.track.TrackAtomManager;
import com.quavatro.cyvozo.autotrack.track.Trackers;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoTrackManager {

    private volatile Context      mContext;
    private AutoTrackConfig       mAutoTrackConfig;
    /**
     * Regexes received from the remote config. The set only grows, and duplicate paths collapse;
     * while it is empty, no page or click event is sent.
     */
    private HashSet<String>       mAutoTracks  = new HashSet<>();
    private Timer                 mHeartBeatTimer;
    private BehaviorMonitor       mBehaviorMonitor;
    /**
     * Set only after every start step has run, so validation failures leave it false and allow a
     * later init or refresh to retry.
     */
    private volatile boolean      initFlag     = false;
    private String                mBiz         = "";
    /**
     * Uid for which a refresh-triggered heartbeat was last sent. It starts empty, so the first
     * refresh after init with a non-empty uid sends one.
     */
    private String                mUid         = "";
    private static final AutoTrackManager sInstance = new AutoTrackManager();

    public static AutoTrackManager getInstance() {
        return sInstance;
    }

    private AutoTrackManager() {

    }

    /**
     * 初始化埋点配置
     */
    public synchronized void initAutoTrack(Context context, AutoTrackConfig config) {
        // mContext and mAutoTrackConfig are assigned before validation, so a rejected config still
        // replaces the stored one and the Context kept for refreshAutoTrackConfig.
        if (context == null || config == null) return;
        mContext = context.getApplicationContext();
        mAutoTrackConfig = config;
        AutoTrackLogger.i("init config : " + config.toString());

        //校验config合法性
        if (TextUtils.isEmpty(mAutoTrackConfig.uploadUrl)) {
            AutoTrackLogger.e("upload url need to init");
            return;
        }
        AutoTrackConstants.AUTO_TRACK_UPLOAD_URL = mAutoTrackConfig.uploadUrl;
        if (TextUtils.isEmpty(mAutoTrackConfig.configUrl)) {
            AutoTrackLogger.e("config url need to init");
            return;
        }
        AutoTrackConstants.AUTO_TRACK_CONFIG_URL = mAutoTrackConfig.configUrl;
        if (mAutoTrackConfig.retryInterval < 0) {
            AutoTrackLogger.e("retryInterval < 0");
            return;
        }
        // The biz value is read on every heartbeat tick. The monitor listeners capture their
        // prefix once when they start, so a later biz change only affects heartbeats.
        mBiz = mAutoTrackConfig.biz;
        AutoTrackConstants.isDebug = mAutoTrackConfig.debuggable;

        //初始化ActivityHelper
        ActivityHelper.getInstance().init(mContext);
        //初始化行为监视器
        if (mBehaviorMonitor == null) mBehaviorMonitor = new BehaviorMonitorImpl();
        // These subsystems are re-initialised on every accepted call; only the start steps after
        // the initFlag check run once.
        TrackAtomManager.getInstance().init(mContext);
        //初始化网络
        if (mAutoTrackConfig.httpClient != null) {
            NetworkManager.getInstance().init(mAutoTrackConfig.httpClient);
        } else
            NetworkManager.getInstance().init(mContext);
        //初始化trackers
        Trackers.init(mContext);
        // Repeated calls stop here, so timers and listeners are never doubled.
        if (initFlag) return;
        startBehaviorMonitor();
        startHeartBeat();
        startBehaviorConfig();
        startFailTrackCheck();
        initFlag = true;
    }

    public Context getContext() {
        return mContext;
    }

    public AutoTrackConfig getAutoTrackConfig() {
        return mAutoTrackConfig;
    }

    public void refreshAutoTrackConfig(AutoTrackConfig config) {
        mAutoTrackConfig = config;
        AutoTrackLogger.i("refresh config : " + config.toString());
        // Before init, a refresh retries initialisation with the new config, provided a Context
        // was kept by an earlier call.
        if (!initFlag && mContext != null) initAutoTrack(mContext, mAutoTrackConfig);
        // Example: mUid "" and config.uid "u1" sends one heartbeat and stores "u1"; a further
        // refresh with "u1" sends nothing.
        if (initFlag && config != null && !TextUtils.equals(mUid, config.uid)) {    //发送heartbeat
            TrackHeartBeat beat = new TrackHeartBeat();//心跳
            beat.time = String.valueOf(System.currentTimeMillis());
            Trackers.sendAutoTrackData(beat, (TextUtils.isEmpty(mBiz) ? "" : mBiz + "_") + AutoTrackConstants.MD_EID_HEART_BEAT, AutoTrackConstants.LOG_TYPE_BATCH);
            mUid = config.uid;
        }
    }

    public BehaviorMonitor getBehaviorMonitor() {
        return mBehaviorMonitor;
    }

    /**
     * Returns the Base64 of a JSON object holding appid, uid and the current page name and start
     * time. The page falls back to "unknown" and "0" when there is no monitor or no page.
     */
    public String getSourceInfo() {
        if (mAutoTrackConfig == null) return "";
        JSONObject json = new JSONObject();
        String sourceInfo = "";
        try {
            json.put("appid", mAutoTrackConfig.appid);
            json.put("uid", mAutoTrackConfig.uid);
            if (mBehaviorMonitor != null) {
                PageModel model = mBehaviorMonitor.getPageInfo();
                if (model != null) {
                    json.put("page", model.pageName);
                    json.put("time", String.valueOf(model.startTime));
                } else {
                    json.put("page", "unknown");
                    json.put("time", "0");
                }
            } else {
                json.put("page", "unknown");
                json.put("time", "0");
            }
            sourceInfo = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AutoTrackLogger.i("source_info : " + sourceInfo);
        // If the JSON failed, this encodes the empty string.
        return paramBase64(sourceInfo);
    }

    private String paramBase64(String info) {
        // Uses the platform default charset. The DEFAULT flag wraps long output into lines and
        // ends it with a newline.
        return Base64.encodeToString(info.getBytes(), Base64.DEFAULT);
    }

    /**
     * 检查是否有push失败的事件
     */
    private void startFailTrackCheck() {
        AutoTrackLogger.i("startFailTrackCheck");
        // 定时检查失败的埋点，并尝试重新上传
        Timer checkFailTracksTimer = new Timer();
        // Each tick asks Trackers to resend the data it holds as failed.
        TimerTask checkFailTracksTask = new TimerTask() {
            @Override
            public void run() {
                Trackers.sendFailedAutoTrackData();
            }
        };

        int interval = 0;

        // Example: retryInterval 30 gives a 30000 ms period; 0 falls back to
        // DEFAULT_RETRY_INTERVAL, 10 s, giving 10000 ms.
        if(mAutoTrackConfig != null && mAutoTrackConfig.retryInterval > 0) {
            interval = mAutoTrackConfig.retryInterval * 1000;
        } else {
            interval = AutoTrackConstants.DEFAULT_RETRY_INTERVAL * 1000;
        }

        // The first run happens immediately. The Timer is not kept, so nothing here can cancel it.
        checkFailTracksTimer.schedule(checkFailTracksTask, 0, interval);
    }

    /**
     * 判断这个控件或者页面是否需要自动上传
     */
    private boolean autoTrackUpload(String path) {
        // True when any stored regex matches the whole path; the loop stops at the first match.
        boolean matched  = false;
        if (mAutoTracks != null)
            for (String regex : mAutoTracks) {
                if (matched = matchViewOrPage(regex, path)) {
                    break;
                }
            }
        return matched;
    }

    private boolean matchViewOrPage(String regex, String path) {
        boolean matchFlag = false;
        // A null or empty path never matches, whatever the regexes are.
        if (TextUtils.isEmpty(path)) return matchFlag;
        Pattern p = null;
        Matcher m = null;
        // matches() requires the whole path to match: ".*Main.*" matches any path containing Main,
        // while "Main" matches only that exact path. A malformed pattern never matches. The
        // pattern is compiled on every call.
        try {
            p = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            AutoTrackLogger.e("invalid pattern " + regex);
            return matchFlag;
        }
        m = p.matcher(path);
        matchFlag = m.matches();
        return matchFlag;
    }


    /**
     * 开始拉去远程控制参数
     */
    private void startBehaviorConfig() {
        AutoTrackLogger.i("startBehaviorConfig");
        // Each path reported by the config callback is added to mAutoTracks; nothing is ever
        // removed, so earlier paths stay in effect.
        Trackers.getAutoTrackConfig(new Trackers.AutoTrackConfigChangeListener() {

            @Override
            public void onConfigChange(List<String> paths) {
                if (paths != null) {
                    for (String path : paths) {
                        mAutoTracks.add(path);
                        AutoTrackLogger.d("add path " + path);
                    }
                }
            }

        });
    }

    /**
     * 开始心跳数据上传
     */
    private void startHeartBeat() {
        // Guards against a second timer; initAutoTrack only reaches this while initFlag is false.
        if (initFlag) {
            AutoTrackLogger.e("HeartBeat already started!");
            return;
        }
        // 定时生成心跳
        mHeartBeatTimer = new Timer();
        // Sends a heartbeat immediately and then every 60000 ms. The biz prefix is rebuilt from
        // mBiz on each tick.
        mHeartBeatTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                TrackHeartBeat beat = new TrackHeartBeat();//心跳
                beat.time = String.valueOf(System.currentTimeMillis());
                Trackers.sendAutoTrackData(beat, (TextUtils.isEmpty(mBiz) ? "" : mBiz + "_") + AutoTrackConstants.MD_EID_HEART_BEAT, AutoTrackConstants.LOG_TYPE_BATCH);

            }
        }, 0, 1000 * 60);
    }

    /**
     * 开始行为监控
     */
    private void startBehaviorMonitor() {
        if (mBehaviorMonitor == null) {
            AutoTrackLogger.e("BehaviorMonitor has not been inited!");
        } else {
            AutoTrackLogger.i("startBehaviorMonitor");
        }

        // Computed once here, so every listener below uses the biz value current when monitoring
        // started.
        final String prefix = TextUtils.isEmpty(mBiz) ? "" : mBiz + "_";

        //开始监听用户行为
        mBehaviorMonitor.startMonitor(new BehaviorMonitor.BehaviorListener() {

            @Override
            public void onBehaviorChange(BehaviorModel behaviorModel) {

            }
        }, new BehaviorMonitor.PageOpenListener() {

            @Override
            public void onPageOpenEvent(PageModel currentPage,
                                        PageModel fromPage) {
                // Sends a screen-in event only when the opened page name matches a configured
                // regex.
                if (autoTrackUpload(currentPage.pageName)) {
                    TrackAppViewScreenIn model = new TrackAppViewScreenIn();//页面打开
                    if (currentPage != null) {
                        AutoTrackLogger.d("open page name : " + currentPage.pageName);
                        AutoTrackLogger.d("open page time : " + currentPage.startTime);
                        model.screen_name = currentPage.pageName;
                        model.screen_time = String.valueOf(currentPage.startTime);
                    } else {
                        AutoTrackLogger.e("impossible");
                        model.screen_name = "unknown";
                        model.screen_time = "0";
                    }
                    // With no previous page, the referrer is reported as "Launcher" with time "0".
                    if (fromPage != null) {
                        AutoTrackLogger.d("refer page name : " + fromPage.pageName);
                        AutoTrackLogger.d("refer page time : " + fromPage.startTime);
                        model.last_screen_name = fromPage.pageName;
                        model.last_screen_time = String.valueOf(fromPage.startTime);
                    } else {
                        AutoTrackLogger.d("refer page name : Launcher");
                        AutoTrackLogger.d("refer page time : unknown");
                        model.last_screen_name = "Launcher";
                        model.last_screen_time = "0";
                    }
                    Trackers.sendAutoTrackData(model, prefix + AutoTrackConstants.MD_EID_PAGE_IN, AutoTrackConstants.LOG_TYPE_BATCH);
                }
            }
        }, new BehaviorMonitor.PageCloseListener() {

            @Override
            public void onPageCloseEvent(PageModel currentPage) {
                // A leave event carries the page's end time and is sent only for pages that match
                // a configured regex.
                if (currentPage != null&&autoTrackUpload(currentPage.pageName)) {
                    TrackAppViewScreenLeave model = new TrackAppViewScreenLeave();//页面离开
                    model.screen_name = currentPage.pageName;
                    model.leave_screen_time = String.valueOf(currentPage.endTime);
                    AutoTrackLogger.d("close page name : " + currentPage.pageName);
                    AutoTrackLogger.d("close page time : " + currentPage.endTime);
                    AutoTrackLogger.d("stay page time : " + currentPage.stayTime);
                    Trackers.sendAutoTrackData(model, prefix + AutoTrackConstants.MD_EID_PAGE_LEAVE, AutoTrackConstants.LOG_TYPE_BATCH);
                }
            }
        }, new BehaviorMonitor.ClickEventListener() {

            @Override
            public void onClickEvent(ClickModel clickModel, int fromAnnotation) {
                AutoTrackLogger.d("user click time : " + clickModel.clickTime);
                AutoTrackLogger.d("user click view : " + clickModel.simplePath);
                // The click's simple path must match a configured regex. The screen name is taken
                // from the monitor's current page.
                if (!autoTrackUpload(clickModel.simplePath)) return;
                TrackAppClick model = new TrackAppClick();//点击事件
                model.screen_name = mBehaviorMonitor.getPageInfo().pageName;
                model.xpath = clickModel.simplePath;
                model.key_id = "";
                // The fourth argument is false when a positive retryInterval is configured and
                // true otherwise; all other events use the three-argument call.
                if(mAutoTrackConfig != null && mAutoTrackConfig.retryInterval > 0) {
                    Trackers.sendAutoTrackData(model, prefix + AutoTrackConstants.MD_EID_CLICK, AutoTrackConstants.LOG_TYPE_BATCH,false);
                } else {
                    Trackers.sendAutoTrackData(model, prefix + AutoTrackConstants.MD_EID_CLICK, AutoTrackConstants.LOG_TYPE_BATCH, true);
                }
            }
        }, new BehaviorMonitor.AppBackgroundListener() {

            @Override
            public void onAppBackground(boolean appDidEnterBackground) {
                // true means the app went to the background, which sends app_end; false sends
                // app_start. Both are stamped with the current time.
                if (appDidEnterBackground) {
                    AutoTrackLogger.d("onAppBackground");
                    TrackAppEnd end = new TrackAppEnd();
                    end.end_time = String.valueOf(System.currentTimeMillis());
                    Trackers.sendAutoTrackData(end, prefix + AutoTrackConstants.MD_EID_END, AutoTrackConstants.LOG_TYPE_BATCH);
                } else {
                    AutoTrackLogger.d("onAppForeground");
                    TrackAppStart start = new TrackAppStart();
                    start.start_time = String.valueOf(System.currentTimeMillis());
                    Trackers.sendAutoTrackData(start, prefix + AutoTrackConstants.MD_EID_START, AutoTrackConstants.LOG_TYPE_BATCH);
                }

            }
        });
    }

    /**
     * Returns "" until initialisation has completed.
     */
    public String getXpath(View view) {
        String xpath = "";
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
        } else
            xpath = XPathFinder.getXpath(view);
        return xpath;
    }

    /**
     * Before init the data is dropped after a log line. After init md_eid is passed through as
     * given, without the biz prefix.
     */
    public void sendTrackData(Object object, String md_eid, String log_type) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
        } else
            Trackers.sendAutoTrackData(object, md_eid, log_type);
    }

}
