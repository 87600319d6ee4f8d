/*
 * Fetches notification settings and keeps two switches from them. The feed-notify state is updated
 * from setting id 10009 on every sync, and the push state is read on demand from setting id 10017
 * of the last stored response. syncSettings requests the settings on an io thread, handles the
 * response on the main thread, applies it and then stores it. One lazily created instance holds
 * this state.
 */
package com.quavatro.cyvozo.business.main.presenter;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.event.OpenStateEvent;
import com.quavatro.cyvozo.business.main.notification.FeedNotifyNetManager;
import com.quavatro.cyvozo.business.main.notification.model.FeedNotifySettingModel;
import com.quavatro.cyvozo.business.main.notification.model.FeedNotifySettingModel.SettingBean;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedNotifySettingsManager {
    /**
     * False until a sync finds setting 10009; a sync without that entry leaves it unchanged.
     */
    private boolean feedNotifyEnabled = false;
    private static volatile FeedNotifySettingsManager instance;

    public static FeedNotifySettingsManager getInstance() {
        if (instance == null) {
            synchronized (FeedNotifySettingsManager.class) {
                if (instance == null) {
                    instance = new FeedNotifySettingsManager();
                }
            }
        }
        return instance;
    }

    private FeedNotifySettingModel settings;

    public boolean isFeedNotifyEnabled() {
        return feedNotifyEnabled;
    }

    public boolean isPushEnabled() {
        // Before the first successful sync there are no settings, so push counts as disabled.
        if (settings == null) {
            return false;
        }
        // The first entry with id 10017 decides: value 1 means enabled and any other value
        // disabled. No such entry also gives false.
        for (SettingBean item : settings.getData()) {
            if (item.getId() == 10017) {
                return item.getValue() == 1;
            }
        }
        return false;
    }

    public void syncSettings(final boolean needRefresh) {
        FeedNotifyNetManager.fetchSettings("pick", "other")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResponse((ObjectResponse<FeedNotifySettingModel>) o);
                    }

                    public void handleResponse(ObjectResponse<FeedNotifySettingModel> resp) {
                        if (resp != null && resp.getData() != null) {
                            // applySettings runs before settings is stored, so a subscriber
                            // handling the OpenStateEvent during that post still sees the previous
                            // settings through isPushEnabled.
                            applySettings(resp.getData(), needRefresh);
                            settings = resp.getData();
                        }
                    }
                })
                .subscribe(new DefaultSubscriber<ObjectResponse<FeedNotifySettingModel>>("NotificationSettingsFragment synchronSetting()"));
    }

    /**
     * 取第一个 id 为 10009 的设置项更新开关状态，需要时发出事件
     */
    private void applySettings(FeedNotifySettingModel settings, boolean needRefresh) {
        List<SettingBean> datas = settings.getData();
        // Null or empty data changes nothing and posts no event.
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        for (SettingBean item : datas) {
            int id = item.getId();
            switch (id) {
                case 10009:
                    if (item.getValue() == 1) {
                        feedNotifyEnabled = true;
                    } else {
                        feedNotifyEnabled = false;
                    }
                    if (needRefresh) {
                        EventBus.getDefault().post(new OpenStateEvent(feedNotifyEnabled));
                    }
                    // Returns after the first 10009 entry, so later duplicates are ignored.
                    // Without needRefresh the state updates silently.
                    return;
            }
        }
    }
}
