/*
 * Lazily created singleton that forwards each of its three load calls to the matching
 * BusinessConfigNetManager request and returns that Observable unchanged, leaving thread choice
 * and subscription to the caller.
 */
package com.cyvozo.gift.bizcontrol;

import com.cyvozo.gift.bizcontrol.entity.BusinessConfigModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class BusinessConfigManager {
    public static final String TAG = BusinessConfigManager.class.getSimpleName();
    private static BusinessConfigManager instance = null;

    /**
     * The private instance field is never assigned in this class, so this always returns the
     * holder's INSTANCE, which is built once when the holder class is first loaded.
     */
    public static BusinessConfigManager getInstance() {
        if (null == instance)
            return BusinessManagerHolder.INSTANCE;
        return instance;
    }

    private static class BusinessManagerHolder {
        private static final BusinessConfigManager INSTANCE = new BusinessConfigManager();
    }

    public Observable<ObjectResponse<BusinessConfigModel>> loadConfig() {
        return BusinessConfigNetManager.fetchBusinessConfig(null);
    }

    public Observable<ObjectResponse<BusinessConfigModel>> loadDefaultConfig() {
        return BusinessConfigNetManager.fetchDefaultConfig();
    }

    public Observable<ObjectResponse<BusinessConfigModel>> loadVasSonicConfig() {
        return BusinessConfigNetManager.fetchVasSonicConfig();
    }
}
