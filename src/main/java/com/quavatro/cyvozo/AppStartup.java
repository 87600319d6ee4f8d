package com.quavatro.cyvozo;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.Processes;
import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.logger.config.LogConfig;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.common.resource.ResourceStore;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.webkit.GlobalH5Handler;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.helper.ProcessChecker;
import com.quavatro.cyvozo.mechanism.log.AppStartupLogger;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.log.LogNetWorCheckTimer;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.recorder.LogUploader;
import com.quavatro.cyvozo.mechanism.smid.DeviceIdManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.base.ui.UiInitializer;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.q.Qt;
import com.sijla.callback.QtCallBack;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Single;
import rx.functions.Action1;

@Deprecated
class AppStartup extends AppModule {

    @Override
    public void onAppStartPermissionGranted() {
        super.onAppStartPermissionGranted();


        if (ProcessChecker.isMainProcess()) {
            initAfterPermission();
        }

    }

    @Override
    public boolean shouldInitialOnThisProcess() {
        return true;
    }

    @Override
    public void onAppAttach(@NonNull Context context) {
        super.onAppAttach(context);
        if (ProcessChecker.isMainProcess()) {
            // IKLog writes files/log (the folder the log upload zips) only once it is initialised,
            // and init may run only once per process.
            LogConfig logConfig = new LogConfig();
            logConfig.tag = "Cyvozo";
            logConfig.namePrefix = "cyvozo";
            IKLog.init(context, logConfig, null);
        }
    }

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        if (ProcessChecker.isMainProcess())

        {
            // Configures the event bus with the decode executor
            de.greenrobot.event.EventBus.builder()
                    .logSubscriberExceptions(true)
                    .logNoSubscriberMessages(false).executorService(ConcurrentUtils.DecodeHolder.get()).installDefaultEventBus();
        }
        LeakCanaryHelper.initLeakCanary(application);
        if (ProcessChecker.isMainProcess()) {
            initSdks(application);
        }

    }

    private void initSdks(@NonNull Application application) {
        Trackers.init();

        initCrashReport();

        LogUploader.getInstance().register();

        // 初始化设备id管理器
        DeviceIdManager.getInstance().init(application);


        UiInitializer.init(application);

        initFastServer2();



        SDKToolkit.setApplicationContext(application);

        LogNetWorCheckTimer.getInstance().start();

        VideoEngine.loadLibraries();
        //视频 sdk 初始化
        VideoPlayer.psglobal_init(StoragePaths.getDataRoot());
        GlobalH5Handler.register();

        scheduleInstalledPackagesUpload();

        initVideoAdapt();

        initQt();

        initAnalytics();
    }

    private void initQt() {
        Qt.init(AppContextUtils.getContext(), AppConfig.getAppChannel(), new QtCallBack() {
            @Override
            public void uploadCallBack(JSONObject msg) {

            }
        });
        Qt.setDeviceUniqueID(DeviceConfig.deviceUniqueId);
    }

    private void initVideoAdapt() {
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AdaptConfigMgr.getInstance().initCache(null, AppContextUtils.getApplication().getApplicationContext());
                return null;
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        }, new CrashReportAction1("initSV"));
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(AppContextUtils.getContext());
        strategy.setAppChannel(AppConfig.getAppChannel());

        String processName = Processes.getProcessName();
        strategy.setUploadProcess(processName != null && processName.equals(AppContextUtils.getPackageName()));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                /** 尽可能保证程序结束前得到了日志刷新 */
                try {
                    Logger.info("*****Flush Before Crash!*****");
                    Log.appenderFlush(true);
                } catch (Exception e) {
                }

                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }
        });
        CrashReport.initCrashReport(AppContextUtils.getContext(), "", false, strategy);
    }

    private void initFastServer2() {
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                FastServerSelector.getInstance().initFastServer(AppContextUtils.getContext());
                initAppConfigs();
                ChatPhoneBindManager.getInstance().startLoadTimerIfNeed();
            }
        });
    }

    private void initAppConfigs() {
        AppPrefs.LAUNCH_COUNT.set(1);
    }

    private void initAfterPermission() {
        if (PermissionHelper.hasAppPermissions()) {
            ConfigManager.getInstance().refresh();
            ConfigManager.lastUpdateTime = System.currentTimeMillis();
            loadDeviceInfo();
            try {
                initUserTracking();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadDeviceInfo() {
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                DeviceConfig.isEmulator = CommonUtils.isEmulatorDevice(AppContextUtils.getApplication());
            }
        });
    }


    private void initUserTracking() {
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                AppStartupLogger.sendBasicStartup(0);
                ResourceStore.getInstance().init();
                CrashReport.setUserId(String.valueOf(UserManager.getInstance().getUid()));
            }
        });
    }

    private void scheduleInstalledPackagesUpload() {
        RxExecutors.Computation.delay(new Runnable() {
            @Override
            public void run() {
                try {
                    long nowTime = System.currentTimeMillis() / 1000;
                    long upload_interval = 60 * 60 * 24 * 7; // 7 days
                    long lastUploadTime = PreferenceManager.getInstance().getLong("UPLOAD_PACKAGE_TIME", 0L);
                    int uploadFlag = PreferenceManager.getInstance().getInt("HAVE_UPLOAD_PACKAGE", 0);
                    if (uploadFlag != 1 || nowTime - lastUploadTime > upload_interval) {
                        List<PackageInfo> pkgList = null;
                        try {
                            pkgList = AppContextUtils.getContext().getPackageManager().getInstalledPackages(0);
                        } catch (Exception e) {

                        }
                        String strIstall = "";
                        String ret = "1";
                        if (pkgList != null && (pkgList.size() > 0)) {
                            String[] result = new String[pkgList.size()];
                            ret = "0";
                            for (int i = 0; i < pkgList.size(); i++) {
                                PackageInfo pi = pkgList.get(i);
                                result[i] = pi.packageName;
                            }
                            String str = "";
                            strIstall = Joiner.on(str).join(result);
                        }
                        LegacyTrackers.sendPackagesCommonLog(ret, strIstall);
                        PreferenceManager.getInstance().putInt("HAVE_UPLOAD_PACKAGE", 1);
                        PreferenceManager.getInstance().putLong("UPLOAD_PACKAGE_TIME", System.currentTimeMillis() / 1000);
                        PreferenceManager.getInstance().apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10, TimeUnit.SECONDS);
    }

    private void initAnalytics() {
        Logger.info("initUMeng", "initUMeng:" + AppConfig.getAppChannel());
        UMConfigure.init(AppContextUtils.getContext(), "", AppConfig.getAppChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(AppContextUtils.getContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }
}
