/*
 * Loads the recent roaming areas for the area picker and turns them into list rows for a
 * ChoiceAreaView. fetch passes the request to a RoamRemoteImpl along with fetchCallback. On
 * success the callback may restore the saved location code in RoamStateHolder, moves the entry
 * matching that code to the front of the hot list, and gives the view one hot row and at most one
 * all row. On failure the view gets the error code and message.
 */
package com.quavatro.cyvozo.business.main.roam.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.model.manager.RoamStateHolder;
import com.quavatro.cyvozo.business.main.roam.entity.RecentBean;
import com.quavatro.cyvozo.business.main.roam.repository.RecentRemoteSource;
import com.quavatro.cyvozo.business.main.roam.view.ChoiceAreaView;
import com.quavatro.cyvozo.business.main.roam.view.RoamRemoteImpl;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

public class RecentChoicePresenter {
    private RecentRemoteSource remoteSource = new RoamRemoteImpl();
    private ChoiceAreaView view;

    public RecentChoicePresenter(ChoiceAreaView view) {
        this.view = view;
    }

    /**
     * Only starts the request; the result arrives later through fetchCallback, not as a return
     * value.
     */
    public void fetch(String uid, String channel_id, String longitude, String latitude, String location) {
        remoteSource.fetchRecent(fetchCallback, uid, channel_id, longitude, latitude, location);
    }

    /**
     * Field initializers run before the constructor body, so this callback exists before fetch can
     * be called, even though it is declared below it.
     */
    private HttpCallback fetchCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse o) {
            // Success responses are cast to ObjectResponse, so another response type would throw
            // ClassCastException here.
            ObjectResponse response = (ObjectResponse) o;
            onRecentLoaded(response);
        }

        public void onRecentLoaded(ObjectResponse<RecentBean> rsp) {
            // With no response or no data the view is not called at all, so it gets neither rows
            // nor an error.
            if (rsp == null || rsp.getData() == null) {
                return;
            }

            String tabkeyName = LocalCacheFactory.stringEntry("roam_recent_select_city_key", (String) null).get();

            Boolean isEnoughNine = LocalCacheFactory.booleanEntry("roam_recent_city_nine", false).get();

            // The cached city is restored only while RoamStateHolder reports a first launch. When
            // the nine flag is true, the saved key becomes the location code; otherwise the code
            // is cleared. This runs before the row builders because they read that code.
            if(RoamStateHolder.isFirstLaunch()){
                RoamStateHolder.getInstance().setFirstLaunch(false);
                if(isEnoughNine){
                    RoamStateHolder.getInstance().setLocationCode(tabkeyName);
                }else{
                    RoamStateHolder.getInstance().setLocationCode(null);
                }
            }

            RecentBean recentBean = rsp.getData();
            // Hot rows are built first because promoteSelectedTab can remove an entry from the
            // list getAll returned, and buildAllModels reads that list next.
            List<RecyclerItemModel> hotBeans = buildHotModels(recentBean);
            List<RecyclerItemModel> allBeans = buildAllModels(recentBean);

            if (RecentChoicePresenter.this.view != null) {
                RecentChoicePresenter.this.view.setAdapterDataList(hotBeans, allBeans);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (RecentChoicePresenter.this.view != null) {
                RecentChoicePresenter.this.view.showError(code, msg);
            }
        }
    };

    /**
     * Moves the entry for the current location code to index 0 of the hot list. The code must
     * split on '_' into exactly two parts: 'abc_Town' gives key 'abc' and name 'Town', while
     * 'a_b_c' is ignored. If the key is in the hot list, that entry moves to the front. Otherwise
     * an all entry with the key is removed and replaced by a new HotBean at the front, built from
     * the key and name.
     */
    private void promoteSelectedTab(RecentBean recentBean, List<RecentBean.HotBean> recentBeans) {
        String tabkeyName = RoamStateHolder.getInstance().getLocationCode();
        if (!TextUtils.isEmpty(tabkeyName)) {
            String[] tempArray = tabkeyName.split("_");
            if (tempArray.length == 2) {
                String tabKey = tempArray[0];
                String tabName = tempArray[1];

                RecentBean.HotBean hotBean = null;
                int index = 0;
                // When several entries share the key, the loop keeps the last one, and index
                // points at it.
                for (int i = 0; i < recentBeans.size(); i++) {
                    RecentBean.HotBean tempHotBean = recentBeans.get(i);
                    if (tempHotBean != null && tabKey.equals(tempHotBean.getTab_key())) {
                        index = i;
                        hotBean = tempHotBean;
                    }
                }

                if(hotBean == null){
                    //  前面没找到就要从'all'中找
                    List<RecentBean.AllBean> recentAlls = recentBean.getAll();
                    for (int j = 0; j < recentAlls.size(); j++) {
                        RecentBean.AllBean tempAllBean = recentAlls.get(j);

                        if (tempAllBean != null && tabKey.equals(tempAllBean.getTab_key())) {
                            // index is reused here as a position in the all list, because the hot
                            // search found nothing.
                            index = j;
                            hotBean = new RecentBean.HotBean();
                            hotBean.setName(tabName);
                            hotBean.setTab_key(tabKey);
                        }
                    }
                    
                    if(hotBean != null){
                        // 从all中删除
                        recentAlls.remove(index);

                        // 将hot模型添加到前面
                        recentBeans.add(0, hotBean);
                    }
                }else{
                    // 从hot中去掉
                    recentBeans.remove(index);

                    // 将hot模型添加到前面
                    recentBeans.add(0, hotBean);
                }
                
            }
        }
    }

    /**
     * Wraps the hot list, after promotion, in a single row of view type 1; a null bean yields an
     * empty list.
     */
    private List<RecyclerItemModel> buildHotModels(RecentBean recentBean) {
        List<RecyclerItemModel> inKeHolderModels = new ArrayList<>();
        if (recentBean != null) {
            List<RecentBean.HotBean> recentBeans = recentBean.getHot();

            promoteSelectedTab(recentBean, recentBeans);

            // view type 1: hot areas
            inKeHolderModels.add(new RecyclerItemModel(1, recentBeans));
        }
        return inKeHolderModels;
    }

    /**
     * Returns one row of view type 2 holding the all list, or no rows when the bean is null or the
     * all list is empty.
     */
    private List<RecyclerItemModel> buildAllModels(RecentBean recentBean) {
        List<RecyclerItemModel> inKeHolderModels = new ArrayList<>();
        if (recentBean != null) {
            List<RecentBean.AllBean> recentBeans = recentBean.getAll();
            if(CollectionUtils.isEmpty(recentBeans)){
                return inKeHolderModels;
            }

            String tabKey = RoamStateHolder.getInstance().getLocationCode();
            if (!TextUtils.isEmpty(tabKey)) {
                for (int i = 0; i < recentBeans.size(); i++) {
                    RecentBean.AllBean tempAllBean = recentBeans.get(i);

                    if (tempAllBean != null && tabKey.equals(tempAllBean.getTab_key())) {
                    }
                }
            }

            // view type 2: all areas
            inKeHolderModels.add(new RecyclerItemModel(2, recentBeans));
        }
        return inKeHolderModels;
    }
}
