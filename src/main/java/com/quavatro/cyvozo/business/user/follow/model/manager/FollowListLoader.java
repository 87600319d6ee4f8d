/*
 * Keeps a local copy of the logged-in user's followings and answers keyword searches from it.
 * loadFollowingList clears the store and fetches the first page at offset 0, then saves it. When
 * the reported total exceeds 50, it starts one independent request for each further page of 50,
 * capped at 1000 entries. searchFollowList first asks the store, reloads when that gives no true,
 * searches locally and merges live ids from a second request into the matches. The singleton's
 * total and subscription fields are shared across these calls.
 */
package com.quavatro.cyvozo.business.user.follow.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.LiveIdModel;
import com.quavatro.cyvozo.business.room.entity.live.OnLineModel;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the current user's followings page by page into the local store,
 * searches them there and merges the live state into the search result.
 */
public final class FollowListLoader {

    /**
     * Follow count from the last successful first page, clamped to 1000 once it exceeds 50; stays
     * -1 until such a page arrives.
     */
    private int total = -1;
    /**
     * Chain started by refresh; loadFollowingList cancels and nulls it, so at most one refresh
     * subscription is held.
     */
    private Subscription subscription;

    private FollowListLoader() {
    }

    /**
     * The holder class is initialized on first access, so the instance is created lazily and only
     * once, even under concurrent first calls.
     */
    public static FollowListLoader getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final FollowListLoader instance = new FollowListLoader();
    }

    public void refresh() {

        // loadFollowingList runs before this assignment, so the previous subscription is cancelled
        // first and then replaced; the outcome goes only to the empty onRefreshed hook.
        this.subscription = loadFollowingList().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onRefreshed(aBoolean);
            }

            public void onRefreshed(Boolean aBoolean) {
            }
        });
    }

    /**
     * Nothing is cleared or fetched until subscription, but the stored subscription is cancelled
     * at call time. Emits true once the first page is saved and false for a failed first page;
     * completes empty when no user is logged in (uid 0).
     */
    public Observable<Boolean> loadFollowingList() {
        if (null != this.subscription) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
        // The uid is read once, so the first and every later page of this load request the same
        // user.
        final int useId = UserManager.getInstance().getUid();
        return Observable.just(useId).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                return toLoggedIn(integer);
            }

            public Boolean toLoggedIn(Integer userId) {
                return userId != 0;
            }
        }).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                return isTrue(aBoolean);
            }

            public Boolean isTrue(Boolean aBoolean) {
                return aBoolean;
            }
        }).observeOn(Schedulers.io()).concatMap(new Func1<Boolean, Observable<ObjectResponse<UserFollowingOrFanListModel>>>() {
            @Override
            public Observable<ObjectResponse<UserFollowingOrFanListModel>> call(Boolean aBoolean) {
                return clearAndFetch(aBoolean);
            }

            public Observable<ObjectResponse<UserFollowingOrFanListModel>> clearAndFetch(Boolean aBoolean) {
                // The store is emptied only after the login check passes, on the io scheduler,
                // right before the first page is requested.
                FollowDataManager.getInstance().clear();
                return FollowNetManager.fetchFollowings(useId, 0, null).map(rsp -> rsp);
            }
        }).observeOn(Schedulers.io()).concatMap(new Func1<ObjectResponse<UserFollowingOrFanListModel>, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(ObjectResponse<UserFollowingOrFanListModel> response) {
                return applyResponse(response);
            }

            public Observable<? extends Boolean> applyResponse(ObjectResponse<UserFollowingOrFanListModel> response) {
                Observable<? extends Boolean> observable;
                // A null, failed or data-less response yields false without updating total, and
                // the store stays empty after the clear.
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    observable = Observable.just(false);
                } else {
                    total = response.getData().total;
                    ArrayList<UserFollowingOrFanModel> modelList = response.getData().users;
                    FollowDataManager.getInstance().saveAll(modelList);
                    // Load the remaining pages of 50, at most 1000 followings in total
                    if (FollowListLoader.this.total > 50) {
                        FollowListLoader.this.total = Math.min(FollowListLoader.this.total, 1000);
                        // With total 120, range is (120-1)/50 = 2, so pages 1 and 2 at offsets 50
                        // and 100 are requested. A total of 100 gives 1. A total of 5000 is
                        // clamped to 1000 and gives 19, offsets 50 to 950.
                        int range = (FollowListLoader.this.total - 1) / 50;
                        // The remaining pages are requested without waiting, so true is emitted
                        // below before they arrive.
                        FollowListLoader.this.loadRemainingPages(useId, range);
                    }
                    observable = Observable.just(true);
                }
                return observable;
            }
        });
    }

    /**
     * range emits 1 to range synchronously, starting one separate request per page; none of them
     * is tied to the stored subscription, so cancelling it does not stop them.
     */
    private void loadRemainingPages(final int useId, int range) {
        Observable.range(1, range).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                onPage(integer);
            }

            public void onPage(Integer integer) {
                loadPage(useId, integer);
            }
        });
    }

    private void loadPage(final int useId, final int pageIndex) {
        Observable.just(pageIndex).concatMap(new Func1<Integer, Observable<ObjectResponse<UserFollowingOrFanListModel>>>() {
            @Override
            public Observable<ObjectResponse<UserFollowingOrFanListModel>> call(Integer integer) {
                return fetchPage(integer);
            }

            public Observable<ObjectResponse<UserFollowingOrFanListModel>> fetchPage(Integer page) {
                // Page index times 50 gives the offset, the same page size used to compute range.
                return FollowNetManager.fetchFollowings(useId, page * 50, null).map(rsp -> rsp);
            }
        }).observeOn(Schedulers.io()).subscribe(new Action1<ObjectResponse<UserFollowingOrFanListModel>>() {
            @Override
            public void call(ObjectResponse<UserFollowingOrFanListModel> response) {
                onPageLoaded(response);
            }

            public void onPageLoaded(ObjectResponse<UserFollowingOrFanListModel> response) {
                // Failed pages are skipped, so the store can end up holding fewer than total
                // followings; no order between pages is enforced.
                if (response != null && response.isSuccess() && response.getData() != null) {
                    ArrayList<UserFollowingOrFanModel> modelList = response.getData().users;
                    FollowDataManager.getInstance().saveAll(modelList);
                }
            }
        });
    }

    public Observable<List<UserFollowingOrFanModel>> searchFollowList(final String keyword, final int start, final int count) {
        // concat subscribes in turn and first takes the first true. If the store's count emits
        // true, no reload is subscribed. Otherwise a reload runs, and the trailing just(true) lets
        // the search go ahead whatever it emits. Calling loadFollowingList here already cancels a
        // running refresh.
        return Observable.concat(FollowDataManager.getInstance().count(), this.loadFollowingList(), Observable.just(true)).first(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                return isTrue(aBoolean);
            }

            public Boolean isTrue(Boolean aBoolean) {
                return aBoolean;
            }
        }).observeOn(Schedulers.computation()).concatMap(new Func1<Boolean, Observable<? extends List<UserFollowingOrFanModel>>>() {
            @Override
            public Observable<? extends List<UserFollowingOrFanModel>> call(Boolean aBoolean) {
                return searchLocal(aBoolean);
            }

            public Observable<? extends List<UserFollowingOrFanModel>> searchLocal(Boolean aBoolean) {
                return FollowDataManager.getInstance().search(keyword, start, count);
            }
        }).concatMap(new Func1<List<UserFollowingOrFanModel>, Observable<? extends List<UserFollowingOrFanModel>>>() {
            @Override
            public Observable<? extends List<UserFollowingOrFanModel>> call(List<UserFollowingOrFanModel> models) {
                return loadLiveStats(models);
            }

            public Observable<? extends List<UserFollowingOrFanModel>> loadLiveStats(final List<UserFollowingOrFanModel> models) {
                // On a successful live-stats response its ids are merged into the same model
                // objects; otherwise the models are emitted unchanged.
                return FollowNetManager.fetchLiveStats(models).concatMap(new Func1<ObjectResponse<LiveIdModel>, Observable<? extends List<UserFollowingOrFanModel>>>() {
                    @Override
                    public Observable<? extends List<UserFollowingOrFanModel>> call(ObjectResponse<LiveIdModel> response) {
                        return applyLiveStatsResponse(response);
                    }

                    public Observable<? extends List<UserFollowingOrFanModel>> applyLiveStatsResponse(ObjectResponse<LiveIdModel> response) {
                        if (response != null && response.isSuccess()) {
                            applyLiveStats(models, response.getData());
                        }
                        return Observable.just(models);
                    }
                });
            }
        });
    }


    /**
     * Merge live stats result to following model list
     *
     * @param followList  followings to update
     * @param liveIdModel live stats of the followings
     */
    private void applyLiveStats(List<UserFollowingOrFanModel> followList, LiveIdModel liveIdModel) {
        // Process result: add live id to following model
        if (liveIdModel != null && liveIdModel.lives != null && liveIdModel.lives.size() >= 1) {
            // Scans every following for each live entry; break stops at the first matching uid, so
            // a later duplicate uid in followList is left as is.
            for (OnLineModel live : liveIdModel.lives) {
                for (UserFollowingOrFanModel following : followList) {
                    if (live.uid == following.user.id) {
                        following.living_id = live.liveid;
                        following.live_type = live.live_type;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Looks up only the local store by the recommended user's uid, so it reflects whatever the
     * last load saved.
     */
    public boolean isRecommendFollowed(RecommendUserModel followingFan) {
        int uid = followingFan.user.id;
        return FollowDataManager.getInstance().getFollowState(uid);
    }

    public boolean isFollowed(int uid) {
        return FollowDataManager.getInstance().getFollowState(uid);
    }

    public boolean saveFollowing(UserFollowingOrFanModel followingFan) {
        return FollowDataManager.getInstance().save(followingFan);
    }

    /**
     * Empties the store but leaves total and the stored subscription untouched.
     */
    public void clear() {
        FollowDataManager.getInstance().clear();
    }
}
