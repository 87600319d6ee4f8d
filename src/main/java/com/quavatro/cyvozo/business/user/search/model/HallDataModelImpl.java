/*
 * Loads the hall list of live rooms and keeps it current. searchHallItems fetches a full page, by
 * gender for catalogs 2 and 4 and by room id otherwise. buildHallItems turns that reply into
 * hallItems, which regroupItems then indexes by live id and by group. Later, refreshVisibleGroups
 * takes the groups of the first and last visible items and re-fetches only those lives;
 * updateGroupLives writes the fresh data into the existing items in place. Both paths hand the
 * hallItems list itself to the listener, and each path throttles itself with its own timestamp and
 * a cache duration taken from the reply's expire_time.
 */
package com.quavatro.cyvozo.business.user.search.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.ResponseCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HallDataModelImpl implements HallDataSource {
    /**
     * Asked before group replies overwrite existing items. It is dereferenced there without a
     * check, so it must be non-null by the time a group response arrives.
     */
    private CanChangeDataListener changeListener;
    /**
     * Current hall list, replaced on each successful search. It is passed by reference to
     * listeners, so callers see later in-place patches and clears.
     */
    private ArrayList<HallItemModel> hallItems;
    private long lastRefreshTime = -1;
    /**
     * Minimum age in ms before a pageType 2 search refetches. It starts at 60 s and is overwritten
     * from expire_time by buildHallItems.
     */
    private long cacheDuration = 60 * 1000;

    /**
     * Last visible range given to refreshVisibleGroups, kept so that a call with -1 positions
     * reuses it.
     */
    private int firstPosition = 0;
    private int lastPosition = 0;

    /**
     * Set when a group request is sent, not when it answers. Together with groupCacheDuration it
     * throttles refreshVisibleGroups.
     */
    private long lastGroupRequestTime = -1;
    /**
     * Starts at 30 s; updateGroupLives replaces it with expire_time seconds from each group reply.
     */
    private long groupCacheDuration = 30 * 1000;

    /**
     * Type-0 items keyed by live.group. regroupItems rebuilds it wholesale rather than patching
     * it.
     */
    private SparseArray<ArrayList<HallItemModel>> groupedLives = new SparseArray<>();
    /**
     * Type-0 items keyed by live id, used by updateGroupLives to find the item a fresh live
     * belongs to. When ids repeat, the later item wins.
     */
    private HashMap<String, HallItemModel> liveIdMap = new HashMap<>();

    public HallDataModelImpl(CanChangeDataListener canChangeDataListener) {
        this.changeListener = canChangeDataListener;
    }

    @Override
    public void searchHallItems(final int catalog, String roomID, int pageType, final HttpCallback<ArrayList<HallItemModel>> listener) {
        // pageType 2 only refetches once cacheDuration has passed since lastRefreshTime, and
        // pageType 1 only after more than 300 seconds. Any other pageType requests every time.
        // When the check fails, the listener is never called.
        long curTime = System.currentTimeMillis();
        if (pageType != 2
                || curTime - lastRefreshTime >= cacheDuration) {
            if (pageType != 1
                    || curTime - lastRefreshTime > 300 * 1000) {

                Observable<ObjectResponse<HomePageResultModel>> observable = null;
                if (catalog == 2 || catalog == 4) {
                    // Gender 0 is sent when no user is logged in. Otherwise the stored gender is
                    // shifted up by one, so 0 is sent as 1 and 1 as 2, and a logged-in user never
                    // sends 0.
                    int gender = 0;
                    if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getCurrentUser() != null) {
                        gender = UserManager.getInstance().getCurrentUser().gender + 1;
                    }
                    observable = SearchManager.getInstance().getHomePageByGender(roomID, gender);
                } else {
                    observable = SearchManager.getInstance().getHomePageByKeyword(roomID);
                }
                // Callbacks move to the main thread before the subscriber touches hallItems and
                // the listener.
                observable.observeOn(AndroidSchedulers.mainThread()).subscribe(newListSubscriber(listener));
            }
        }
    }

    /**
     * Wraps the listener for a full hall search. A good reply rebuilds hallItems and both indexes
     * before the listener receives the list.
     */
    private Subscriber<ObjectResponse<HomePageResultModel>> newListSubscriber(final HttpCallback<ArrayList<HallItemModel>> listener) {
        return new Subscriber<ObjectResponse<HomePageResultModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.onResult(null, -1);
            }

            @Override
            public void onNext(ObjectResponse<HomePageResultModel> homePageResultModelObjectResponse) {
                handleResponse(homePageResultModelObjectResponse);
            }

            public void handleResponse(ObjectResponse<HomePageResultModel> rsp) {
                // A failed response or a nonzero dm_error is reported as -1, like onError.
                if (rsp.isSuccess() && rsp.getData() != null) {
                    HomePageResultModel model = rsp.getData();
                    if (model != null && model.dm_error == 0) {
                        // An empty reply first clears the previous hallItems list in place. A
                        // caller still holding the list from an earlier callback therefore sees it
                        // emptied, not left stale.
                        if (CollectionUtils.isEmpty(model.lives) && hallItems != null) {
                            hallItems.clear();
                        }
                        // Order matters: buildHallItems replaces hallItems, and regroupItems must
                        // then index that new list so that later group refreshes find items by id.
                        ArrayList<HallItemModel> models = buildHallItems(model);
                        regroupItems(models);
                        // dm_error is 0 on this path, so the code passed on is whatever
                        // toKnownCode maps 0 to.
                        listener.onResult(models, ResponseCodes.toKnownCode(model.dm_error));
                    } else {
                        listener.onResult(null, -1);
                    }
                } else {
                    listener.onResult(null, -1);
                }
            }
        };
    }

    @Override
    public void refreshVisibleGroups(int firestPosition, int lastestPosition, final HttpCallback<ArrayList<HallItemModel>> listener) {
        // A -1 for either position keeps the previously stored range.
        if (firestPosition != -1 && lastestPosition != -1) {
            this.firstPosition = firestPosition;
            this.lastPosition = lastestPosition;
        }
        final long curTime = System.currentTimeMillis();
        // Position 0 never triggers a refresh, because firstPosition must be at least 1. Calls
        // within groupCacheDuration of the last request are dropped, and both positions must lie
        // inside hallItems. Dropped calls never invoke the listener.
        if (firstPosition < 1
                || curTime - lastGroupRequestTime <= groupCacheDuration
                || hallItems == null
                || firstPosition >= hallItems.size()
                || firstPosition < 0
                || lastPosition >= hallItems.size()
                || lastPosition < 0) {
            return;
        }
        HallItemModel firstItem = hallItems.get(firstPosition);
        HallItemModel lastItem = hallItems.get(lastPosition);
        if (firstItem == null || lastItem == null) {
            return;
        }
        // An item without a live maps to group -1, which only finds a list if some live really has
        // group -1.
        final int group1 = (firstItem != null && firstItem.live != null) ? firstItem.live.group : -1;
        final int group2 = (lastItem != null && lastItem.live != null) ? lastItem.live.group : -1;
        // getGroupLives returns null for a group with no items; the isEmpty checks below cover
        // that case.
        ArrayList<HallItemModel> models = getGroupLives(group1);
        ArrayList<HallItemModel> models2 = getGroupLives(group2);

        // Example: if the first visible item is in group 3 and the last in group 5, two requests
        // go out, one with the ids of group 3 and one with those of group 5. If both are in group
        // 3, only one request goes out.
        if (!CollectionUtils.isEmpty(models)) {
            ArrayList<String> ids = new ArrayList<>();
            for (HallItemModel model : models) {
                if (model != null && model.live != null) {
                    ids.add(model.live.id);
                }
            }
            String relateIds = joinLiveIds(ids);
            loadGroupLives(relateIds, group1, listener);
        }
        // The second group is skipped when it equals the first, so no group is requested twice in
        // one call.
        if (group2 != group1) {
            ArrayList<String> ids = new ArrayList<>();
            if (!CollectionUtils.isEmpty(models2)) {
                for (HallItemModel model : models2) {
                    if (model != null && model.live != null) {
                        ids.add(model.live.id);
                    }
                }

                String relateIds = joinLiveIds(ids);
                loadGroupLives(relateIds, group2, listener);
            }
        }
    }

    /**
     * Re-fetches the given lives by comma-separated id and merges them into hallItems. The
     * timestamp is taken before sending, so both requests from one refreshVisibleGroups call fall
     * in one throttle window. No observeOn is applied, so the listener runs on whatever thread the
     * loadHomePage observable emits on.
     */
    private void loadGroupLives(String ids, final int groupId, final HttpCallback<ArrayList<HallItemModel>> mListener) {
        lastGroupRequestTime = System.currentTimeMillis();
        LiveRoomStateManager.getInstance().loadHomePage(ids, 1).subscribe(new Subscriber<ObjectResponse<HomePageResultModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mListener.onResult(null, -1);
            }

            @Override
            public void onNext(ObjectResponse<HomePageResultModel> homePageResultModelObjectResponse) {
                handleGroupResponse(homePageResultModelObjectResponse);
            }

            public void handleGroupResponse(ObjectResponse<HomePageResultModel> rsp) {
                if (rsp.isSuccess() && rsp.getData() != null) {
                    HomePageResultModel model = rsp.getData();
                    if (model != null && model.dm_error == 0) {
                        // An empty group reply is reported as -1 and leaves hallItems untouched.
                        if (CollectionUtils.isEmpty(model.lives)) {
                            mListener.onResult(null, -1);
                            return;
                        }
                        // updateGroupLives patches items in place, and regroupItems then rebuilds
                        // both indexes from the returned list. If hallItems is still null, the
                        // indexes are cleared and the listener is not called.
                        ArrayList<HallItemModel> models = updateGroupLives(model, groupId);
                        regroupItems(models);
                        if (models != null) {
                            mListener.onResult(models, ResponseCodes.toKnownCode(model.dm_error));
                        }
                    } else {
                        mListener.onResult(null, -1);
                    }
                } else {
                    mListener.onResult(null, -1);
                }
            }
        });
    }

    /**
     * Reads one group's items from the index built by regroupItems, or null when that group has
     * none.
     */
    public ArrayList<HallItemModel> getGroupLives(int group) {
        return groupedLives.get(group);
    }

    /**
     * Joins the ids with commas and strips the trailing one: ["a", "b"] first builds "a,b," and
     * returns "a,b".
     */
    private String joinLiveIds(ArrayList<String> ids) {
        String relateIds = "";
        for (String s : ids) {
            relateIds += s + ",";
        }
        if (!TextUtils.isEmpty(relateIds) && relateIds.endsWith(",")) {
            relateIds = relateIds.substring(0, relateIds.length() - 1);
        }
        return relateIds;
    }

    private ArrayList<HallItemModel> buildHallItems(HomePageResultModel model) {
        if (model == null) {
            return new ArrayList<>();
        }
        // A non-positive expire_time falls back to 30 seconds. For example, expire_time 0 becomes
        // 30, giving a cacheDuration of 30000 ms, while 45 gives 45000 ms.
        if (model.expire_time <= 0) {
            model.expire_time = 30;
        }
        cacheDuration = model.expire_time * 1000;

        // A fresh list is made each time, so a list object a caller received earlier is no longer
        // patched by later group refreshes.
        hallItems = new ArrayList<>();

        if (model != null && model.lives != null) {
            for (LiveModel liveModel : model.lives) {
                // Lives without a creator, or with creator id 0, are dropped and never enter
                // hallItems or the indexes.
                if (liveModel.creator == null || liveModel.creator.id == 0) {
                    continue;
                }
                HallItemModel hallLiveModel = new HallItemModel();
                // Type 0 is the only type regroupItems indexes, and every kept live also has its
                // status forced to 1.
                hallLiveModel.type = 0;
                liveModel.status = 1;
                hallLiveModel.live = liveModel;
                hallItems.add(hallLiveModel);
            }
        }
        return hallItems;
    }

    /**
     * Rebuilds both indexes from scratch for the given list. It is synchronized because it runs
     * both from the main-thread search path and from the group reply path, which is not moved to
     * the main thread.
     */
    public synchronized void regroupItems(List<HallItemModel> dataList) {
        groupedLives.clear();
        liveIdMap.clear();
        if (dataList != null) {
            for (HallItemModel homeItemModel : dataList) {
                // Items skipped here are invisible to group refreshes, since they get neither a
                // group entry nor an id entry.
                if (homeItemModel == null
                        || homeItemModel.type != 0
                        || homeItemModel.live == null
                        || homeItemModel.live.creator == null) {
                    continue;
                }
                liveIdMap.put(homeItemModel.live.id, homeItemModel);
                // Group lists keep insertion order and, unlike liveIdMap, keep duplicate ids.
                ArrayList<HallItemModel> lives = groupedLives.get(homeItemModel.live.group);
                if (lives == null) {
                    lives = new ArrayList<>();
                    groupedLives.put(homeItemModel.live.group, lives);
                }
                lives.add(homeItemModel);
            }
        }
    }

    /**
     * Takes expire_time with no fallback, so expire_time 20 limits group refreshes to one per
     * 20000 ms.
     */
    private ArrayList<HallItemModel> updateGroupLives(HomePageResultModel model, int groupId) {
        groupCacheDuration = model.expire_time * 1000;
        // When changes are refused, nothing is patched, but the unchanged list is still returned
        // and reported as a success.
        if (!changeListener.canChange()) {
            return hallItems;
        }
        for (LiveModel liveModel : model.lives) {
            // Only lives already in liveIdMap are updated, and new ids in the reply are ignored,
            // so a group refresh never adds or removes items.
            HallItemModel hallItemModel = liveIdMap.get(liveModel.id);
            if (hallItemModel == null || hallItemModel.live == null) {
                continue;
            }
            hallItemModel.live = liveModel;
            // The fresh live takes the requested group id, so the item stays in its group whatever
            // group the reply carried.
            hallItemModel.live.group = groupId;
        }

        return hallItems;
    }

    /**
     * Answers whether group replies may overwrite live data in hallItems at this moment.
     */
    public static interface CanChangeDataListener {
        boolean canChange();
    }

}
