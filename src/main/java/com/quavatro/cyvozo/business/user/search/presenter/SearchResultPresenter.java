/*
 * Builds the search landing list from SearchModel responses: a history block plus up to eight card
 * items. Each response's cards go into the searchResults backlog. appendSearchModel then adds a
 * history block if the list lacks one, and moves cards from the front of the backlog until the
 * list holds eight card items. Cards left in the backlog stay for the next load unless clearData
 * empties it, which bindView and clearing loads do.
 */
package com.quavatro.cyvozo.business.user.search.presenter;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.user.search.entity.SearchModel;
import com.quavatro.cyvozo.business.user.search.model.SearchDataLoader;
import com.quavatro.cyvozo.business.user.search.model.SearchDataSource;
import com.quavatro.cyvozo.business.user.search.ui.lifecycle.SearchView;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchResultPresenter {
    private SearchDataSource model = new SearchDataLoader();
    private SearchView view;
    private List<ListItem> data = null;
    private List<ListItem> searchResults = new ArrayList<>();

    /**
     * Clears the caller's list on bind, since the presenter fills that same list by reference.
     */
    public void bindView(SearchView view, ArrayList<ListItem> data) {
        this.view = view;
        this.data = data;
        clearData();
    }

    /***
     * 加载搜索结果页
     */
    public synchronized void loadSearchResults(final boolean isRefreshSessionId, final boolean isClearOldData) {
        // isRefreshSessionId is passed to the loader along with the callback.
        model.loadSearchModel(new HttpCallback<SearchModel>() {
            @Override
            public void onResult(SearchModel searchModel, int errorCode) {
                // A null model shows the error state and leaves the list untouched.
                if (searchModel == null) {
                    view.showError();
                } else {
                    //如果当前数据为刷新或分区首次加载,需要重置数据
                    if (isClearOldData) {
                        // Clearing also empties the backlog, so this load starts with no leftover
                        // cards.
                        clearData();
                    }
                    appendSearchModel(searchModel);
                    // The view is told the data changed before the state call, even when isSuccess
                    // is false, because the cards and history were already added.
                    view.notifyDataChanged();

                    if (!isRefreshSessionId && isClearOldData) {
                    }

                    if (searchModel.isSuccess()) {
                        // The empty state depends only on this response's cards, not on the list,
                        // which may still get cards from the backlog.
                        if (searchModel.cards == null || searchModel.cards.size() < 1) {
                            view.showEmpty();
                        } else {
                            view.showContent();
                        }
                    } else {
                        view.showError();
                    }
                }
            }

            @Override
            public void onFailure() {
                view.showNetworkError();
            }
        }, isRefreshSessionId);
    }

    /***
     * 根据搜索模块追加数据到需要展示的列表中
     *
     * @param searchModel 搜索模型
     */
    private void appendSearchModel(SearchModel searchModel) {
        if (searchModel != null) {
            //先把候补数据准备好
            if (searchModel.cards != null && searchModel.cards.size() > 0) {
                for (int i = 0; i < searchModel.cards.size(); i++) {
                    HomeRecCard card = searchModel.cards.get(i);
                    // Cards whose cover style is 2 become type 6 items and all others become type
                    // 0; both types count toward the eight below.
                    if (card.cover.style == 2) {
                        searchResults.add(new ListItem(6, card));
                    } else {
                        searchResults.add(new ListItem(0, card));
                    }
                }
            }

            //判断当前页面是否有历史搜索模块数据&直播间数据
            boolean hasHistoryHolder = false;
            int recLiveCount = 0;
            // Scans the shown list, counting type 0 and 6 items and looking for a type 5 history
            // block.
            for (int i = 0; i < data.size(); i++) {
                ListItem holderModel = data.get(i);
                switch (holderModel.getType()) {
                    case 0:
                    case 6:
                        recLiveCount++;
                        break;
                    case 5:
                        hasHistoryHolder = true;
                        break;
                    default:
                        break;
                }
            }

            //如果不存在历史搜索模块,需要将历史搜索加入列表
            if (!hasHistoryHolder) {
                if (searchModel.searchHistoryModels != null && searchModel.searchHistoryModels.size() > 0) {
                    // A history block is added only when none is present, after the items already
                    // in the list.
                    data.add(new ListItem(5, searchModel.searchHistoryModels));
                }
            }

            //如果列表中的直播间数量不足8个进行填充
            if (recLiveCount < 8) {
                // Example: with 3 card items shown and 10 in the backlog, needCount is 5, so five
                // cards move to the list in order and 5 stay behind. With only 2 in the backlog,
                // needCount is cut to 2.
                int needCount = 8 - recLiveCount;
                if (needCount > searchResults.size()) {
                    needCount = searchResults.size();
                }

                for (int i = 0; i < needCount; i++) {
                    if (searchResults.size() > 0) {
                        ListItem model = searchResults.remove(0);
                        data.add(model);
                    }
                }
            }
        }
    }

    /***
     * 清理搜索结果
     */
    public void clearData() {
        // Empties both the caller's list and the backlog.
        data.clear();
        searchResults.clear();
    }
}
