/*
 * Writes a diagnostic trail into the recorded log once the application is created. It logs build
 * and device facts once, then a line for every activity lifecycle transition, then a periodic dump
 * of memory, thread, network and login state. Every line goes through Logger.infoRecord with the
 * same first argument, so all of it shares one recording path. Nothing here runs until onAppCreate
 * is called.
 */
package com.quavatro.cyvozo.mechanism.recorder;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleCallbacksAdapter;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class AppStartupLogger extends AppModule {
    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);

        // A start banner marks each process launch in the recorded log. The one-time facts after
        // it are tagged (BASE_INFO) so they can be told apart from the periodic (RUNTIME) lines.
        Logger.infoRecord(true, "--------APP START----------");

        // Version code and name are fixed literals here, not read from the installed package, so
        // they have to be edited by hand to stay accurate.
        Logger.infoRecord(true, "(BASE_INFO) APP VERSION CODE: 14");
        Logger.infoRecord(true, "(BASE_INFO) APP VERSION NAME: 1.0.13");
        Logger.infoRecord(true, "(BASE_INFO) APP ENV, isTest: " + AppConfig.isTestEnv());

        // These values come straight from Runtime and android.os.Build constants, so each is read
        // once per process and logged once.
        Logger.infoRecord(true, "(BASE_INFO) Processor count: " + Runtime.getRuntime().availableProcessors());
        Logger.infoRecord(true, "(BASE_INFO) Device Brand: " + Build.BRAND);
        Logger.infoRecord(true, "(BASE_INFO) Device Sdk Version: " + Build.VERSION.SDK_INT);
        Logger.infoRecord(true, "(BASE_INFO) Device Display: " + Build.DISPLAY);
        Logger.infoRecord(true, "(BASE_INFO) Device Manufacture: " + Build.MANUFACTURER);
        Logger.infoRecord(true, "(BASE_INFO) Device Model: " + Build.MODEL);

        Logger.infoRecord(true, "(BASE_INFO) Device Serial: " + Build.SERIAL);
        // Build.SUPPORTED_ABIS exists only from API 21 (LOLLIPOP). This guard keeps older devices
        // from touching a field they lack, so their log simply has no ABI line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.infoRecord(true, "(BASE_INFO) Device Supported ABI: " + Arrays.toString(Build.SUPPORTED_ABIS));
        }

        // Logs every activity in the process from this point on. Each override calls the adapter's
        // super first and then logs the activity's toString, which by default includes the class
        // name and identity hash, so separate instances of one screen can be told apart.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                Logger.infoRecord(true, "(BASE_INFO) Activity Create: " + activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                Logger.infoRecord(true, "(BASE_INFO) Activity Start: " + activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                Logger.infoRecord(true, "(BASE_INFO) Activity Resume: " + activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                Logger.infoRecord(true, "(BASE_INFO) Activity Pause: " + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                Logger.infoRecord(true, "(BASE_INFO) Activity Stop: " + activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                super.onActivitySaveInstanceState(activity, outState);
                Logger.infoRecord(true, "(BASE_INFO) Activity onSaveInstance: " + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                Logger.infoRecord(true, "(BASE_INFO) Activity Destroy: " + activity);
            }
        });

        // The runtime dump runs on the Io scheduler: first after 10 seconds, then every 30
        // seconds, for example at 10 s, 40 s and 70 s after onAppCreate. The returned handle is
        // not kept, so nothing in this class cancels it.
        RxExecutors.Io.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                Logger.infoRecord(true, "--------DUMP RUNTIME INFO---------");
                Logger.infoRecord(true, "(RUNTIME) thread active count: " + Thread.activeCount());
                // Memory figures are raw byte counts from Runtime for this process's heap. Free
                // and total vary between dumps, while max stays fixed for the process.
                Logger.infoRecord(true, "(RUNTIME) free memory: " + Runtime.getRuntime().freeMemory());
                Logger.infoRecord(true, "(RUNTIME) max memory: " + Runtime.getRuntime().maxMemory());
                Logger.infoRecord(true, "(RUNTIME) total memory: " + Runtime.getRuntime().totalMemory());

                // Network and user state are sampled again on every tick. A connection drop or
                // login change therefore appears in the log within at most 30 seconds of
                // happening.
                Logger.infoRecord(true, "(RUNTIME) network isConnected: " + Networks.isConnected());
                Logger.infoRecord(true, "(RUNTIME) network isAvailable: " + Networks.isAvailable());
                Logger.infoRecord(true, "(RUNTIME) network isRoaming: " + Networks.isRoaming());
                Logger.infoRecord(true, "(RUNTIME) network type: " + Networks.getNetworkType());

                Logger.infoRecord(true, "(RUNTIME) user isLogin: " + UserManager.getInstance().isLoggedIn());
                Logger.infoRecord(true, "(RUNTIME) user uid: " + UserManager.getInstance().getUid());
            }
        }, 10, 30, TimeUnit.SECONDS);
    }
}
