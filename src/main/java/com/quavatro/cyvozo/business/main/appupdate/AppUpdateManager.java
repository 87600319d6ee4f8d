/*
 * Checks the server for a newer app version and broadcasts the result as an AppUpdateEvent on the
 * default EventBus. One lazily created instance keeps the last successful result and when it
 * arrived. Unless forced, checkUpdate reuses that result for 30 minutes; otherwise it sends the
 * current version name, version code and country through AppUpdateNetManager. A checking flag
 * stops overlapping requests and is cleared when a response or an error arrives.
 */
package com.quavatro.cyvozo.business.main.appupdate;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.DeviceUtils;
import com.quavatro.cyvozo.business.main.appupdate.entity.CheckUpdateEntity;
import com.quavatro.cyvozo.business.main.appupdate.event.AppUpdateEvent;
import com.quavatro.cyvozo.business.main.appupdate.manager.AppUpdateNetManager;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

/**
 * 版本更新的管理类
 *
 */
public class AppUpdateManager {
    /**
     * Last successful check result. It is replaced only when a response reports success, so a
     * failed check keeps the older result.
     */
    private CheckUpdateEntity updateEntity;
    private long lastCheckTime;
    private static volatile AppUpdateManager instance;
    /**
     * True from the start of a request until its response or error arrives.
     */
    private boolean checking = false;

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile instance field makes the fully built object
            // visible to other threads.
            synchronized (AppUpdateManager.class) {
                if (instance == null)
                    instance = new AppUpdateManager();
            }
        }
        return instance;
    }

    private AppUpdateManager() {
        // Rejects a second construction once the instance exists.
        if (instance != null) {
            throw new RuntimeException("singleton error");
        }
    }

    public void checkUpdate(boolean force) {
        // Example: a success cached 20 minutes ago is reposted at once with no network call; at 31
        // minutes, or with force true, a new request is made.
        if (!force && isCacheValid()) {
            EventBus.getDefault().post(new AppUpdateEvent(updateEntity));
        } else {
            // While a request is in flight this call returns without posting anything; that
            // request's result, if successful, is posted instead.
            if (checking) return;
            String versionName = DeviceUtils.getVersionName(ResourceUtils.getAppContext());
            int versionCode = DeviceUtils.getVersionCode(ResourceUtils.getAppContext());
            String country = GeoLocation.getInstance().country;

            checking = true;
            AppUpdateNetManager
                    .requestCheckUpdate(versionName, versionCode, country)
                    .doOnNext(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleResponse((ObjectResponse<CheckUpdateEntity>) o);
                        }

                        public void handleResponse(ObjectResponse<CheckUpdateEntity> resp) {
                            if (resp != null) {
                                CheckUpdateEntity entity = resp.getData();
                                // Only a non-null, successful entity updates the cache and posts
                                // an event. Otherwise no event is posted, lastCheckTime stays old,
                                // and the next call goes to the network again.
                                if (entity != null && entity.isSuccess()) {
                                    lastCheckTime = System.currentTimeMillis();
                                    updateEntity = entity;

                                    EventBus.getDefault().post(new AppUpdateEvent(updateEntity));
                                }
                            }
                            // The flag is cleared here and again in onNext and onError below, so
                            // it resets whichever path ends the request.
                            checking = false;
                        }
                    })
                    .subscribe(new DefaultSubscriber<ObjectResponse<CheckUpdateEntity>>("AppUpdateManager.checkUpdate()") {
                        @Override
                        public void onNext(ObjectResponse<CheckUpdateEntity> checkUpdateEntityObjectResponse) {
                            super.onNext(checkUpdateEntityObjectResponse);
                            checking = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            checking = false;
                        }

                    });
        }
    }

    private boolean isCacheValid() {
        // 30 * 60 * 1000 = 1,800,000 ms, a 30-minute window measured from lastCheckTime.
        return updateEntity != null && updateEntity.isSuccess() && System.currentTimeMillis() - lastCheckTime < 30 * 60 * 1000;
    }
}
