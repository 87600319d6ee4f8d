/*
 * Caches the phone-binding guide configuration fetched from the server and decides whether the
 * guide may be shown at a given entry point. A load must finish first; until a response with data
 * arrives, isShow returns false. On success the model is stored and an ActionEvent(1) is posted to
 * the default EventBus so listeners can check again. The isLoading flag keeps at most one fetch in
 * flight. clear drops the cache, and resetRefusedCounts zeroes three stored refusal counters.
 */
package com.quavatro.cyvozo.business.user.account.model.manager;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.user.account.entity.PhoneBindGuideBean;
import com.quavatro.cyvozo.business.user.account.entity.PhoneBindGuideModel;
import com.quavatro.cyvozo.mechanism.event.ActionEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;

import java.util.Map;

public class PhoneBindGuideConfigManager {
    private static final String TAG = PhoneBindGuideConfigManager.class.getSimpleName();
    private static PhoneBindGuideConfigManager instance = null;

    private PhoneBindGuideModel phoneBindGuideModel;
    private boolean isLoading = false;

    public static PhoneBindGuideConfigManager ins() {
        if (instance == null) {
            instance = SingletonHolder.INSTANCE;
        }
        return instance;
    }

    /**
     * from picks the config: 0 is hot, 1 is home, 2 is charge, and any other value finds none and
     * returns false. The guide shows only while refusedCount is below max_refuse_count; with a max
     * of 3, counts 0 to 2 show it and 3 does not.
     */
    public boolean isShow(int from, int refusedCount) {
        boolean isShow = false;
        if (phoneBindGuideModel == null || phoneBindGuideModel.data == null) {
            Logger.debug("isShow() from=" + from + " refusedCount=" + refusedCount + "  config invalid,return false");
            return false;
        }
        Map<String, PhoneBindGuideBean> data = phoneBindGuideModel.data;
        PhoneBindGuideBean config = null;
        switch (from) {
            case 0:
                config = data.get("hot");
                break;
            case 1:
                config = data.get("home");
                break;
            case 2:
                config = data.get("charge");
                break;
        }
        if (config != null && refusedCount < config.max_refuse_count) {
            isShow = true;
        }
        return isShow;
    }

    public void loadPhoneBindGuideConfigIfNeed() {
        // Fetches only when nothing is cached; an earlier model stays in use until clear() removes
        // it.
        if (phoneBindGuideModel == null) {
            loadPhoneBindGuideConfig();
        }
    }

    public void loadPhoneBindGuideConfig() {
        // A request already in flight, or a logged-out user, makes this return without fetching.
        if (isLoading || !UserManager.getInstance().isLoggedIn()) {
            return;
        }
        isLoading = true;
        PhoneLoginCtrl.reqBindGuideConfig(new HttpCallback<ObjectResponse<PhoneBindGuideModel>>() {
            @Override
            public void onSuccess(ObjectResponse<PhoneBindGuideModel> rsp) {
                if (rsp == null) {
                    return;
                }
                PhoneBindGuideModel model = rsp.getData();
                // A response without data keeps any earlier model, and the event is posted only
                // when a new model is stored.
                if (model != null) {
                    phoneBindGuideModel = model;
                    de.greenrobot.event.EventBus.getDefault().post(new ActionEvent(1));
                }
                isLoading = false;
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.error("phoneBindShowConfig(),onFailure() responseString=" + msg);
                isLoading = false;
            }
        }).subscribe();
    }

    public void clear() {
        phoneBindGuideModel = null;
    }

    /**
     * All three counters are set to 0 and written with a single commit at the end.
     */
    public void resetRefusedCounts() {
        PreferenceManager.getInstance().putInt("HOT_HALL_PHONE_BIND_REFUSED_COUNT", 0);
        PreferenceManager.getInstance().putInt("PERSONAL_CENTER_PHONE_BIND_REFUSED_COUNT", 0);
        PreferenceManager.getInstance().putInt("CHARGE_VIEW_PHONE_BIND_REFUSED_COUNT", 0);
        PreferenceManager.getInstance().commit();
    }

    /**
     * Order does not matter here, since the cache and the counters are independent.
     */
    public void clearAndResetRefusedCounts() {
        clear();
        resetRefusedCounts();
    }

    private static class SingletonHolder {
        private static final PhoneBindGuideConfigManager INSTANCE = new PhoneBindGuideConfigManager();
    }
}
