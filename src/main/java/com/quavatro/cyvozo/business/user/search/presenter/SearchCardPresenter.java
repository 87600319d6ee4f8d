/*
 * Loads search page data from the repository and turns each returned card into a list item,
 * keeping the items in a separate queue. It then fills the bound display list with at most one
 * history row and enough cards to reach eight card rows. bindView must run before refresh or
 * pollCard, because it sets the view and the shared list that the async callback changes. pollCard
 * hands out queued cards whose live id is not already shown. When four or fewer cards remain in
 * the queue, it starts a refresh that neither clears old data nor renews the session, which
 * refills the queue.
 */
package com.quavatro.cyvozo.business.user.search.presenter;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.user.search.entity.SearchModel;
import com.quavatro.cyvozo.business.user.search.model.SearchRepository;
import com.quavatro.cyvozo.business.user.search.model.SearchModelImpl;
import com.quavatro.cyvozo.business.user.search.ui.listener.SearchTabListener;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchCardPresenter {

    private SearchRepository model = new SearchModelImpl();
    private SearchTabListener view;
    /**
     * The list the view renders, shared by reference with the caller of bindView, so changes made
     * here appear after notifyDataChanged.
     */
    private List<RecyclerItemModel> holderModels = null;

    /**
     * Cards received but not yet placed in the display list; the top-up step and pollCard both
     * take from the front.
     */
    private List<RecyclerItemModel> cardQueue = new ArrayList<>();

    public void bindView(SearchTabListener view, ArrayList<RecyclerItemModel> data) {
        this.view = view;
        holderModels = data;
        // Empties both the caller's list and the queue, so binding drops any earlier content.
        clearData();
    }

    /**
     * @param isRefreshSessionId 是否刷新推荐接口的sessionId
     * @param isClearOldData     是否清空当前界面上的老数据
     */
    public synchronized void refresh(final boolean isRefreshSessionId, final boolean isClearOldData) {
        model.loadSearch(new HttpCallback<SearchModel>() {
            @Override
            public void onResult(SearchModel searchModel, int errorCode) {
                // A null result shows the error state and leaves the list and queue as they were.
                if (null == searchModel) {
                    view.showError();
                } else {
                    // Without clearing, new cards are queued behind cards left over from earlier
                    // loads.
                    if (isClearOldData) {
                        clearData();
                    }
                    appendSearchResults(searchModel);

                    view.notifyDataChanged();
                    if(!isRefreshSessionId && isClearOldData){
                    }

                    // An empty card list shows the no-data state even if a history row was just
                    // added.
                    if (searchModel.isSuccess()) {
                        if (null == searchModel.cards || searchModel.cards.size() < 1) {
                            view.showNoData();
                        } else {
                            view.showData();
                        }
                    } else {
                        view.showError();
                    }
                }
            }

            @Override
            public void onFailure() {
                view.onNetworkError();
            }
        }, isRefreshSessionId);
    }

    /**
     * Example: the list holds 3 card rows and no history, and the response brings 10 cards and
     * some history; all 10 are queued, the history row is appended, needCount is 5, so 5 cards
     * move to the list and 5 stay queued.
     */
    private void appendSearchResults(SearchModel searchModel) {
        if (null != searchModel) {
            //把卡片单独装在一个缓存列表里面 (6: 竖版卡片, 0: 其他卡片)
            if (null != searchModel.cards && searchModel.cards.size() > 0) {
                for (int i = 0; i < searchModel.cards.size(); i++) {
                    HomeRecCard card = searchModel.cards.get(i);
                    if (card.cover.style == 2) {
                        cardQueue.add(new RecyclerItemModel(6, card));
                    } else {
                        cardQueue.add(new RecyclerItemModel(0, card));
                    }
                }
            }

            boolean hasHistoryHolder = false;

            // Counts card rows (types 0 and 6) already shown; type 5 marks an existing history
            // row.
            int recLiveCount = 0;     //卡片条目数
            for (int i = 0; i < holderModels.size(); i++) {
                RecyclerItemModel holderModel = holderModels.get(i);
                switch (holderModel.getType()) {
                    case 0:
                    case 6:
                        ++recLiveCount;
                        break;
                    case 5:
                        hasHistoryHolder = true;
                        break;
                }
            }

            //把搜索历史加在后边的卡片数据前边
            if (!hasHistoryHolder && null != searchModel.searchHistoryModels && searchModel.searchHistoryModels.size() > 0) {
                holderModels.add(new RecyclerItemModel(5, searchModel.searchHistoryModels));
            }

            //不足8条时从缓存中补充卡片数据
            if (recLiveCount < 8) {
                int needCount = 8 - recLiveCount;
                // Clamps the top-up to what the queue holds, so a short queue adds fewer than
                // eight.
                if (needCount > cardQueue.size()) {
                    needCount = cardQueue.size();
                }

                for (int i = 0; i < needCount; i++) {
                    if (cardQueue.size() > 0) {
                        RecyclerItemModel model = cardQueue.remove(0);
                        holderModels.add(model);
                    }
                }
            }
        }
    }

    public HomeRecCard pollCard() {
        HomeRecCard replaceData = null;
        if (null == cardQueue) {
            return null;
        }

        if (cardQueue.size() > 0) {
            // Null entries are skipped but left in the queue; duplicates are dropped; the first
            // non-duplicate is removed and returned, so the result is null when no usable card
            // remains.
            Iterator<RecyclerItemModel> iterator = cardQueue.iterator();
            while (iterator.hasNext()) {
                RecyclerItemModel curItem = iterator.next();
                if (curItem != null) {
                    // The cast holds because appendSearchResults only queues HomeRecCard data.
                    HomeRecCard card = (HomeRecCard) curItem.getData();
                    //判重
                    boolean hasExist = isDuplicateCard(card);
                    if (hasExist) {
                        iterator.remove();
                    } else {                      //这里要考虑是否要去除所有的重复数据、还是只去除第一个重复数据
                        replaceData = card;
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        if (cardQueue.size() <= 4) {
            // The refresh is asynchronous, so the card returned here never comes from it.
            refresh(false, false);   //分页拉取数据
        }

        return replaceData;
    }

    private boolean isDuplicateCard(HomeRecCard card) {
        boolean z = false;
        // A null card, or an empty or null list, counts as not a duplicate.
        if (null == card || null == holderModels || holderModels.size() == 0) {
            return z;
        }

        for (int i = 0; i < holderModels.size(); i++) {
            RecyclerItemModel item = holderModels.get(i);
            // Only card rows are compared, by live_info id; history and other rows are ignored.
            if (item.getType() == 0 || item.getType() == 6) {
                HomeRecCard cardInfo = (HomeRecCard) item.getData();
                if (card.data.live_info.id.equals(cardInfo.data.live_info.id)) {
                    z = true;
                    break;
                }
            }
        }
        return z;
    }

    public void clearData() {
        holderModels.clear();
        cardQueue.clear();
    }
}
