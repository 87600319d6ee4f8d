/*
 * When the app is created, this schedules the update check after a random delay on the computation
 * executor. It also submits two io tasks: one removes outdated bundle folders and one logs the
 * bridge version, the built-in version and the latest local bundle. The three tasks are
 * independent, so the cleanup may run before or after a check or install finishes.
 */
package com.quavatro.cyvozo.react.update;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.mechanism.AppModule;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class ReactUpdateInitializer extends AppModule {
    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        RxExecutors.Computation.delay(new Action0() {
            @Override
            public void call() {
                ReactBundleUpdater.getInstance().checkForUpdate();
            }
        }, 1 + (new Random().nextInt(10)), TimeUnit.SECONDS);

        RxExecutors.Io.submit(new Action0() {
            @Override
            public void call() {
                ReactBundleStore.deleteOutdatedBundles();
            }
        });

        RxExecutors.Io.submit(new Action0() {
            @Override
            public void call() {
                Logger.infoRecord(true, "------- REACT INFO --------", new Object[0]);
                Logger.infoRecord(true, "(react) Native Bridge Version:  " + ReactBundleStore.getBridgeVersion(), new Object[0]);
                Logger.infoRecord(true, "(react) BuiltIn Bundle Version: " + ReactBundleStore.getBuiltInBundleVersion(), new Object[0]);
                Logger.infoRecord(true, "(react) Local Latest Bundle: " + ReactBundleStore.getLocalLatestBundleInfo(), new Object[0]);
            }
        });
    }
}
