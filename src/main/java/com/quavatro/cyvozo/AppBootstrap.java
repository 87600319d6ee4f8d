/*
 * Logs a block of build and device details when the application is created, then sets up two
 * long-lived watchers. The first is an activity lifecycle callback that counts started activities
 * in a shared AtomicInteger. It posts an AppStatusEvent over EventBus only when the count moves
 * from 0 to 1 (FOREGROUND) or from 1 to 0 (BACKGROUND); its other callbacks only log. The second
 * is a periodic task on the Io executor that writes thread, memory, network and login state to the
 * log. super.onAppCreate is called before any logging or registration.
 */
package com.quavatro.cyvozo;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.event.AppStatusEvent;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppBootstrap extends LifeCycleComponent{
    @Override public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        IKLog.info("--------APP START----------");
        IKLog.info("(BASE_INFO) APP VERSION CODE: 20002");
        IKLog.info("(BASE_INFO) APP VERSION NAME: 2.0.02");
        IKLog.info("(BASE_INFO) APP ENV, isTest: " + ChannelConfig.isTestServer());
        IKLog.info("(BASE_INFO) Processor count: " + Runtime.getRuntime().availableProcessors());
        IKLog.info("(BASE_INFO) Device Brand: " + Build.BRAND);
        IKLog.info("(BASE_INFO) Device Sdk Version: " + Build.VERSION.SDK_INT);
        IKLog.info("(BASE_INFO) Device Display: " + Build.DISPLAY);
        IKLog.info("(BASE_INFO) Device Manufacture: " + Build.MANUFACTURER);
        IKLog.info("(BASE_INFO) Device Model: " + Build.MODEL);
        IKLog.info("(BASE_INFO) Device Serial: " + Build.SERIAL);
        // Build.SUPPORTED_ABIS only exists from API 21 (Lollipop), so older devices skip this line
        // rather than touch the missing field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            IKLog.info("(BASE_INFO) Device Supported ABI: " + Arrays.toString(Build.SUPPORTED_ABIS));
        }

        // Number of started activities; 0 means the app is in the background
        final AtomicInteger atom = new AtomicInteger(0);
        // Registering on the Application means every activity of the process reports here, and the
        // platform delivers these callbacks on the main thread; the atomic counter keeps the
        // increments and decrements consistent.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                IKLog.info("(BASE_INFO) Activity Create: " + activity);
            }

            @Override public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                IKLog.info("(BASE_INFO) Activity Start: " + activity);
                // Only the 0→1 step posts FOREGROUND. When activity A opens B, B is started before
                // A is stopped, so the count goes 1→2→1 and in-app navigation fires no event.
                int flag = atom.incrementAndGet();
                if (flag == 1) {
                    IKLog.info("(BASE_INFO) Activity become foreground." + flag);
                    EventBus.getDefault().post(new AppStatusEvent(AppStatusEvent.Status.FOREGROUND));
                }
            }

            @Override public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                IKLog.info("(BASE_INFO) Activity Resume: " + activity);
            }

            @Override public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                IKLog.info("(BASE_INFO) Activity Pause: " + activity);
            }

            @Override public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                IKLog.info("(BASE_INFO) Activity Stop: " + activity);
                // Only the 1→0 step posts BACKGROUND. A configuration change such as rotation
                // stops the old instance before starting the new one, so the count goes 1→0→1 and
                // posts BACKGROUND followed by FOREGROUND.
                int flag = atom.decrementAndGet();
                if (flag == 0) {
                    IKLog.info("(BASE_INFO) Activity become background." + flag);
                    EventBus.getDefault().post(new AppStatusEvent(AppStatusEvent.Status.BACKGROUND));
                }
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                super.onActivitySaveInstanceState(activity, outState);
                IKLog.info("(BASE_INFO) Activity onSaveInstance: " + activity);
            }

            @Override public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                IKLog.info("(BASE_INFO) Activity Destroy: " + activity);
            }
        });

        // Runs on the Io executor rather than the caller's thread, with 10 and 30 seconds passed
        // as its timing; the returned handle is discarded, so this code never cancels the dump.
        RxExecutors.Io.schedulePeriodically((Runnable) () -> {
            IKLog.info("--------DUMP RUNTIME INFO---------");
            IKLog.info("(RUNTIME) thread active count: " + Thread.activeCount());
            IKLog.info("(RUNTIME) free memory: " + Runtime.getRuntime().freeMemory());
            IKLog.info("(RUNTIME) max memory: " + Runtime.getRuntime().maxMemory());
            IKLog.info("(RUNTIME) total memory: " + Runtime.getRuntime().totalMemory());
            IKLog.info("(RUNTIME) network isConnected: " + Networks.isConnected());
            IKLog.info("(RUNTIME) network isAvailable: " + Networks.isAvailable());
            IKLog.info("(RUNTIME) network isRoaming: " + Networks.isRoaming());
            IKLog.info("(RUNTIME) network type: " + Networks.getNetworkType());
            IKLog.info("(RUNTIME) user isLogin: " + UserManager.getInstance().isLoggedIn());
            IKLog.info("(RUNTIME) user uid: " + UserManager.getInstance().getUid());
        }, 10, 30, TimeUnit.SECONDS);
        
    }
}
