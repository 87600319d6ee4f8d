package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.contract.HomeRecommendDataSource;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

import rx.b.g;
import rx.c_2;

/**
 * 首页推荐列表
 */
public class HomeContentModel implements HomeRecommendDataSource {

    /**
     * Holds the data of the last response that had data. A later response without data leaves it
     * unchanged; release() drops it.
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
    public c_2<ArrayList<ListItem>> loadRecommend(int refreshType) {
        return requestContent(refreshType).b(rx.e.a_2.b()).a(rx.a.b.a_2.a());
    }

    private c_2<ArrayList<ListItem>> requestContent(final int refreshType) {
        return HomeContentNetManager.fetchRecent()
                .a(rx.e.a_2.b())
                .e(new g() {
                    @Override
                    public ArrayList<ListItem> call(Object obj) {
                        return parseResponse((BeanResponse<HomeContentResultModel>) obj);
                    }
                });
    }

    /**
     * Turns a response into list items. A null response or null data gives an empty list and keeps
     * the previous result.
     */
    private ArrayList<ListItem> parseResponse(BeanResponse<HomeContentResultModel> rsp) {
        ArrayList<ListItem> mData = new ArrayList<>();
        if (rsp == null || rsp.getData() == null) return mData;

        clearResult();
        result = rsp.getData();
        // Only past_view entries become items. A null or empty past_view gives an empty list.
        if (!CollectionUtils.isEmpty(result.past_view)) {
            mData.addAll(convertLives(result.past_view));
        }

        return mData;

    }

    private ArrayList<ListItem> convertLives(ArrayList<LiveModel> lives) {
        ArrayList<ListItem> models = new ArrayList<>();
        if (CollectionUtils.isEmpty(lives)) return models;

        for (LiveModel feedmodel : lives) {

            // HomeContentAdapter maps view type 4 to HomeRecentItemHolder.
            ListItem model = new ListItem(4, feedmodel);
            models.add(model);
        }
        return models;
    }
}
