package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.base.utils.preference.EventCenter;

import java.lang.reflect.Field;

/**
 * For tests: puts the process-wide service info and hosts back as a fresh process has them, so
 * that what one test fetched from its back end (URLs on a port that is gone) is not what the next
 * test reads. ServiceInfoManager gets no environment and no service info, ServiceHostConfig no
 * hosts, and neither the service info nor the host info stays stored. Needs AppContexts set.
 */
public final class ServiceInfoState {

    private ServiceInfoState() {
    }

    public static void reset() throws Exception {
        ServiceHostConfig.getInstance().setHosts(null, null, null, null, null, null, null);
        HostUpdateManager.saveHostInfo(null);
        for (ServiceInfoManager.Environment env : ServiceInfoManager.Environment.values()) {
            EventCenter.preferences.get().edit().remove(env.getLocalCacheKey()).commit();
        }
        ServiceInfoManager manager = ServiceInfoManager.getInstance();
        synchronized (manager) {
            for (String name : new String[]{"environment", "cache"}) {
                Field field = ServiceInfoManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(manager, null);
            }
        }
    }
}
