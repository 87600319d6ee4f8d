/*
 * For a logged-in user, a lazily created singleton requests the new-user mode, drops null,
 * unsuccessful or data-less responses, and saves the remaining data through JsonCacheUtils under a
 * key derived from the current uid. Nothing is returned to the caller; the only output is that
 * cache write.
 */
package com.quavatro.cyvozo.business.main.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.NewUserHotMode;
import com.quavatro.cyvozo.common.helper.JsonCacheUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/*
*新用户首发模式
 */
public class LiveNewUserDataManager {
    private static LiveNewUserDataManager instance;

    public static LiveNewUserDataManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from creating a second instance.
        if (instance == null) {
            synchronized (LiveNewUserDataManager.class) {
                if (instance == null) {
                    instance = new LiveNewUserDataManager();
                }
            }
        }
        return instance;
    }

    public void fetchNewUserMode() {
        // When logged out, no request is made and the cache is left untouched.
        if (UserManager.getInstance().isLoggedIn()) {
            LiveNewUserDataNetManager.requestNewUserMode(null).filter(new Func1<ObjectResponse<NewUserHotMode>, Boolean>() {
                @Override
                public Boolean call(ObjectResponse<NewUserHotMode> rspInkeDefault) {
                    return rspInkeDefault != null && rspInkeDefault.isSuccess() && rspInkeDefault.getData() != null;
                }

            }).observeOn(Schedulers.io()).doOnNext(new Action1<ObjectResponse<NewUserHotMode>>() {
                @Override
                public void call(ObjectResponse<NewUserHotMode> rspInkeDefault) {
                    NewUserHotMode entity = rspInkeDefault.getData();
                    // This runs on an io scheduler thread, and the key uses the uid read at save
                    // time, so if the user changed during the request the data is stored under the
                    // new uid.
                    JsonCacheUtils.save(JsonCacheUtils.getCacheKey(UserManager.getInstance().getUid()), entity);
                }
            }).subscribe(new DefaultSubscriber("LiveNewUserDataManager--->requestNewUserMode"));
        }
    }
}
