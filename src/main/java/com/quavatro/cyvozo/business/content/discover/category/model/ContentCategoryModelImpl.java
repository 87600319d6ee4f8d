/*
 * Fetches the category's live list and refreshes live data for visible rows. The built list is
 * kept in items, which is both returned to the presenter and reused later. loadHallItems requests
 * the home page for a keyword and gender, and buildItems rebuilds items from the response.
 * loadLiveRange then reads items by position, requests fresh live data for that range and writes
 * it back into the same HallItemModel objects. The adapter holds those same objects, so a redraw
 * shows the new data.
 */
package com.quavatro.cyvozo.business.content.discover.category.model;

import com.quavatro.cyvozo.business.content.discover.category.ContentCategoryContract;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ContentCategoryModelImpl implements ContentCategoryContract.CategoryModel {

    /**
     * Inclusive item range of the latest loadLiveRange call, read by fetchLives.
     */
    private int firstPos = 0;
    private int lastPos = 0;
    private ArrayList<HallItemModel> items = new ArrayList<>();

    @Override
    public Observable<ArrayList<HallItemModel>> loadHallItems(String keyword) {
        // 0 when no user is logged in, else gender + 1. Example: gender 0 sends 1.
        int sex = 0;
        UserModel userInfo = UserManager.getInstance().getCurrentUser();
        if (UserManager.getInstance().isLoggedIn() && userInfo != null) {
            sex = userInfo.gender + 1;
        }
        Observable<ObjectResponse<HomePageResultModel>> observable = SearchManager.getInstance().getHomePageByGender(keyword, sex);
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ObjectResponse<HomePageResultModel>, ArrayList<HallItemModel>>() {
                    @Override
                    public ArrayList<HallItemModel> call(ObjectResponse<HomePageResultModel> rsp) {
                        // Stays null when the response failed, had no data or had a nonzero
                        // dm_error.
                        ArrayList<HallItemModel> dataList = null;
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            HomePageResultModel homePageResultModel = rsp.getData();
                            if (homePageResultModel != null && homePageResultModel.dm_error == 0) {
                                // buildItems clears only when lives is non-null, so this clear
                                // also drops stale rows when lives is null.
                                if (CollectionUtils.isEmpty(homePageResultModel.lives) && items != null) {
                                    items.clear();
                                }
                                dataList = buildItems(homePageResultModel);
                            }
                        }
                        return dataList;
                    }
                });
    }

    @Override
    public Observable<Boolean> loadLiveRange(int firstPosition, int lastPosition) {
        Observable<Boolean> o1 = null;
        // Returns null for an empty list or a negative position; the presenter treats that as
        // nothing to refresh.
        if (items != null && items.size() != 0 && firstPosition >= 0 && lastPosition >= 0) {
            // Stored because fetchLives reads them when the request is made, to take the rows of
            // this range.
            firstPos = firstPosition;
            lastPos = lastPosition;
            StringBuilder relateIds = new StringBuilder();
            // Joins the live ids of the inclusive range with commas. Example: positions 2 to 4
            // give "id2,id3,id4".
            for (int i = firstPos; i <= lastPos; i++) {
                String id = items.get(i).live.id;
                if (i == lastPos) {
                    relateIds.append(id);
                } else {
                    relateIds.append(id).append(",");
                }
            }
            o1 = fetchLives(relateIds.toString());
        }
        return o1;
    }

    private Observable<Boolean> fetchLives(String ids) {
        // The target rows are copied now, so a rebuild of items before the response arrives does
        // not change which rows receive the results.
        final ArrayList<HallItemModel> targets = new ArrayList<>(items.subList(firstPos, lastPos + 1));
        return LiveRoomStateManager.getInstance()
                .loadHomePage(ids, 1)
                .map(new Func1<ObjectResponse<HomePageResultModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<HomePageResultModel> rsp) {
                        // Emits false on failure, so the presenter skips the redraw.
                        if (rsp.success) {
                            ArrayList<LiveModel> result = rsp.getData().lives;
                            if (result != null) {
                                // Results are taken in the same order as the requested ids. The
                                // i-th requested item gets result i.
                                for (int i = 0; i < targets.size(); i++) {
                                    targets.get(i).live = result.get(i);
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    private ArrayList<HallItemModel> buildItems(HomePageResultModel model) {
        // A missing or nonpositive expiry becomes 30.
        if (model.expire_time <= 0) {
            model.expire_time = 30;
        }
        if (model.lives != null) {
            items.clear();
            int liveIndex = 1;
            for (LiveModel liveModel : model.lives) {
                // Lives without a creator or with creator id 0 are skipped, and positions count
                // only kept rows from 1. Example: of three lives where the second lacks a creator,
                // the others get positions 1 and 2.
                if (liveModel.creator != null && liveModel.creator.id != 0) {
                    HallItemModel hallLiveModel = new HallItemModel();
                    hallLiveModel.type = 0;
                    liveModel.status = 1;
                    hallLiveModel.live = liveModel;
                    hallLiveModel.position = liveIndex;
                    liveIndex++;
                    items.add(hallLiveModel);
                }
            }
        }
        // Returns the shared items field itself, which later loadLiveRange calls read and update.
        return items;
    }

}
