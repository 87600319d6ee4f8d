/*
 * Drives on-device performance monitoring from a remotely fetched configuration. startMonitors
 * fetches the monitor config on a background thread. Its callback skips everything when the app
 * version matches a blacklist entry. Otherwise, for each business entry, it refreshes daily upload
 * quotas from preferences, deletes expired logs and starts the matching monitor from
 * MonitorFactory. Each listener writes a Base64 log file, builds a tracking event, sends it while
 * today's count stays within upload_limit, then persists the count and time. startClearFiles
 * separately fetches a storage-clean config after a delay and deletes the listed paths unless the
 * device is blacklisted.
 */
package com.quavatro.cyvozo.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.gson.JsonUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMoniAnr;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMoniBuff;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMoniCpu;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMoniRam;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMoniStorageIn;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMoniStorageOut;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.monitor.api.AnrMonitor;
import com.quavatro.cyvozo.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.monitor.api.BlockMonitor;
import com.quavatro.cyvozo.monitor.api.CpuMonitor;
import com.quavatro.cyvozo.monitor.api.CrashMonitor;
import com.quavatro.cyvozo.monitor.api.MemoryMonitor;
import com.quavatro.cyvozo.monitor.api.StorageMonitor;
import com.quavatro.cyvozo.monitor.biz.cpu.CpuInfoManager;
import com.quavatro.cyvozo.monitor.biz.memory.MemoryInfoManager;
import com.quavatro.cyvozo.monitor.model.MonitorConstants;
import com.quavatro.cyvozo.monitor.model.anr.AnrModel;
import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;
import com.quavatro.cyvozo.monitor.model.block.BlockConfig;
import com.quavatro.cyvozo.monitor.model.cpu.CpuConfig;
import com.quavatro.cyvozo.monitor.model.cpu.CpuInfo;
import com.quavatro.cyvozo.monitor.model.cpu.CpuModel;
import com.quavatro.cyvozo.monitor.model.crash.CrashModel;
import com.quavatro.cyvozo.monitor.model.memory.MemoryConfig;
import com.quavatro.cyvozo.monitor.model.memory.MemoryModel;
import com.quavatro.cyvozo.monitor.model.storage.AppStorageInfo;
import com.quavatro.cyvozo.monitor.model.storage.StorageConfig;
import com.quavatro.cyvozo.monitor.model.storage.StorageModel;
import com.quavatro.cyvozo.monitor.utils.FileSizeUtils;
import com.quavatro.cyvozo.monitor.utils.FileUtils;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

/**
 * Eager singleton; the per-category quota state lives in the instance fields below and is shared
 * between startMonitor, initMonitorFlags and the listener callbacks.
 */
public class MonitorManager {
    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final MonitorManager sInstance = new MonitorManager();
    /**
     * Preference keys come in pairs per category: the plain key stores the millisecond time of the
     * last counted sample and the _TIMES key stores how many samples were counted;
     * initMonitorFlags reads both and the listeners write both.
     */
    private static final String INNER_STORAGE_KEY = "INNER_STORAGE_KEY";
    private static final String INNER_STORAGE_KEY_TIMES = "INNER_STORAGE_KEY_TIMES";
    private static final String EXT_STORAGE_KEY = "EXT_STORAGE_KEY";
    private static final String EXT_STORAGE_KEY_TIMES = "EXT_STORAGE_KEY_TIMES";
    private static final String CPU_KEY = "CPU_KEY";
    private static final String CPU_KEY_TIMES = "CPU_KEY_TIMES";
    private static final String MEMORY_KEY = "MEMORY_KEY";
    private static final String MEMORY_KEY_TIMES = "MEMORY_KEY_TIMES";
    private static final String BLOCK_KEY = "BLOCK_KEY";
    private static final String BLOCK_KEY_TIMES = "BLOCK_KEY_TIMES";

    /**
     * Values of MonitorBizConfig.biz that startMonitor, initMonitorFlags and clearLog switch on;
     * power and traffic have no monitor here and only produce a log line.
     */
    private static final String BIZ_ANR = "anr";
    private static final String BIZ_BEHAVIOR = "behavior";
    private static final String BIZ_BLOCK = "block";
    private static final String BIZ_CPU = "cpu";
    private static final String BIZ_CRASH = "crash";
    private static final String BIZ_MEMORY = "memory";
    private static final String BIZ_POWER = "power";
    private static final String BIZ_STORAGE = "storage";//上报的只是存储信息，日志需要分为外存和内存
    private static final String BIZ_TRAFFIC = "traffic";

    /**
     * Whether each category may start now; set by initMonitorFlags from the stored count and
     * upload_limit, and read by startMonitor right after.
     */
    private boolean uploadInnerStorageInfoFlag;
    private boolean uploadExtStorageInfoFlag;
    private boolean uploadCpuInfoFlag;
    private boolean uploadMemoryFlag;
    private boolean uploadBlockFlag;
    /**
     * Counts seeded from preferences in initMonitorFlags and incremented by each listener callback
     * before it is compared with upload_limit and written back.
     */
    private int uploadInnerStorageInfoTodayTimes;
    private int uploadExtStorageInfoTodayTimes;
    private int uploadCpuInfoTodayTimes;
    private int uploadMemoryInfoTodayTimes;
    private int uploadBlockInfoTimes;

    /**
     * One-shot task run by fileClearTimer; it only triggers the clean-config request, and the
     * deleting happens in getCleanConfigCallback.
     */
    private TimerTask clearFileTask = new TimerTask() {
        @Override
        public void run() {
            getCleanConfig(getCleanConfigCallback).subscribe();
        }
    };
    /**
     * Created per startClearFiles call; since java.util.Timer rejects a TimerTask that was already
     * scheduled, startClearFiles can succeed only once per instance.
     */
    private Timer fileClearTimer;

