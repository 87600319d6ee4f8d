package com.quavatro.cyvozo.business.main.home.paging;

import java.util.ArrayList;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

import rx.Observable;

/**
 * Declares what a home feed source offers: a first load chosen by an int, downward paging with
 * loadMore and hasMore, past-view and refresh-interval flags, reset, and starting, stopping and
 * checking periodic polling.
 */
public interface HomeFeedSource {
    Observable<ArrayList<RecyclerItemModel>> loadFeed(int from);
    boolean hasPastView(); //第一次加载是否有固定内容过往记忆
    boolean hasRefreshInterval();
    void reset();
    boolean isLooping();

    Observable<ArrayList<RecyclerItemModel>> loadMore();
    boolean hasMore();

    void startLoop();
    void stopLoop();
}
