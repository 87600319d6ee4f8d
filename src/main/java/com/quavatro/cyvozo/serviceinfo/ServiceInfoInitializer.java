/*
 * At app creation, picks the test or public environment by ChannelConfig, hands it to
 * ServiceInfoManager, and starts the periodic host refresh. Later lifecycle callbacks forward to
 * the scheduler, with onDestroy calling its onPause. scheduler is null until onAppCreate runs.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

public class ServiceInfoInitializer extends LifeCycleComponent {

    private HostUpdateScheduler scheduler;

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        ServiceInfoManager.Environment env = ChannelConfig.isTestServer()
                ? ServiceInfoManager.Environment.TestEnv
                : ServiceInfoManager.Environment.PublicEnv;
        // Must precede scheduler.start, since refreshHostUpdate throws while no environment is
        // set.
        ServiceInfoManager.getInstance().setEnvironment(env);
        scheduler = new HostUpdateScheduler(ServiceInfoManager.getInstance());
        scheduler.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        scheduler.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduler.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduler.onPause();
    }
}
