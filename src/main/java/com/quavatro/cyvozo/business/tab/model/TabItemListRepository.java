/*
 * Keeps the live item list of a tab and refreshes it. refreshByKeyword runs a theme search, unless
 * a recent refresh blocks it. The response becomes TabItemModel entries, which are stored in
 * items, indexed by group and id, and passed to the callback. refreshByPosition maps the visible
 * range onto items, finds the groups at both ends, and joins each group's live ids for a partial
 * refresh. It does nothing until a keyword refresh has filled items. State shared across calls
 * includes lastRefreshTime, which is stamped at subscription start, expireMillis, which comes from
 * each response, and lastPartRefreshTime, which throttles position refreshes.
 */
package com.quavatro.cyvozo.business.tab.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.tab.entity.TabItemModel;
import com.quavatro.cyvozo.business.tab.model.remote.ThemeSearchApi;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TabItemListRepository implements TabItemListSource {

    /**
     * -1 marks "never refreshed". The current time minus -1 exceeds every threshold, so the first
     * keyword refresh always passes.
     */
    private long lastRefreshTime = -1;
    /**
     * Starts at one minute. Each built response replaces it with expire_time seconds times 1000,
     * so 45 becomes 45000.
     */
    private long expireMillis = 60000;
    private ArrayList<TabItemModel> items;
    private DataChangeListener listener;
    /**
     * Holds the last reported visible range. A call that passes -1 for either end keeps the stored
     * range.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;
    private long lastPartRefreshTime = -1;
    @NonNull
    private final SparseArray<ArrayList<TabItemModel>> itemsByGroup = new SparseArray<>();
    @NonNull
    private final HashMap<String, TabItemModel> itemsById = new HashMap<>();

    public TabItemListRepository(DataChangeListener canChangeDataListener) {
        this.listener = canChangeDataListener;
    }

    @Override
    public void refreshByKeyword(String keyword, int requestType, final ResultCallback<ArrayList<TabItemModel>> listener) {
        long cTime = System.currentTimeMillis();
        // type 2 is throttled by the server expiry, type 1 by a fixed minute
        if (requestType == 2 && cTime - lastRefreshTime < expireMillis ||
                requestType == 1 && (cTime - lastRefreshTime) <= 60000) {
            // && binds tighter than ||, so the two conditions are separate. For example, with type
            // 2, expireMillis 30000 and a refresh 20 s ago, the method returns with no request and
            // no callback. Any other type is never throttled.
            return;
        }

        // Results are observed on the main thread, so handleResponse changes the repository's
        // fields there.
        ThemeSearchApi.searchThemes(keyword, "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscriber(listener));
    }

    private Subscriber<ObjectResponse<HomePageResultModel>> createSubscriber(final ResultCallback<ArrayList<TabItemModel>> listener) {
        return new DefaultSubscriber("getReqSubscriber()") {
            @Override
            public void onNext(Object o) {
                handleResponse((ObjectResponse<HomePageResultModel>) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e1) {
                if (listener != null) {
                    // A network error reports null with -1.
                    listener.onResult(null, -1);
                }
            }

            public void handleResponse(ObjectResponse<HomePageResultModel> rsp) {
                // A non-success response, missing data or nonzero dm_error produces no callback at
                // all.
                if (rsp.isSuccess() && rsp.getData() != null) {
                    HomePageResultModel homePageResultModel = rsp.getData();

                    if (homePageResultModel != null && homePageResultModel.dm_error == 0) {
                        if (CollectionUtils.isEmpty(homePageResultModel.lives) && items != null) {
                            // buildItems returns the items object itself, so clearing it also
                            // empties the list handed to the caller on the previous success.
                            items.clear();//清空之前的缓存
                        }
                        ArrayList<TabItemModel> list = buildItems(homePageResultModel);
                        indexItems(list);
                        if (listener != null) {
                            listener.onResult(list, ResponseCodes.toKnownCode(homePageResultModel.dm_error));
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The timestamp is taken when the request starts, not when it succeeds, so a
                // failed request still throttles the next call.
                lastRefreshTime = System.currentTimeMillis();
            }
        };
    }

    private ArrayList<TabItemModel> buildItems(HomePageResultModel model) {
        if (model == null) return new ArrayList<>();
        if (model.expire_time <= 0) {
            // A non-positive expiry falls back to 30 seconds and is written back into the response
            // model.
            model.expire_time = 30;
        }
        expireMillis = model.expire_time * 1000;
        // The list returned to the caller and the stored items are the same object.
        items = new ArrayList<>();
        if (model != null && model.lives != null) {
            for (LiveModel liveModel : model.lives) {
                // Entries without a creator, or with creator id 0, are dropped. Kept entries are
                // marked type 0 and their live status is set to 1.
                if (liveModel.creator != null && liveModel.creator.id != 0) {
                    TabItemModel hallLiveModel = new TabItemModel();
                    hallLiveModel.type = 0;
                    liveModel.status = 1;
                    hallLiveModel.live = liveModel;
                    items.add(hallLiveModel);
                }
            }
        }
        return items;
    }

    /**
     * Both indexes are cleared first, so only the latest list is reflected. Only type-0 entries
     * with a live and a creator are indexed.
     */
    private synchronized void indexItems(List<TabItemModel> myLiveModels) {
        itemsByGroup.clear();
        itemsById.clear();
        if (myLiveModels != null) {
            for (TabItemModel liveModel : myLiveModels) {
                if (liveModel != null && liveModel.type == 0
                        && liveModel.live != null && liveModel.live.creator != null) {
                    itemsById.put(liveModel.live.id, liveModel);
                    ArrayList<TabItemModel> list = itemsByGroup.get(liveModel.live.group);
                    if (list == null) {
                        list = new ArrayList<>();
                        itemsByGroup.put(liveModel.live.group, list);
                    }
                    list.add(liveModel);
                }
            }
        }
    }

    @Override
    public void refreshByPosition(int first, int last, ResultCallback<ArrayList<TabItemModel>> listener) {
        if (first != -1 && last != -1) {
            this.firstVisiblePosition = first;
            this.lastVisiblePosition = last;
        }
        long curTime = System.currentTimeMillis();
        // The method returns early in several cases. First position 0 never triggers a refresh,
        // since only values of 1 or more pass. A partial refresh within the last 30000 ms blocks
        // it, as does an empty cache or either end falling outside items. For example, with 10
        // items, the range 3..12 returns.
        if (firstVisiblePosition < 1 ||
                curTime - lastPartRefreshTime <= 30000 ||
                items == null ||
                firstVisiblePosition >= items.size() ||
                firstVisiblePosition < 0 ||
                lastVisiblePosition >= items.size() ||
                lastVisiblePosition < 0) {
            return;
        }
        TabItemModel firstPositionItem = items.get(firstVisiblePosition);
        TabItemModel lastPositionItem = items.get(lastVisiblePosition);
        if (firstPositionItem == null || lastPositionItem == null) {
            return;
        }
        //首个位置.
        int firstVisibleItemGroupId = -1;
        int lastVisibleItemGroupId = -1;

        if (firstPositionItem != null && firstPositionItem.live != null) {
            firstVisibleItemGroupId = firstPositionItem.live.group;
        }
        if (lastPositionItem != null && lastPositionItem.live != null) {
            lastVisibleItemGroupId = lastPositionItem.live.group;
        }

        ArrayList<TabItemModel> firstVisibleGroupLives = getGroupItems(firstVisibleItemGroupId);
        ArrayList<TabItemModel> lastVisibleGroupLives = getGroupItems(lastVisibleItemGroupId);

        String relateIds;
        //刷新第一个位置
        if (!CollectionUtils.isEmpty(firstVisibleGroupLives)) {
            ArrayList<String> groupLiveIds = new ArrayList<>();
            for (TabItemModel item : firstVisibleGroupLives) {
                if (item != null && item.live != null) {
                    groupLiveIds.add(item.live.id);
                }
            }
            relateIds = joinIds(groupLiveIds);
            requestPartRefresh(relateIds, firstVisibleItemGroupId, listener);
        }

        // A second request is made only when the range spans two groups. If both ends share a
        // group, the first request already covers it.
        if (lastVisibleItemGroupId != firstVisibleItemGroupId) {
            ArrayList<String> groupLiveIds = new ArrayList<>();
            if (!CollectionUtils.isEmpty(lastVisibleGroupLives)) {
                for (TabItemModel item : lastVisibleGroupLives) {
                    if (item != null && item.live != null) {
                        groupLiveIds.add(item.live.id);
                    }
                }
                relateIds = joinIds(groupLiveIds);
                requestPartRefresh(relateIds, lastVisibleItemGroupId, listener);
            }
        }
    }

    private ArrayList<TabItemModel> getGroupItems(int group) {
        return itemsByGroup.get(group);
    }

    private String joinIds(ArrayList<String> groupLiveIds) {
        // The ids are joined with commas and the trailing comma is trimmed, so ["a","b"] gives
        // "a,b" and an empty list gives "".
        String relateIds = "";
        for (String id : groupLiveIds) {
            relateIds += id + ",";
        }
        if (!TextUtils.isEmpty(relateIds) && relateIds.endsWith(",")) {
            relateIds = relateIds.substring(0, relateIds.length() - 1);
        }
        return relateIds;
    }

    private void requestPartRefresh(String ids, int groupId, ResultCallback<ArrayList<TabItemModel>> mListener) {
        Logger.debug("doPartRefreshRequest:ids:" + ids);
        // Each call restarts the 30-second window checked in refreshByPosition. A range spanning
        // two groups stamps the time twice.
        lastPartRefreshTime = System.currentTimeMillis();
    }

    public interface DataChangeListener {
    }
}
