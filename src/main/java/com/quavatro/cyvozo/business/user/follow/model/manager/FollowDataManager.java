/*
 * Process-wide singleton that owns a FollowDbStore and exposes its calls. saveAll, count and
 * search are wrapped as RxJava Observables, and the rest pass straight through. In each Observable
 * method the store call runs at once on the calling thread, because Observable.just evaluates its
 * argument immediately. subscribeOn only moves where the ready value is emitted.
 */
package com.quavatro.cyvozo.business.user.follow.model.manager;

import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.FollowDbStore;
import com.quavatro.cyvozo.business.user.follow.model.FollowStore;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class FollowDataManager {

    private static FollowDataManager instance;
    private FollowStore store = null;

    private FollowDataManager() {
        store = new FollowDbStore();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public synchronized static FollowDataManager getInstance() {
        if (null == instance) {
            instance = new FollowDataManager();
        }
        return instance;
    }

    public Observable<Boolean> saveAll(final List<UserFollowingOrFanModel> models) {
        return Observable.just(store.saveAll(models))
            .subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> count() {
        // Emits true when at least one row is stored; FollowRepository uses this to decide whether
        // a network refresh is needed.
        return Observable.just(store.count() > 0).subscribeOn(Schedulers.computation());
    }

    public Observable<List<UserFollowingOrFanModel>> search(String keyword, int offset, int length) {
        // emit the whole list as a single item
        return Observable.<List<UserFollowingOrFanModel>>just(store.search(keyword, offset, length))
            .subscribeOn(Schedulers.io());
    }

    public Boolean isFollowing(int id) {
        return store.exists(id);
    }

    /**
     * Whether the user is among the stored followings; the name the room pages use.
     */
    public Boolean getFollowState(int id) {
        return isFollowing(id);
    }

    public boolean save(UserFollowingOrFanModel model) {
        return store.save(model);
    }

    public boolean deleteById(int id) {
        return store.deleteById(id);
    }

    public void clear() {
        store.clear();
    }

}
