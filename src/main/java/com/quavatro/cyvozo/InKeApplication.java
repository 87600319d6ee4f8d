/*
 * Application entry point that loads hot-fix patches, prepares shared runtime pieces and hands the
 * lifecycle to ComponentManager. attachBaseContext sets up the Sophix patch manager in the main
 * process, then initializes Rx and ResourceUtils and runs the modules' attach phase. onCreate asks
 * for a new patch at most once an hour and only with a connected network, and may wait up to a
 * second for the patch listener to report. It then sets up SoLoader and runs the modules' create
 * phase, and the class also supplies the shared React Native host.
 */
package com.quavatro.cyvozo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.rx.RxInitializer;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.rn.InkeReactHost;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class InKeApplication extends BaseInkeApplication implements ReactApplication {
    private static final String PKG_NAME = "com.galleza.emperor";
    private SharedPreferences sharedPreferences;
    private static final String HOTFIX_QUERY_SP_NAME = "HotFixQueryTime";
    private static final String HOTFIX_QUERY_SP_KEY = "lastQueryTime";
    private boolean needHotFix;
    /**
     * Set from the patch listener when a patch has loaded or is waiting for relaunch; onCreate
     * reads it to skip its wait.
     */
    private boolean isHotFix;

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
        try {
            final String version = getVersionName();
            // An empty version, which getVersionName returns when the package lookup fails, skips
            // patch setup entirely; any error from the setup is logged and startup goes on.
            if (!TextUtils.isEmpty(version) && isMainProcess()) {
                SophixManager.getInstance().setContext(this)
                        .setAppVersion(version)
                        .setAesKey(null)
                        .setEnableDebug(false)
                        .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                            @Override
                            public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                                // Sophix patch status codes
                                switch (code) {
                                    case 1:
                                        isHotFix = true;
                                        Log.d("InKeHotfix", "load new patch success.");
                                        break;
                                    case 9:
                                    case 100:
                                        Log.d("InKeHotfix", "ignore and waiting fix");
                                        break;
                                    // This case and the default wake a thread waiting on the
                                    // application object in onCreate; codes 1, 9 and 100 do not,
                                    // so a wait already in progress then runs its full second.
                                    case 12:
                                        Log.d("InKeHotfix", "please relaunch app to load new patch.");
                                        isHotFix = true;
                                        synchronized (InKeApplication.this) {
                                            Log.d("InKeHotfix", "patch status change");
                                            InKeApplication.this.notifyAll();
                                        }
                                        break;
                                    default:
                                        synchronized (InKeApplication.this) {
                                            Log.d("InKeHotfix", "patch status change");
                                            InKeApplication.this.notifyAll();
                                        }
                                        break;
                                }
                            }
                        })
                        .initialize();
            }
        } catch (final Throwable t) {
            Log.e("InKeHotfix", t.getMessage());
        }
        try {
            RxInitializer.init();
        } catch (final Exception ignored) {
        }

        // ResourceUtils is set up before the attach phase so module code reached from it can use
        // the app context, as AppPrefs does when its fields load.
        ResourceUtils.init(this);
        ComponentManager.attachComponents(newBase);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // needQuery also assigns sharedPreferences, which the timestamp write below depends
            // on, so it must run first.
            needHotFix = needQuery();
            if (isMainProcess() && needHotFix) {
                SophixManager.getInstance().queryAndLoadNewPatch();
                // The query time is stored as soon as the request is made, so launches in the next
                // hour skip the query whether or not a patch arrived.
                sharedPreferences.edit().putLong(HOTFIX_QUERY_SP_KEY, System.currentTimeMillis()).apply();
                needHotFix = false;
                if (!isHotFix) {
                    synchronized (this) {
                        Log.d("InKeHotfix", "wait before");
                        // wait releases this object's monitor and returns when the listener's
                        // notifyAll runs or after one second, whichever comes first, so startup is
                        // held back by at most about a second.
                        this.wait(1000L);
                        Log.d("InKeHotfix", "wait after");
                    }
                }
            }
        } catch (final Throwable t) {
            Log.e("InKeHotfix", t.getMessage());
        }

        // SoLoader init. A host that gives the app no native library folder (the JVM host that runs
        // the app here) has no native code to load: SoLoader keeps to its no-op source, as the
        // image module does.
        if (getApplicationInfo().nativeLibraryDir == null) {
            SoLoader.setInTestMode();
        } else {
            SoLoader.init(this, false);
        }
        ComponentManager.createComponents(this);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        CommonUtils.sendRequest();
    }


    /**
     * Looks up the fixed package name rather than getPackageName(), and returns the empty starting
     * value when that lookup throws NameNotFoundException.
     */
    private String getVersionName() {
        String version = "";
        try {
            final PackageInfo packageInfo = this.getPackageManager().
                    getPackageInfo(PKG_NAME, PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("InKeHotfix", e.getMessage());
        }
        return version;
    }


    /**
     * Scans the running processes for this pid; if none matches, the empty string is returned and
     * isMainProcess reports false.
     */
    private String getCurrentProcessName() {
        final int pid = android.os.Process.myPid();
        String processName = "";
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }


    private boolean isMainProcess() {
        return PKG_NAME.equals(getCurrentProcessName());
    }

    /**
     * 检查是否满足查询的时间间隔
     * 判断是否需要请求热更新
     *
     * @return boolean
     */
    private boolean needQuery() {
        // The threshold is 60*60*1000 = 3,600,000 ms. A last query 30 minutes ago gives 1,800,000,
        // which is not greater, so there is no query. On first launch the stored default of 0
        // makes the gap the whole current time, so a query runs if any network is connected.
        boolean ret = false;
        sharedPreferences = getSharedPreferences(HOTFIX_QUERY_SP_NAME, Context.MODE_PRIVATE);
        final long lastQueryTime = sharedPreferences.getLong(HOTFIX_QUERY_SP_KEY, 0L);
        final long curTime = System.currentTimeMillis();
        // 每隔一个小时更新一次热补丁
        if ((curTime - lastQueryTime) > 60 * 60 * 1000 && isNetworkAvalible(this)) {
            Log.d("InKeHotfix", "needQuery");
            ret = true;
        } else {
            Log.d("InKeHotfix", "not needQuery");
        }
        return ret;
    }


    @Override
    public ReactNativeHost getReactNativeHost() {
        return InkeReactHost.getInstance();
    }

    private boolean isNetworkAvalible(Context context) {
        // Returns true as soon as any reported network is CONNECTED; a missing manager, a null
        // list or any thrown error leaves it false.
        boolean ret = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo[] info = conn.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo networkInfo : info) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ThrowableExtension.printStackTrace(t);
        }
        return ret;
    }
}
