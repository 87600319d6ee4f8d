/*
 * A search-results tab built from a vertical RecyclerView with paging, a LoadingView for empty and
 * loading states, and a SearchKeywordPresenter bound to this view and its row list. It implements
 * the SearchView callbacks (showResults, showLoading, hideLoading, refreshAll) that update the
 * list and the state view. One ArrayList is shared by the presenter, the load-more helper and the
 * adapter. The title decides the query type: a full search when it equals the search-by-user title
 * string, otherwise a suggestion search. A query is sent only when the keyword differs from the
 * last one sent.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadMoreHelper;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreImpl;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.search.presenter.SearchKeywordPresenter;
import com.quavatro.cyvozo.business.user.search.track.SearchTracker;
import com.quavatro.cyvozo.business.user.search.ui.adapter.SearchResultAdapter;
import com.quavatro.cyvozo.business.user.search.ui.lifecycle.PageLifecycle;
import com.quavatro.cyvozo.business.user.search.ui.lifecycle.SearchView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.ReadyListener;
import com.quavatro.cyvozo.mechanism.LoadingView;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.util.ArrayList;

public class SearchUserView extends BaseTabView
        implements LoadMoreImpl, PageLifecycle, SearchView, SearchResultAdapter.OnItemClickListener {

    protected LoadingView stateView;
    private RecyclerView recyclerView;
    private SearchResultAdapter resultAdapter;
    private LoadMoreHelper loadMoreHelper;
    /**
     * This is the single row list handed to the presenter, the load-more helper and, on the first
     * showResults, the adapter. It is created in init and never replaced.
     */
    private ArrayList<ListItem> dataList = null;
    private SearchKeywordPresenter dataRequester = new SearchKeywordPresenter();
    private String keyword = "";
    /**
     * Because this starts empty, an empty keyword triggers no search until some other keyword has
     * been sent.
     */
    private String lastKeyword = "";
    private String from = "用户";
    /**
     * The title also picks the query type: a case-insensitive match with this string means a full
     * user search, and anything else means a suggestion search.
     */
    private String title = AppContexts.getString4(R.string.search_by_user_title);

    public SearchUserView(Context context) {
        super(context);
    }

    public SearchUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.fragment_search_layout);
        // Without extras the defaults above stay, including the empty keyword, so no search runs
        // until updateSearch supplies a keyword.
        Bundle bundle = getViewParam().extras;
        if (bundle != null) {
            from = bundle.getString("from");
            keyword = bundle.getString("keyword");
            title = bundle.getString("room");

        }

        // stateView must exist before showLoading, onRetry, hideLoading, refreshAll or onRefresh
        // run, because they use it without a null check.
        createStateView((ViewGroup) findViewById(R.id.container));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        //设置为垂直布局，这也是默认的
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);

        resultAdapter = new SearchResultAdapter(getContext(), from);
        resultAdapter.setOnItemClickListener(this);
        dataList = new ArrayList<>();

        // The presenter is bound only after dataList exists, so it gets the same list instance
        // that the adapter and load-more helper use.
        dataRequester.bind(this, dataList, from);

        loadMoreHelper = LoadMoreHelper.create(AppContexts.getApplication(), recyclerView, this, dataList,
                resultAdapter);
        loadMoreHelper.setEnabled(true);


    }

    /**
     * For example, with lastKeyword "" and keyword "cat", a query runs and lastKeyword becomes
     * "cat". A second call with "cat" then does nothing.
     */
    public void searchIfKeywordChanged() {
        if (!keyword.equals(lastKeyword)) {
            if (title.equalsIgnoreCase(AppContexts.getString4(R.string.search_by_user_title))) {
                dataRequester.search(keyword);
            } else {
                dataRequester.searchSuggest(keyword);
            }
            lastKeyword = keyword;
        }
    }

    /**
     * The new from is only stored in this field; the adapter and presenter keep the value they
     * were given in init.
     */
    public void updateSearch(String from, String keyword) {
        this.from = from;
        this.keyword = keyword;
        searchIfKeywordChanged();
    }

    protected LoadingView createStateView(ViewGroup root) {
        stateView = new LoadingView(root.getContext(), root, new ReadyListener() {
            @Override
            public void onReady() {
            }
        });
        return stateView;
    }

    @Override
    public void onLoadMore(int currentPage, int pageSize) {
        // This uses the same title test as searchIfKeywordChanged, so later pages keep the query
        // type of the first page.
        if (title.equalsIgnoreCase(AppContexts.getString4(R.string.search_by_user_title))) {
            dataRequester.loadMoreResults(keyword);
        } else {
            dataRequester.loadMoreSuggest(keyword);
        }

    }

    @Override
    public void onUserSelected(UserModel item) {
    }

    @Override
    public void showResults() {
        // The adapter is attached on the first call only; later calls just refresh it, since it
        // already holds the shared list. Each call also reports the shown rows to SearchTracker
        // and attaches the load-more helper.
        if (recyclerView.getAdapter() == null) {
            resultAdapter.setData(dataList);
            recyclerView.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
        SearchTracker.sendSearchResultShow(dataList);
        loadMoreHelper.attach();
    }

    @Override
    public void refreshAll() {
        showResults();
        stateView.showEmptyState();
    }

    @Override
    public void showLoading() {
        // This shows the no-results image and text in the state view and clears the adapter's
        // items. resultAdapter is null only before init.
        stateView.showEmpty(R.drawable.empty_no_data_search, AppContexts.getString4(R.string.search_result_no_data));
        if (resultAdapter != null) {
            resultAdapter.clearItems();
        }
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
    }

    @Override
    public void hideLoading() {
        stateView.hideLoading();
    }

    @Override
    public void setUserVisible(boolean finished) {
        // Reports the outcome of a page load to the load-more helper: true means the page loaded
        // and false means it failed. Calling this before init throws.
        if (loadMoreHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }
        if (finished) {
            loadMoreHelper.onLoadSuccess();
        } else {
            loadMoreHelper.onLoadFailed();
        }
    }

    @Override
    public void onRefresh() {
        stateView.hideLoading();
    }
}
