/*
 * Process-wide access point to the service info, meaning its switches and server URLs, kept per
 * environment. setEnvironment seeds a ServiceInfoManager2 cache from the JSON stored for that
 * environment, or from the bundled asset if none is stored. refreshServiceInfo fetches a newer
 * copy, stores it, swaps the cache and emits on serviceInfoChanges so that observeSwitch
 * subscribers re-read. Synchronized reads fall back to PublicEnv when no environment was set.
 * Switch lookups choose the logged-in or default value, and URL lookups fall back to
 * ServiceHostConfig.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class ServiceInfoManager {

    private static final ServiceInfoManager INSTANCE = new ServiceInfoManager();

    /**
     * Stays null until setEnvironment runs; reads fill in PublicEnv lazily, but both refresh
     * methods throw while it is null.
     */
    private Environment environment = null;

    /**
     * Replaced as a whole on each environment change or fetched update, so readers always see one
     * complete snapshot.
     */
    private volatile ServiceInfoManager2 cache;

    /**
     * SerializedSubject lets onNext come from whichever thread a fetch completes on.
     * PublishSubject only reaches current subscribers, which is why observeSwitch adds startWith.
     */
    private final Subject<Void, Void> serviceInfoChanges = new SerializedSubject<>(PublishSubject.<Void>create());

    private ServiceInfoManager() {
    }

    public static ServiceInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setEnvironment(@NonNull Environment env) {
        // Setting the same environment again keeps the current cache and skips the reload.
        if (environment == env) {
            return;
        }
        environment = env;
        if (cache != null) {
            cache.clear();
        }
        // Stored JSON for the environment wins over the bundled asset, but the asset is still read
        // on every call, since Java evaluates the default argument before the call.
        String initialJson = EventCenter.getOrDefault(
                env.getLocalCacheKey(), environment.getBuiltInServiceInfoConfig());
        cache = new ServiceInfoManager2(initialJson);
    }

    private boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    public synchronized boolean isSwitchOn(boolean isLogin, @NonNull final String key) {
        ensureEnvironment();
        SwitchModel switchModel = cache.getSwitch(key);
        if (switchModel == null) {
            // An unknown key is logged and treated as off.
            IKLog.error("ServiceInfoManager", "getSwitch: " + key + "; 不存在这个key相关的开关配置");
            return false;
        }
        // Any non-zero value counts as on. With switch_ 1 and default_ 0, only logged-in users see
        // the switch enabled.
        int switch_ = isLogin ? switchModel.switch_ : switchModel.default_;
        return switch_ != 0;
    }

    public synchronized boolean isSwitchEnabled(@NonNull final String key) {
        return isSwitchOn(isLoggedIn(), key);
    }

    /**
     * The switch for the current user (logged in or not): the same as isSwitchEnabled.
     */
    public boolean isSwitchEnabledForUser(@NonNull final String key) {
        return isSwitchEnabled(key);
    }

    /**
     * The switch now, then again each time a newly fetched service info changes it.
     */
    public Observable<Boolean> observeSwitch(@NonNull final String key) {
        // startWith gives an immediate value, and distinctUntilChanged drops refreshes that leave
        // it unchanged. For example true, then true, then false emits only true and false. Each
        // map call takes this object's lock on the emitting thread.
        return serviceInfoChanges.startWith((Void) null)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void changed) {
                        return isSwitchEnabled(key);
                    }
                })
                .distinctUntilChanged();
    }

    /**
     * A switch by key under the name some callers use: the same as isSwitchEnabled.
     */
    public boolean getBoolean(@NonNull final String key) {
        return isSwitchEnabled(key);
    }

    public synchronized String getServerUrl(@NonNull String key) {
        ensureEnvironment();
        // The service info's URL for the key comes first, then ServiceHostConfig's URL list.
        String url = cache.getServerUrl(key);
        if (url != null) {
            return url;
        }
        return ServiceHostConfig.getInstance().resolveUrl(key);
    }

    /**
     * The URL for a key, under the name some callers use.
     */
    public String getServiceUrl(@NonNull String key) {
        return getServerUrl(key);
    }

    /**
     * The URL for a key, under the name some callers use.
     */
    public String getUrl(@NonNull String key) {
        return getServerUrl(key);
    }

    /**
     * The service info's log id, under the name some callers use.
     */
    public String getServiceInfoJson() {
        return getServiceInfo();
    }

    public synchronized String getServiceInfo() {
        ensureEnvironment();
        return cache.getLogId();
    }

    private synchronized void ensureEnvironment() {
        if (environment == null) {
            setEnvironment(Environment.PublicEnv); // 确保默认值，避免空指针，防止崩溃
        }
    }

    /**
     * Fetches the service info (by its key once the current one names it, else from the
     * environment's backup URL), keeps it under the environment's cache key and uses it from then
     * on, then refreshes the hosts.
     */
    public synchronized void refreshServiceInfo() {
        // Unlike the read methods, refresh does not default the environment; calling it before
        // setEnvironment throws.
        if (environment == null) {
            throw new IllegalStateException("还没有设置环境");
        }
        // Captured so that a response arriving after an environment switch can be recognized and
        // dropped in onServiceInfo.
        final Environment env = environment;
        // When the current cache names a LIVE_SERVICEINFO URL, the fetch passes the cache's md5;
        // otherwise it goes to the environment's fixed backup URL.
        Observable<ObjectResponse<ServiceInfoModel>> request = cache.getServerUrl("LIVE_SERVICEINFO") != null
                ? WebService.fetchServiceInfo(cache.getMd5())
                : WebService.fetchBackupServiceInfo(env.getBackupUpdateUrl());
        request.subscribe(new Action1<ObjectResponse<ServiceInfoModel>>() {
            @Override
            public void call(ObjectResponse<ServiceInfoModel> response) {
                if (response.isSuccess() && response.getData() != null) {
                    // Stores the raw response text rather than the parsed model, so later
                    // setEnvironment calls parse exactly what was received.
                    onServiceInfo(env, response.getRawResult());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                IKLog.error("ServiceInfoManager", "refreshServiceInfo: " + throwable);
            }
        });
        // Starts the host update at once, without waiting for the service info fetch and whatever
        // its outcome.
        HostUpdateManager.updateHosts(null);
    }

    private synchronized void onServiceInfo(Environment env, String json) {
        // Drops a response fetched for an environment that is no longer current.
        if (env != environment) {
            return;
        }
        // Persisted before the swap, so the next setEnvironment for this environment starts from
        // this copy.
        EventCenter.put(env.getLocalCacheKey(), json);
        cache = new ServiceInfoManager2(json);
        // Only signals a change; observers recompute their switches from the new cache.
        serviceInfoChanges.onNext(null);
    }

    /**
     * Called by HostUpdateScheduler every ten minutes.
     */
    public synchronized void refreshHostUpdate() {
        if (environment == null) {
            throw new IllegalStateException("还没有设置环境");
        }
        HostUpdateManager.updateHosts(null);
    }

    /**
     * Each constant supplies its own backup fetch URL, local storage key and bundled JSON asset.
     */
    public enum Environment {
        TestEnv {
            @Override
            String getBackupUpdateUrl() {
                return "https://testservice.app.example/serviceinfo/info";
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }

            @Override
            String getBuiltInServiceInfoConfig() {
                return readAsserts("test_host.json");
            }
        },
        PublicEnv {
            @Override
            String getBackupUpdateUrl() {
                return "https://serviceinfo.app.example/serviceinfo/info";
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }

            @Override
            String getBuiltInServiceInfoConfig() {
                return readAsserts("public_host.json");
            }
        };

        abstract String getBackupUpdateUrl();

        abstract String getLocalCacheKey();

        abstract String getBuiltInServiceInfoConfig();

        /**
         * Returns the whole asset as one string, or an empty string if opening or reading throws
         * an IOException; the reader is closed in every case.
         */
        private static String readAsserts(String filename) {
            Reader reader = null;
            try {
                InputStream is = AppContexts.getAppContext().getAssets().open(filename);
                reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];
                int len;
                while (-1 != (len = reader.read(buffer))) {
                    sb.append(buffer, 0, len);
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(reader);
            }
            return "";
        }
    }
}
