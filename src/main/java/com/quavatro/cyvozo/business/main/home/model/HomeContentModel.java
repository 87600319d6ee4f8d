/*
 * Loads the home recommendation list by fetching recent content through HomeContentNetManager,
 * turning the response into list rows and keeping the last payload in the result field.
 * loadRecommend is the entry point: it subscribes on the io scheduler, the map step runs
 * parseResponse on io, and subscribers get the rows on the Android main thread. release drops the
 * cached payload.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.contract.HomeRecommendDataSource;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 首页推荐列表
 */
public class HomeContentModel implements HomeRecommendDataSource {

    /**
     * Last non-null payload from the server; each successful parse replaces it, and release sets
     * it to null.
     */
    private HomeContentResultModel result;

    @Override
    public void release() {
        clearResult();
    }

    private void clearResult() {
        result = null;

    }

    @Override
    public Observable<ArrayList<ListItem>> loadRecommend(int refreshType) {
        return requestContent(refreshType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<ArrayList<ListItem>> requestContent(final int refreshType) {
        return HomeContentNetManager.fetchRecent()
                .observeOn(Schedulers.io())
                .map(new Func1<BeanResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
                    @Override
                    public ArrayList<ListItem> call(BeanResponse<HomeContentResultModel> rsp) {
                        return parseResponse(rsp);
                    }
                });
    }

    private ArrayList<ListItem> parseResponse(BeanResponse<HomeContentResultModel> rsp) {
        ArrayList<ListItem> mData = new ArrayList<>();
        // A missing response or payload gives an empty list and keeps the previous result.
        if (rsp == null || rsp.getData() == null) return mData;

        clearResult();
        result = rsp.getData();
        // Only past_view entries become rows, so a null or empty past_view gives an empty list
        // even though result is updated.
        if (!CollectionUtils.isEmpty(result.past_view)) {
            mData.addAll(convertLives(result.past_view));
        }

        return mData;

    }

    private ArrayList<ListItem> convertLives(ArrayList<LiveModel> lives) {
        ArrayList<ListItem> models = new ArrayList<>();
        if (CollectionUtils.isEmpty(lives)) return models;

        for (LiveModel feedmodel : lives) {

            // View type 4 is the type HomeContentAdapter maps to HomeRecentItemHolder.
            ListItem model = new ListItem(4, feedmodel);
            models.add(model);
        }
        return models;
    }
}