    /**
     * Handles the monitor_config_android response by parsing the raw body rather than the typed
     * model: the 'data' object is re-serialized and mapped onto MonitorsConfig.
     */
    private HttpCallback<ObjectResponse<ConfigModel>> getMonitorConfigCallback = new HttpCallback<ObjectResponse<ConfigModel>>() {
        @Override
        public void onSuccess(ObjectResponse<ConfigModel> rsp) {
            MonitorLogger.d("getMonitorConfigCallback:onSuccess");
            // Raw JSON text of the response; an empty body stops here without starting anything.
            String result = rsp.getRawResult();
            try {
                if (TextUtils.isEmpty(result)) {
                    MonitorLogger.d("response is empty!");
                } else {
                    JSONObject object = new JSONObject(result);
                    // getJSONObject throws when 'data' is missing or is not an object; the catch
                    // below absorbs it and no monitor starts.
                    JSONObject dataObj = object.getJSONObject("data");
                    MonitorsConfig monitorsConfig = JsonUtils.fromJson(dataObj.toString(), MonitorsConfig.class);
                    if (monitorsConfig != null) {
                        List<BlackListConfig> blackListConfigs = monitorsConfig.blacklist;
                        // A blacklist match for this app version disables every business entry,
                        // not just one.
                        boolean isBlackList = isMonitorBlackList(blackListConfigs);
                        if (isBlackList) {
                            MonitorLogger.d("current app version is in blacklist, not start monitor");
                        } else {
                            List<MonitorBizConfig> config = monitorsConfig.config;
                            if (config != null) {
                                // Entries are handled in list order and null entries are skipped;
                                // each start is independent because startMonitor catches its own
                                // exceptions.
                                for (MonitorBizConfig monitorBizConfig : config) {
                                    if (monitorBizConfig != null) {
                                        MonitorLogger.d(monitorBizConfig.biz + " " + monitorBizConfig.switch_status);
                                        startMonitor(monitorBizConfig);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Parsing failures land here, before any entry is handled, so all monitors stay
                // off for this pass.
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // A failed request leaves the monitors off until startMonitors is called again.
            MonitorLogger.d("getMonitorConfigCallback:onFail, not start monitor");
        }
    };
    /**
     * Handles the storage_clean_config_android response with the same raw-body parsing as the
     * monitor config, then deletes the listed paths unless this device matches the clean
     * blacklist.
     */
    private HttpCallback<ObjectResponse<ConfigModel>> getCleanConfigCallback = new HttpCallback<ObjectResponse<ConfigModel>>() {
        @Override
        public void onSuccess(ObjectResponse<ConfigModel> rsp) {
            MonitorLogger.d("getCleanConfigCallback:onSuccess");
            String result = rsp.getRawResult();
            try {
                if (TextUtils.isEmpty(result)) {
                    MonitorLogger.d("response is empty!");
                } else {
                    JSONObject object = new JSONObject(result);
                    JSONObject dataObj = object.getJSONObject("data");
                    StorageCleanConfig storageCleanConfig = JsonUtils.fromJson(dataObj.toString(), StorageCleanConfig.class);

                    // The device check runs before any deletion, so a matching black_list entry,
                    // or an error while checking, protects every path in file_list.
                    boolean isInBlickList = isCleanBlackList(storageCleanConfig.black_list);
                    if (isInBlickList) {
                        MonitorLogger.d("Current device is in black list, not need to clear!");
                    } else {
                        clearFiles(storageCleanConfig.file_list);
                    }
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            MonitorLogger.d("getCleanConfigCallback:onFail");
        }
    };

    /**
     * Private so getInstance is the only way to reach the instance.
     */
    private MonitorManager() {

    }

    public static MonitorManager getInstance() {
        return sInstance;
    }

    /**
     * Returns true only when the app's files directory exists. In that case MonitorFactory.init
     * gets the application, false and the monitor path; otherwise nothing is initialized.
     */
    public boolean initMonitor(Application application) {
        boolean success = false;
        File appFileDir = application.getFilesDir();
        if (appFileDir != null && appFileDir.exists()) {
            // Monitor data lives in the IKMonitor folder inside the app's private files directory.
            String monitorPath = appFileDir.getAbsolutePath() + "/IKMonitor";
            MonitorFactory.init(application, false, monitorPath);
            success = true;
        } else {
            MonitorLogger.d("init failed");
        }

        return success;
    }

    /**
     * Returns immediately; the request is subscribed on a new thread named get_monitor_config, and
     * monitors start later from getMonitorConfigCallback.
     */
    public void startMonitors() {
        //在线程中获取配置开启监控
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned Observable is subscribed without handlers, so the outcome is seen
                // through the callback handed to HttpRequester.
                getMonitorConfig(getMonitorConfigCallback).subscribe();
            }
        }, "get_monitor_config").start();
    }

    /**
     * Schedules clearFileTask to run once, 20 * 1000 ms = 20 seconds from now, on the new Timer's
     * thread.
     */
    public void startClearFiles() {
        fileClearTimer = new Timer();
        fileClearTimer.schedule(clearFileTask, 20 * 1000);
    }

    /**
     * Builds the APPCONFIG_GET_RAW request keyed by storage_clean_config_android. The response
     * object is typed as ConfigModel, though the callback reads the raw text instead.
     */
    public static Observable<ObjectResponse<ConfigModel>> getCleanConfig(HttpCallback<ObjectResponse<ConfigModel>> callback) {
        ConfigParam param = new ConfigParam();
        param.key = "storage_clean_config_android";
        ObjectResponse<ConfigModel> rspInkeDefault = new ObjectResponse<>(ConfigModel.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Same request shape as getCleanConfig, with the key monitor_config_android.
     */
    private static Observable<ObjectResponse<ConfigModel>> getMonitorConfig(HttpCallback<ObjectResponse<ConfigModel>> callback) {
        ConfigParam param = new ConfigParam();
        param.key = "monitor_config_android";
        ObjectResponse<ConfigModel> rspInkeDefault = new ObjectResponse<>(ConfigModel.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * An entry matches only when all three conditions hold. Build.MODEL contains the entry's model
     * as a substring; the entry's level is nonzero and equals SDK_INT; its uid is 'all' or equals
     * the current user id as text. For example, model 'SM-G', level 28 and uid 'all' match a
     * device whose MODEL is 'SM-G9500' running SDK 28. A null or empty list returns false.
     */
    private boolean isCleanBlackList(List<BlackListModel> config) {
        boolean isInBlackList = false;
        try {
            if (!CollectionUtils.isEmpty(config)) {
                for (BlackListModel blackListModel : config) {
                    String configModel = blackListModel.model;
                    String model = Build.MODEL;
                    if (!TextUtils.isEmpty(configModel) &&
                            !TextUtils.isEmpty(model) &&
                            model.contains(configModel)) {
                        int configLevel = blackListModel.level;
                        int level = Build.VERSION.SDK_INT;
                        if (configLevel != 0 && level != 0 &&
                                configLevel == level) {
                            String configUid = blackListModel.uid;
                            // Concatenating with an empty string turns the uid into a String so
                            // TextUtils.equals can compare it with the configured one.
                            String uid = "" + UserManager.getInstance().getUid();
                            if (TextUtils.equals(configUid, "all") || TextUtils.equals(uid, configUid)) {
                                isInBlackList = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //出错时按在黑名单中处理
            isInBlackList = true;
            ThrowableExtension.printStackTrace(e);
        }
        return isInBlackList;
    }

    /**
     * Matches when client_version equals the installed versionName and api_level is empty, 'all',
     * or a number equal to SDK_INT. Entries with an empty client_version are skipped. A
     * non-numeric api_level logs the parse error and that entry simply fails to match, so the loop
     * goes on. Example: client_version V with api_level '26' matches only version V on SDK 26. A
     * null list returns false.
     */
    private boolean isMonitorBlackList(List<BlackListConfig> blackListConfigs) {
        boolean isInBlackList = false;
        if (blackListConfigs != null) {
            for (BlackListConfig config : blackListConfigs) {
                String client_version = config.client_version;
                String api_level = config.api_level;
                if (!TextUtils.isEmpty(client_version)) {
                    try {
                        //当前app的版本
                        Context appCpntext = MonitorFactory.getMonitorContext().getContext();
                        String curVersion = appCpntext.getPackageManager().
                                getPackageInfo(appCpntext.getPackageName(), 0).versionName;

                        if (TextUtils.equals(client_version, curVersion)) {
                            int curApiLevel = Build.VERSION.SDK_INT;

                            if (TextUtils.isEmpty(api_level) || TextUtils.equals(api_level, "all")) {
                                isInBlackList = true;
                                break;
                            } else {
                                try {
                                    int apiLevel = Integer.parseInt(api_level);
                                    if (curApiLevel == apiLevel) {
                                        isInBlackList = true;
                                        break;
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

        return isInBlackList;
    }

    /**
     * Order matters: quota flags are computed first because the switch below reads them. Expired
     * logs are cleared for the biz whether or not its switch is on.
     */
    private void startMonitor(MonitorBizConfig config) {
        // A null biz throws from the switch inside initMonitorFlags, and the catch below skips
        // this entry.
        try {
            //bizcode
            String biz = config.biz;

            //初始化控制标志
            initMonitorFlags(biz, config.upload_limit);

            //清除文件
            long curTime = System.currentTimeMillis();
            // expire is a count of days; clearLog(File, long, int) turns it into milliseconds.
            clearLog(biz, curTime, config.expire);

            //开启监控的开关
            int switchFlag = config.switch_status;
            // Only switch_status 1 starts a monitor; any other value leaves it off, though its
            // logs were still cleared above.
            if (switchFlag == 1) {
                switch (biz) {
                    case BIZ_BEHAVIOR:
                        startBehaviorMonitor();
                        break;
                    case BIZ_BLOCK:
                        if (uploadBlockFlag) {
                            startBlockMonitor(config);
                        } else {
                            MonitorLogger.d("BlockInfo already upload today");
                        }
                        break;
                    case BIZ_CPU:
                        // CPU sampling runs only up to Android M (API 23); on newer releases it is
                        // skipped with a log line.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            MonitorLogger.d("CpuInfo does not work!");
                        } else {
                            if (uploadCpuInfoFlag) {
                                startCPUMonitor(config);
                            } else {
                                MonitorLogger.d("CpuInfo already upload today");
                            }
                        }
                        break;
                    case BIZ_CRASH:
                        //手机闪退记录
                        startCrashMonitor();
                        break;
                    case BIZ_MEMORY:
                        if (uploadMemoryFlag) {
                            startMemoryMonitor(config);
                        } else {
                            MonitorLogger.d("MemoryInfo already upload today");
                        }
                        break;
                    case BIZ_STORAGE:
                        // Inner and external storage keep separate flags and counters, so one can
                        // start while the other has reached its daily limit.
                        if (uploadInnerStorageInfoFlag) {
                            startInnerStorageMonitor(config);
                        } else {
                            MonitorLogger.d("InnerStorageInfo already upload today");
                        }
                        if (uploadExtStorageInfoFlag) {
                            startExtStorageMonitor(config);
                        } else {
                            MonitorLogger.d("ExtStorageInfo already upload today");
                        }
                        break;
                    case BIZ_TRAFFIC:
                        MonitorLogger.d("no matched implements");
                        break;
                    case BIZ_POWER:
                        //power
                        MonitorLogger.d("no matched implements");
                        break;
                    case BIZ_ANR:
                        //anr
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * For each quota category, reads the stored last-sample time and the stored count. On the same
     * calendar day the category may start only if count < limit. On a different day the stored
     * count is written back as 0 and the category may start. Example: limit 5 and a stored count
     * of 5 from earlier today give false. A stored time of 0 (never counted) falls on a different
     * day, so it gives true. Behavior, power, crash, ANR and traffic have no quota.
     */
    private void initMonitorFlags(String biz, int limit) {
        long currentTime = System.currentTimeMillis();
        switch (biz) {
            case BIZ_STORAGE:
                //内存占用情况
                long lastUploadInnerStorageInfoTime = PreferenceManager.getInstance().get(INNER_STORAGE_KEY, 0L);
                uploadInnerStorageInfoTodayTimes = PreferenceManager.getInstance().get(INNER_STORAGE_KEY_TIMES, 0);
                if (isSameDay(lastUploadInnerStorageInfoTime, currentTime)) {
                    //同一天，超过通过配置设置的上限次数
                    if (uploadInnerStorageInfoTodayTimes < limit) {
                        uploadInnerStorageInfoFlag = true;
                    } else {
                        uploadInnerStorageInfoFlag = false;
                    }
                } else {
                    // The reset is committed here, before any sample is taken.
                    PreferenceManager.getInstance().put(INNER_STORAGE_KEY_TIMES, 0);
                    PreferenceManager.getInstance().commit();
                    uploadInnerStorageInfoFlag = true;
                }

                //外存占用情况
                long lastUploadExtStorageInfoTime = PreferenceManager.getInstance().get(EXT_STORAGE_KEY, 0L);
                uploadExtStorageInfoTodayTimes = PreferenceManager.getInstance().get(EXT_STORAGE_KEY_TIMES, 0);
                if (isSameDay(lastUploadExtStorageInfoTime, currentTime)) {
                    //同一天，超过通过配置设置的上限次数
                    if (uploadExtStorageInfoTodayTimes < limit) {
                        uploadExtStorageInfoFlag = true;
                    } else {
                        uploadExtStorageInfoFlag = false;
                    }
                } else {
                    PreferenceManager.getInstance().put(EXT_STORAGE_KEY_TIMES, 0);
                    PreferenceManager.getInstance().commit();
                    uploadExtStorageInfoFlag = true;
                }
                break;
            case BIZ_CPU:
                //cpu占用情况
                long lastUploadCpuInfoTime = PreferenceManager.getInstance().get(CPU_KEY, 0L);
                uploadCpuInfoTodayTimes = PreferenceManager.getInstance().get(CPU_KEY_TIMES, 0);
                if (isSameDay(lastUploadCpuInfoTime, currentTime)) {
                    //同一天，超过通过配置设置的上限次数
                    if (uploadCpuInfoTodayTimes < limit) {
                        uploadCpuInfoFlag = true;
                    } else {
                        uploadCpuInfoFlag = false;
                    }
                } else {
                    PreferenceManager.getInstance().put(CPU_KEY_TIMES, 0);
                    PreferenceManager.getInstance().commit();
                    uploadCpuInfoFlag = true;
                }
                break;
            case BIZ_MEMORY:
                //内存占用情况
                long lastUploadMemoryInfoTime = PreferenceManager.getInstance().get(MEMORY_KEY, 0L);
                uploadMemoryInfoTodayTimes = PreferenceManager.getInstance().get(MEMORY_KEY_TIMES, 0);
                if (isSameDay(lastUploadMemoryInfoTime, currentTime)) {
                    //同一天，超过通过配置设置的上限次数
                    if (uploadMemoryInfoTodayTimes < limit) {
                        uploadMemoryFlag = true;
                    } else {
                        uploadMemoryFlag = false;
                    }
                } else {
                    PreferenceManager.getInstance().put(MEMORY_KEY_TIMES, 0);
                    PreferenceManager.getInstance().commit();
                    uploadMemoryFlag = true;
                }
                break;
            case BIZ_BEHAVIOR:
                break;
            case BIZ_POWER:
                break;
            case BIZ_CRASH:
                break;
            case BIZ_ANR:
                break;
            case BIZ_BLOCK:
                // Block uses the same same-day rule as the other categories; uploadBlockInfoTimes
                // plays the same role as the other TodayTimes counters.
                long lastUploadBlockInfoTime = PreferenceManager.getInstance().get(BLOCK_KEY, 0L);
                uploadBlockInfoTimes = PreferenceManager.getInstance().get(BLOCK_KEY_TIMES, 0);
                if (isSameDay(lastUploadBlockInfoTime, currentTime)) {
                    if (uploadBlockInfoTimes < limit) {
                        uploadBlockFlag = true;
                    } else {
                        uploadBlockFlag = false;
                    }
                } else {
                    PreferenceManager.getInstance().put(BLOCK_KEY_TIMES, 0);
                    PreferenceManager.getInstance().commit();
                    uploadBlockFlag = true;
                }
                break;
            case BIZ_TRAFFIC:
                break;
            default:
                break;
        }

    }

    /**
     * Maps the biz key to its log folder under the monitor path and deletes stale files there;
     * storage clears ExternalStorageLog as well as InnerStorageLog. A biz with no mapping, such as
     * power or traffic, uses its raw value as the folder name.
     */
    private void clearLog(String biz,
                          long curTime, int expire) {
        // These folder names are the same strings the listeners below pass to
        // FileUtils.saveFileBase64, so renaming one side means renaming the other.
        String logRootDir = MonitorFactory.getMonitorContext().getMonitorPath() + File.separator;
        if (TextUtils.equals(biz, BIZ_ANR)) {
            biz = "AnrLog";
        } else if (TextUtils.equals(biz, BIZ_BEHAVIOR)) {
            biz = "BehaviorLog";
        } else if (TextUtils.equals(biz, BIZ_BLOCK)) {
            biz = "BlockLog";
        } else if (TextUtils.equals(biz, BIZ_CPU)) {
            biz = "CpuLog";
        } else if (TextUtils.equals(biz, BIZ_CRASH)) {
            biz = "CrashLog";
        } else if (TextUtils.equals(biz, BIZ_MEMORY)) {
            biz = "MemoryLog";
        } else if (TextUtils.equals(biz, BIZ_STORAGE)) {
            clearLog(new File(logRootDir + "ExternalStorageLog"), curTime, expire);
            biz = "InnerStorageLog";
        }
        String logDir = logRootDir + biz;
        File file = new File(logDir);
        clearLog(file, curTime, expire);
    }

    /**
     * Walks the tree depth first and deletes each regular file whose lastModified is more than
     * expire days before curTime; directories themselves are kept, even when emptied. With expire
     * 0, every file modified before curTime is deleted.
     */
    private void clearLog(File file, long curTime, int expire) {
        try {
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    // A missing root, a plain file, or a directory that cannot be listed
                    // (listFiles returns null) does nothing.
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            try {
                                clearLog(files[i], curTime, expire);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            long lastModTime = files[i].lastModified();
                            // 24L makes the product long from the first multiplication: 7 days
                            // gives 7 * 86,400,000 = 604,800,000 ms, and 25 days gives
                            // 2,160,000,000 ms, which would overflow an int.
                            if ((curTime - lastModTime) > (expire * 24L * 60 * 60 * 1000)) {
                                try {
                                    files[i].delete();
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            } else {
                                MonitorLogger.d(files[i].getAbsolutePath() + " do not need to clear.");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * For each non-null entry, a non-empty file path wins over dir; both go through the same
     * FileUtils.removeFileOrDir call, and an entry with neither is ignored. One failure ends the
     * remaining entries, since the catch wraps the whole loop.
     */
    private void clearFiles(List<FileListModel> config) {
        try {
            if (!CollectionUtils.isEmpty(config)) {
                for (FileListModel fileListModel : config) {
                    if (fileListModel != null) {
                        if (!TextUtils.isEmpty(fileListModel.file)) {
                            String filePath = fileListModel.file;
                            FileUtils.removeFileOrDir(filePath);
                        } else if (!TextUtils.isEmpty(fileListModel.dir)) {
                            String dirPath = fileListModel.dir;
                            FileUtils.removeFileOrDir(dirPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Compares year, month and day of month in the default Calendar time zone. So 23:59 and 00:01
     * of the next local day count as different days, even though they are two minutes apart. A
     * start of 0 falls in 1970 and so never matches the present day.
     */
    private boolean isSameDay(long start, long end) {
        Date date1 = new Date(start);
        Date date2 = new Date(end);
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(date1);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(date2);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns null for a null or empty list; otherwise it returns the mean as a double plus the
     * min and max. Sorting mutates the caller's list. Example: [30, 10, 20] gives avg 60 / 3 =
     * 20.0, then sorted [10, 20, 30] gives min 10 and max 30.
     */
    private PssModel getPss(ArrayList<Integer> arrayList) {
        if (arrayList != null) {
            try {
                int size = arrayList.size();
                if (size <= 0) {
                    return null;
                } else {
                    int max;
                    int min;
                    double avg = 0;
                    PssModel model = new PssModel();

                    for (int i = 0; i < size; i++) {
                        avg += arrayList.get(i);
                    }
                    // avg is a double, so integer samples average without truncation: [1, 2] gives
                    // 1.5.
                    avg /= size;

                    //排序
                    Collections.sort(arrayList);
                    max = arrayList.get(size - 1);
                    min = arrayList.get(0);

                    model.max = max;
                    model.min = min;
                    model.avg = avg;

                    return model;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return null;
    }

    /**
     * Returns the same instance when orig is already an ArrayList, so changes through either
     * reference are shared. Other lists are copied element by element in iteration order into a
     * list presized to orig.size(). null returns null.
     */
    public static <T> ArrayList<T> convertListToArrayList(List<T> orig) {
        if (orig == null) {
            return null;
        }

        // If orig is already an ArrayList, there is no need to copy all the elements:
        if (orig instanceof ArrayList) {
            return (ArrayList<T>) orig;
        }

        int size = orig.size();
        ArrayList<T> returnValue = new ArrayList<T>(size);
        for (T val : orig) {
            returnValue.add(val);
        }
        return returnValue;
    }

    /**************anr************************/
    private void sendAnrTrackData(AnrModel model) {
        // Wraps the ANR stack trace from the model in a track event and sends it at once, with no
        // daily quota.
        TrackMoniAnr trackMoniAnr = new TrackMoniAnr();
        trackMoniAnr.stack = model.anrStackTrace;
        Trackers.sendTrackData(trackMoniAnr);
        MonitorLogger.d("sendAnrTrackData");
    }

    /**
     * Registers an ANR listener that stores each model's text as a Base64 log under AnrLog, named
     * by the current millisecond time; nothing is uploaded from the listener.
     */
    private void startAnrMonitor() {
        MonitorFactory.getAnrMonitor().startMonitor(new AnrMonitor.AnrListener() {
            @Override
            public void onAnrHappen(AnrModel model) {
                try {
                    long curTime = System.currentTimeMillis();
                    FileUtils.saveFileBase64("AnrLog", curTime + "", model.toString(), true);
                    MonitorLogger.d(model.toString());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**************anr************************/

    /**************behavior************************/
    private void startBehaviorMonitor() {
        // Each page event is saved to a BehaviorLog file named by the current time and logged;
        // behavior has no quota and no upload.
        MonitorFactory.getBehaviorMonitor().startMonitor(new BehaviorMonitor.PageEventListener() {
            @Override
            public void onPageEvent(BehaviorModel behaviorModel) {
                try {
                    long curTime = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder();
                    sb.append(behaviorModel.toString());
                    FileUtils.saveFileBase64("BehaviorLog", curTime + "", sb.toString(), true);
                    MonitorLogger.d(sb.toString());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**************behavior************************/

    /**************block************************/
    private void startBlockMonitor(final MonitorBizConfig config) {
        // Block monitoring needs at least one activity name. The list and the period go into
        // BlockConfig, and a null or empty list skips the start.
        List<String> activities = config.activities;
        BlockConfig blockConfig = new BlockConfig();
        if (activities != null && activities.size() > 0) {
            blockConfig.activities = convertListToArrayList(activities);
            blockConfig.period = config.period;

            // For each page result, intervals are written one per line to BlockLog. The counter is
            // then incremented, and the sample is sent only while the count stays at or below
            // upload_limit; once it exceeds the limit, the monitor is stopped instead. Example:
            // limit 3 with a stored count of 2 means the next result makes it 3 and is sent, and
            // the one after makes it 4 and stops the monitor.
            MonitorFactory.getBlockMonitor().startMonitor(blockConfig, new BlockMonitor.OnePageListener() {
                @Override
                public void onResult(String activity, List<Double> intervals) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new Date());
                    try {
                        long curTime = System.currentTimeMillis();
                        StringBuilder sb = new StringBuilder();
                        for (Double interval : intervals) {
                            sb.append(interval).append("\n");
                        }
                        // The log is written before the quota check, so results past the limit are
                        // still saved locally.
                        FileUtils.saveFileBase64("BlockLog", curTime + "", sb.toString(), true);
                        TrackMoniBuff trackMoniBuff = new TrackMoniBuff();
                        trackMoniBuff.page = activity;
                        trackMoniBuff.intervals = sb.toString();
                        //stopMonitor
                        uploadBlockInfoTimes++;
                        if (uploadBlockInfoTimes <= config.upload_limit) {
                            Trackers.sendTrackData(trackMoniBuff);
                            MonitorLogger.d("sendBlockTrackData");
                        } else {
                            MonitorFactory.getBlockMonitor().stopMonitor();
                        }
                        // Count and time are persisted on every result, including the one that
                        // stopped the monitor, so the next initMonitorFlags that day sees the
                        // limit reached.
                        PreferenceManager.getInstance().put(BLOCK_KEY_TIMES, uploadBlockInfoTimes);
                        PreferenceManager.getInstance().put(BLOCK_KEY, curTime);
                        PreferenceManager.getInstance().commit();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } else {
            MonitorLogger.d("no activities, block monitor no need to start");
        }
    }

    /**************block************************/

    /**************cpu************************/
    private void startCPUMonitor(final MonitorBizConfig config) {
        // delay and period from the server config pass straight into CpuConfig; as with block, a
        // null or empty activities list skips the start.
        CpuConfig cpuConfig = new CpuConfig();
        cpuConfig.delay = config.delay;
        cpuConfig.period = config.period;

        if (config.activities != null && config.activities.size() > 0) {
            cpuConfig.activities = convertListToArrayList(config.activities);
            // onCpuComplete carries no data; the samples are pulled from CpuInfoManager, which
            // this listener empties after reading.
            MonitorFactory.getCpuMonitor().startMonitor(cpuConfig, new CpuMonitor.CpuInfoChangeListener() {
                @Override
                public void onCpuComplete() {
                    try {
                        long curTime = System.currentTimeMillis();

                        StringBuilder sb = new StringBuilder();
                        ArrayList<CpuModel> cpuModels = CpuInfoManager.getInstance().getCpuModels();
                        int coreSize = 0;
                        double rate = 0;
                        int index = 0;
                        String page = "";
                        boolean isBackground = false;
                        ArrayList<Double> temperatures = new ArrayList<Double>();
                        if (cpuModels != null) {
                            for (CpuModel cpuModel : cpuModels) {
                                // The header row is written only before the first model, so an
                                // empty list produces no header.
                                if (index == 0) {
                                    sb.append("CpuInfo:\n");
                                    sb.append("page").append("\t").append("temperature").
                                            append("\t").append("background").append("\t").append("coresize")
                                            .append("\t").append("rate").append("\n");
                                }
                                sb.append(cpuModel.page).append("\t");
                                sb.append(cpuModel.temperature).append("\t");
                                sb.append(cpuModel.isBackground).append("\t");
                                sb.append(cpuModel.coreSize).append("\t");

                                // These keep the last model's values; only the temperatures are
                                // kept for every model.
                                coreSize = cpuModel.coreSize;
                                page = cpuModel.page;
                                isBackground = cpuModel.isBackground;
                                temperatures.add(cpuModel.temperature);
                                index++;

                                CpuInfo cpuInfo = cpuModel.cpuInfo;
                                if (cpuInfo != null) {
                                    String rateStr = cpuInfo.rate;
                                    if (!TextUtils.isEmpty(rateStr)) {
                                        try {
                                            // A rate that is empty or fails to parse adds nothing,
                                            // but its model still counts in index. For example,
                                            // rates '10', '20' and one unparsable value over three
                                            // models give 30 / 3 = 10.0.
                                            rate += Double.parseDouble(rateStr);
                                            sb.append(rateStr);
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                }
                                sb.append("\n");

                            }

                            // Cleared before the upload decision, so the next completion starts
                            // from fresh samples even if this one fails later.
                            CpuInfoManager.getInstance().clearCpuModels();
                            // index > 0 guards both the division and the temperatures.get calls
                            // that follow.
                            if (index > 0) {
                                rate /= index;
                                // Sorted ascending, so the first element is the minimum and the
                                // last is the maximum.
                                Collections.sort(temperatures);

                                FileUtils.saveFileBase64("CpuLog", curTime + "", sb.toString(), true);

                                TrackMoniCpu trackMoniCpu = new TrackMoniCpu();
                                trackMoniCpu.core = coreSize + "";
                                trackMoniCpu.max_temperature = String.valueOf(temperatures.get(temperatures.size() - 1));
                                trackMoniCpu.min_temperature = String.valueOf(temperatures.get(0));
                                trackMoniCpu.page = page;
                                trackMoniCpu.is_back = (isBackground ? 1 : 0) + "";
                                trackMoniCpu.rate = rate + "";

                                //stopMonitor
                                uploadCpuInfoTodayTimes++;
                                // Same quota rule as block: the sample is sent while the
                                // incremented count is at or below upload_limit, otherwise the CPU
                                // monitor is stopped; count and time are saved either way.
                                if (uploadCpuInfoTodayTimes <= config.upload_limit) {
                                    Trackers.sendTrackData(trackMoniCpu);
                                    MonitorLogger.d("sendCpuTrackData");
                                } else {
                                    MonitorFactory.getCpuMonitor().stopMonitor();
                                }
                                PreferenceManager.getInstance().put(CPU_KEY_TIMES, uploadCpuInfoTodayTimes);
                                PreferenceManager.getInstance().put(CPU_KEY, curTime);
                                PreferenceManager.getInstance().commit();

                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } else {
            MonitorLogger.d("no activities, cpu monitor no need to start");
        }
    }

    /**************cpu************************/
    /**************crash************************/
    private void startCrashMonitor() {
        // Each Java crash is saved under CrashLog as a 'CrashTime:' line followed by the stack
        // trace, and logged at error level. Crashes are not counted against any quota.
        MonitorFactory.getCrashMonitor().startJavaCrashMonitor(new CrashMonitor.ExceptionEventListener() {
            @Override
            public void onException(CrashModel crashModel) {
                try {
                    long curTime = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder();
                    sb.append("CrashTime:").append(crashModel.crashTime).append("\n");
                    sb.append(crashModel.stackTrace);
                    FileUtils.saveFileBase64("CrashLog", curTime + "", sb.toString(), true);
                    MonitorLogger.e(sb.toString());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**************crash************************/
    /**************memory************************/
    private void startMemoryMonitor(final MonitorBizConfig config) {
        // Same setup as CPU: delay and period copied from the server entry, and a non-empty
        // activities list required before the monitor starts.
        MemoryConfig memoryConfig = new MemoryConfig();
        memoryConfig.delay = config.delay;
        memoryConfig.period = config.period;
        if (config.activities != null && config.activities.size() > 0) {
            memoryConfig.activities = convertListToArrayList(config.activities);
            MonitorFactory.getMemoryMonitor().startMonitor(memoryConfig, new MemoryMonitor.MemoryInfoChangeListener() {
                @Override
                public void onMemoryComplete() {
                    try {
                        long curTime = System.currentTimeMillis();

                        StringBuilder sb = new StringBuilder();
                        // As on the CPU path, the samples live in MemoryInfoManager and are
                        // cleared after reading, so each completion covers only the samples since
                        // the previous one.
                        ArrayList<MemoryModel> memoryModels = MemoryInfoManager.getInstance().getMemoryModels();
                        ArrayList<Integer> appTotal = new ArrayList<Integer>();
                        ArrayList<Integer> appDalvik = new ArrayList<Integer>();
                        ArrayList<Integer> appNative = new ArrayList<Integer>();
                        ArrayList<Integer> appOther = new ArrayList<Integer>();
                        String page = "";
                        boolean isBackground = false;
                        if (memoryModels != null) {
                            // One tab-separated row per model under an eleven-column header; page
                            // and background for the upload come from the last row.
                            sb.append("MemoryInfo:\n");
                            sb.append("page").append("\t").append("RamTotal").
                                    append("\t").append("RamAvail").append("\t").append("AppTotal")
                                    .append("\t").append("AppDalvik").append("\t").append("AppNative")
                                    .append("\t").append("AppOther").append("\t").append("DalvikMax")
                                    .append("\t").append("DalvikAvail").append("\t").append("DalvikAllocate")
                                    .append("\t").append("background").append("\n");
                            for (MemoryModel memoryModel : memoryModels) {
                                sb.append(memoryModel.page).append("\t");
                                sb.append(memoryModel.ramTotalMem).append("\t");
                                sb.append(memoryModel.ramAvailMem).append("\t");
                                sb.append(memoryModel.appTotalPss).append("\t");
                                sb.append(memoryModel.appDalvikPss).append("\t");
                                sb.append(memoryModel.appNativePss).append("\t");
                                sb.append(memoryModel.appOtherPss).append("\t");
                                sb.append(memoryModel.dalvikMaxMem).append("\t");
                                sb.append(memoryModel.dalvikAvailMem).append("\t");
                                sb.append(memoryModel.dalvikAllocatedMem).append("\t");
                                sb.append(memoryModel.isBackground).append("\n");

                                // The four PSS series are collected side by side so getPss can
                                // give min, max and mean for each.
                                appTotal.add(memoryModel.appTotalPss);
                                appDalvik.add(memoryModel.appDalvikPss);
                                appNative.add(memoryModel.appNativePss);
                                appOther.add(memoryModel.appOtherPss);

                                page = memoryModel.page;
                                isBackground = memoryModel.isBackground;
                            }

                        }

                        // Cleared before the file is written and the stats are computed, so a
                        // later failure does not leave these samples for the next round.
                        MemoryInfoManager.getInstance().clearMemoryModels();

                        // Written even when no models were returned, in which case the log text is
                        // empty.
                        FileUtils.saveFileBase64("MemoryLog", curTime + "", sb.toString(), true);

                        TrackMoniRam trackMoniRam = new TrackMoniRam();

                        PssModel pssModel;

                        // getPss sorts appTotal and the other series in place; their values were
                        // already written to sb above, so the log keeps sampling order.
                        pssModel = getPss(appTotal);
                        trackMoniRam.max_app_total = "" + pssModel.max;
                        trackMoniRam.min_app_total = "" + pssModel.min;
                        trackMoniRam.avg_app_total = pssModel.avg + "";

                        pssModel = getPss(appDalvik);
                        trackMoniRam.max_app_dalvik = "" + pssModel.max;
                        trackMoniRam.min_app_dalvik = "" + pssModel.min;
                        trackMoniRam.avg_app_dalvik = pssModel.avg + "";

                        pssModel = getPss(appNative);
                        trackMoniRam.max_app_native = "" + pssModel.max;
                        trackMoniRam.min_app_native = "" + pssModel.min;
                        trackMoniRam.avg_app_native = pssModel.avg + "";

                        pssModel = getPss(appOther);
                        trackMoniRam.max_app_other = "" + pssModel.max;
                        trackMoniRam.min_app_other = "" + pssModel.min;
                        trackMoniRam.avg_app_other = pssModel.avg + "";

                        trackMoniRam.page = page;
                        trackMoniRam.is_back = (isBackground ? 1 : 0) + "";

                        //stopMonitor
                        uploadMemoryInfoTodayTimes++;
                        // Same quota rule as block and CPU; count and time are persisted whether
                        // the sample was sent or the monitor was stopped.
                        if (uploadMemoryInfoTodayTimes <= config.upload_limit) {
                            Trackers.sendTrackData(trackMoniRam);
                            MonitorLogger.d("sendMemoryTrackData");
                        } else {
                            MonitorFactory.getMemoryMonitor().stopMonitor();
                        }
                        PreferenceManager.getInstance().put(MEMORY_KEY_TIMES, uploadMemoryInfoTodayTimes);
                        PreferenceManager.getInstance().put(MEMORY_KEY, curTime);
                        PreferenceManager.getInstance().commit();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } else {
            MonitorLogger.d("no activities, memory monitor no need to start");
        }
    }

    /**************memory************************/
    /**************storage************************/
    private void startInnerStorageMonitor(final MonitorBizConfig config) {
        // Inner storage watches every top-level entry of the data directory reported by
        // MonitorFactory's context. It uses a fixed sizeType of 2, which is also used to label
        // units in the log.
        final StorageConfig inConfig = new StorageConfig();
        //获取目录
        ArrayList<String> dirs = new ArrayList<String>();

        String dataPath = MonitorFactory.getMonitorContext().getDataDir();
        File dataDir = new File(dataPath);
        // A missing or unlistable data directory leaves targetDirs empty, but the monitor is still
        // started.
        if (dataDir.exists() && dataDir.isDirectory()) {
            File[] fileList = dataDir.listFiles();
            if (fileList != null) {
                int size = fileList.length;
                for (int i = 0; i < size; i++) {
                    dirs.add(fileList[i].getAbsolutePath());
                }
            }
        }
        inConfig.targetDirs = dirs;
        inConfig.sizeType = 2;
        inConfig.delay = config.delay;
        inConfig.period = config.period;
        // The finally block stops the inner monitor after every callback, whatever happened, so
        // each start yields at most one report.
        MonitorFactory.getStorageMonitor().startInnerStorageMonitor(inConfig, new StorageMonitor.StorageInfoChangeListener() {
            @Override
            public void onStorageChange(StorageModel model) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sDateFormat.format(new Date());
                try {
                    TrackMoniStorageIn trackMoniStorageIn = new TrackMoniStorageIn();

                    trackMoniStorageIn.unit = model.phoneStorageInfo.sizeType + "";
                    trackMoniStorageIn.available = model.phoneStorageInfo.availableSize + "";
                    trackMoniStorageIn.total = model.phoneStorageInfo.totalSize + "";

                    long curTime = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder();
                    sb.append("RecordTime: ").append(date).append("\n");
                    sb.append(model.toString());
                    FileUtils.saveFileBase64("InnerStorageLog", curTime + "", sb.toString(), true);
                    MonitorLogger.d("Inner StorageInfo: \n" + model.phoneStorageInfo.toString());

                    MonitorLogger.d("Storage Detail (Unit is " + FileSizeUtils.getUnitByType(inConfig.sizeType) + ")\n");
                    ArrayList<AppStorageInfo> infos = model.appStorageInfos;
                    if (infos != null) {
                        //构造jsonarray
                        JSONArray jsonArray = new JSONArray();
                        StringBuilder sb1 = new StringBuilder();
                        for (AppStorageInfo storageInfo : infos) {
                            MonitorLogger.d("\t" + storageInfo.dirOrFileName + "\t" + storageInfo.dirOrFileSize);

                            // Strips the data directory prefix for the upload: with dataPath D,
                            // the entry D/cache is reported as 'cache'. Paths outside D are kept
                            // whole.
                            String shortName = storageInfo.dirOrFileName.replace(dataPath + "/", "");
                            double dirOrFileSize = storageInfo.dirOrFileSize;
                            sb1.append(shortName).append("\t").append(dirOrFileSize).append("\n");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("file_name", shortName);
                            jsonObject.put("file_size", dirOrFileSize + "");
                            jsonArray.put(jsonObject);
                        }
                        // file_array is a JSON array of objects with file_name and file_size, and
                        // the sizes are stored as strings.
                        trackMoniStorageIn.file_array = jsonArray.toString();

                        // The three app size fields are filled only when appStorageInfos is
                        // non-null.
                        trackMoniStorageIn.app_cache_size = model.phoneStorageInfo.appCacheSize + "";
                        trackMoniStorageIn.app_data_size = model.phoneStorageInfo.appDataSize + "";
                        trackMoniStorageIn.app_code_size = model.phoneStorageInfo.appCodeSize + "";
                    }

                    //stopMonitor
                    uploadInnerStorageInfoTodayTimes++;
                    // The quota check mirrors the other categories; when the limit is exceeded,
                    // the monitor is stopped here as well as in finally.
                    if (uploadInnerStorageInfoTodayTimes <= config.upload_limit) {
                        Trackers.sendTrackData(trackMoniStorageIn);
                        MonitorLogger.d("sendInnerStorageTrackData");
                    } else {
                        MonitorFactory.getStorageMonitor().stopInnerStorageMonitor();
                    }
                    PreferenceManager.getInstance().put(INNER_STORAGE_KEY_TIMES, uploadInnerStorageInfoTodayTimes);
                    PreferenceManager.getInstance().put(INNER_STORAGE_KEY, curTime);
                    PreferenceManager.getInstance().commit();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    MonitorFactory.getStorageMonitor().stopInnerStorageMonitor();
                }

            }
        });
    }

    /**
     * Starts only when external storage is mounted and PermissionHelper reports the permission
     * granted; otherwise it returns without touching the quota.
     */
    private void startExtStorageMonitor(final MonitorBizConfig config) {
        if (!(Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) && PermissionHelper.isGranted())) {
            return;
        }

        final StorageConfig extConfig = new StorageConfig();
        //获取目录
        String rootDir = MonitorConstants.getSdRootPath() + "/Cyvozo";
        // Targets are the entries of rootDir, then the app's external cache directory, then the
        // entries of imageCacheDir. The cache directory is added unconditionally, while the other
        // two contribute only when they exist as directories.
        String extCacheDir = MonitorFactory.getMonitorContext().getExternalCacheDir();
        String imageCacheDir = MonitorConstants.getSdRootPath() + "/" + MonitorConstants.getSdRootPath() + "/Cyvozo";
        ArrayList<String> extDirs = new ArrayList<String>();
        File extDir = new File(rootDir);
        if (extDir.exists() && extDir.isDirectory()) {
            File[] fileList = extDir.listFiles();
            if (fileList != null) {
                int size = fileList.length;
                for (int i = 0; i < size; i++) {
                    extDirs.add(fileList[i].getAbsolutePath());
                }
            }
        }

        extDirs.add(extCacheDir);

        //sd卡图片缓存
        File imageCacheFiles = new File(imageCacheDir);
        if (imageCacheFiles.exists() && imageCacheFiles.isDirectory()) {
            File[] fileList = imageCacheFiles.listFiles();
            if (fileList != null) {
                int size = fileList.length;
                for (int i = 0; i < size; i++) {
                    extDirs.add(fileList[i].getAbsolutePath());
                }
            }
        }
        // Same sizeType as the inner monitor, and the same delay and period from the server entry.
        extConfig.sizeType = 2;
        extConfig.delay = config.delay;
        extConfig.period = config.period;
        extConfig.targetDirs = extDirs;
        MonitorFactory.getStorageMonitor().startExternalStorageMonitor(extConfig, new StorageMonitor.StorageInfoChangeListener() {
            @Override
            public void onStorageChange(StorageModel model) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sDateFormat.format(new Date());
                try {
                    TrackMoniStorageOut trackMoniStorageOut = new TrackMoniStorageOut();
                    trackMoniStorageOut.unit = model.phoneStorageInfo.sizeType + "";
                    trackMoniStorageOut.available = model.phoneStorageInfo.availableSize + "";
                    trackMoniStorageOut.total = model.phoneStorageInfo.totalSize + "";
                    trackMoniStorageOut.cache_size = model.phoneStorageInfo.cacheSize + "";
                    trackMoniStorageOut.file_size = model.phoneStorageInfo.filesSize + "";

                    long curTime = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder();
                    sb.append("RecordTime: ").append(date).append("\n");
                    sb.append(model.toString());
                    FileUtils.saveFileBase64("ExternalStorageLog", curTime + "", sb.toString(), true);
                    MonitorLogger.d("Ext StorageInfo: \n" + model.phoneStorageInfo.toString());

                    MonitorLogger.d("Storage Detail (Unit is " + FileSizeUtils.getUnitByType(extConfig.sizeType) + ")\n");
                    ArrayList<AppStorageInfo> infos = model.appStorageInfos;
                    if (infos != null) {
                        //构造jsonarray
                        double dirSize = 0;

                        JSONArray jsonArray = new JSONArray();
                        StringBuilder sb1 = new StringBuilder();
                        for (AppStorageInfo storageInfo : infos) {
                            MonitorLogger.d("\t" + storageInfo.dirOrFileName + "\t" + storageInfo.dirOrFileSize);

                            // Only the rootDir prefix is stripped, so entries from the cache and
                            // image directories keep their full paths.
                            String shortName = storageInfo.dirOrFileName.replace(rootDir + "/", "");
                            double dirOrFileSize = storageInfo.dirOrFileSize;

                            // app_total is the sum of every entry's size in the same unit: sizes
                            // 1.5 and 2.5 give '4.0'.
                            dirSize += dirOrFileSize;
                            sb1.append(shortName).append("\t").append(dirOrFileSize).append("\n");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("file_name", shortName);
                            jsonObject.put("file_size", dirOrFileSize + "");
                            jsonArray.put(jsonObject);
                        }
                        trackMoniStorageOut.file_array = jsonArray.toString();
                        trackMoniStorageOut.app_total = String.valueOf(dirSize);
                    }

                    //stopMonitor
                    uploadExtStorageInfoTodayTimes++;
                    // Same quota rule as the inner storage monitor, with its own counter and keys.
                    if (uploadExtStorageInfoTodayTimes <= config.upload_limit) {
                        Trackers.sendTrackData(trackMoniStorageOut);
                        MonitorLogger.d("sendExtStorageTrackData");
                    } else {
                        MonitorFactory.getStorageMonitor().stopExternalStorageMonitor();
                    }
                    PreferenceManager.getInstance().put(EXT_STORAGE_KEY_TIMES, uploadExtStorageInfoTodayTimes);
                    PreferenceManager.getInstance().put(EXT_STORAGE_KEY, curTime);
                    PreferenceManager.getInstance().commit();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    MonitorFactory.getStorageMonitor().stopExternalStorageMonitor();
                }
            }

        });
    }

    /**************storage************************/
    @RequestAnnotations.ApiEndpoint(name = "APPCONFIG_GET_RAW", builder = InkeDefaultURLBuilder.class)
    private static class ConfigParam extends ParamEntity {
        /**
         * Sent as the key of the APPCONFIG_GET_RAW request; its value selects which remote config
         * comes back.
         */
        public String key;
    }

    /**
     * Typed response model for both config requests; the callbacks parse the raw body rather than
     * reading these fields.
     */
    class ConfigModel extends BaseModel {
        public JSONObject data;
        public String status;
        public String version;
    }

    /**
     * Shape of the 'data' object of the monitor config, mapped by JsonUtils from field names: the
     * per-business entries plus the version blacklist.
     */
    class MonitorsConfig {
        List<MonitorBizConfig> config;
        List<BlackListConfig> blacklist;
    }

    /**
     * One business entry. switch_status 1 turns it on and upload_limit is the daily report cap.
     * expire is the log age in days, delay and period go to the monitor configs, and activities
     * must be non-empty for block, CPU and memory.
     */
    class MonitorBizConfig {
        String biz;
        int switch_status;
        int upload_limit;
        int local_limit;
        int expire;
        int period;
        int delay;
        List<String> activities;
    }

    /**
     * Both fields are strings; api_level may be empty or 'all' to match any SDK level.
     */
    class BlackListConfig {
        public String client_version;
        public String api_level;
    }

    /**
     * Shape of the 'data' object of the clean config: device blacklist plus the paths to delete.
     */
    class StorageCleanConfig {
        public List<BlackListModel> black_list;
        public List<FileListModel> file_list;
    }

    /**
     * level is compared with SDK_INT and 0 never matches; uid may be 'all' to match any user.
     */
    class BlackListModel {
        public String model;
        public int level;
        public String uid;
    }

    /**
     * Only one of the two is used per entry, and file is checked first.
     */
    class FileListModel {
        public String file;
        public String dir;
    }

    /**
     * Summary of one PSS series built by getPss: max and min come from the sorted list, and avg is
     * the arithmetic mean.
     */
    class PssModel {
        double avg;
        int max;
        int min;
    }
}
