/*
 * Process-wide cache of tab activity configs, keyed by tab key and returned as Rx observables.
 * getConfig serves a cached config at once when present. Otherwise it fetches through
 * TabActivityNetManager and stores only non-null responses whose isSuccess() holds, so a failed
 * fetch is tried again on the next call.
 */
package com.quavatro.cyvozo.business.main.tabactivity.manager;

import android.support.v4.util.ArrayMap;

import com.quavatro.cyvozo.business.main.tabactivity.entity.TabActivityConfig;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TabActivityConfigCache {
    private static TabActivityConfigCache instance;
    private static final String TAG = TabActivityConfigCache.class.getSimpleName();
    /**
     * Keyed by the raw tab key, not the built config key; entries are never removed, so once
     * stored a config is served for the rest of the process.
     */
    private ArrayMap<String, TabActivityConfig> configCache = new ArrayMap<>();

    private TabActivityConfigCache() {
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class.
     */
    public static TabActivityConfigCache getInstance() {
        if (instance == null) {
            synchronized (TabActivityConfigCache.class) {
                if (instance == null) {
                    instance = new TabActivityConfigCache();
                }
            }
        }
        return instance;
    }

    /**
     * Fetched results reach subscribers even when they are not cached, so subscribers must handle
     * null or unsuccessful configs; isValid is not applied here.
     */
    public Observable<TabActivityConfig> getConfig(final String tabKey) {
        if (configCache.containsKey(tabKey)) {
            TabActivityConfig tabActivityConfig = configCache.get(tabKey);
            if (tabActivityConfig != null) {
                return Observable.just(tabActivityConfig);
            }
        }
        return TabActivityNetManager.fetchTabConfig(tabKey)
                .map(new Func1<ObjectResponse<TabActivityConfig>, TabActivityConfig>() {
                    @Override
                    public TabActivityConfig call(ObjectResponse<TabActivityConfig> tabActivityConfigRspInkeDefault) {
                        return tabActivityConfigRspInkeDefault.getData();
                    }
                })
                .doOnNext(new Action1<TabActivityConfig>() {
                    @Override
                    public void call(TabActivityConfig tabActivityConfig) {
                        if (tabActivityConfig != null && tabActivityConfig.isSuccess()) {
                            configCache.put(tabKey, tabActivityConfig);
                        }
                    }
                });
    }
}
