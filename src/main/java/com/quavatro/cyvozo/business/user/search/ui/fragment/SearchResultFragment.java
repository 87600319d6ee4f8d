/*
 * Shows the results for one keyword as a vertical list that pages in more results as the user
 * scrolls. onCreate reads "from" and "keyword" from the arguments and binds the presenter to a
 * card list. onViewCreated starts the search. LoadMoreHelper calls onLoadMore for each further
 * page. The presenter's showResults callback attaches or notifies the adapter, logs the shown
 * cards and attaches the helper. setUserVisible passes success or failure on to the helper.
 */
package com.quavatro.cyvozo.business.user.search.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadMoreHelper;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreImpl;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.search.presenter.SearchKeywordPresenter;
import com.quavatro.cyvozo.business.user.search.track.SearchTracker;
import com.quavatro.cyvozo.business.user.search.ui.lifecycle.PageLifecycle;
import com.quavatro.cyvozo.business.user.search.ui.lifecycle.SearchView;
import com.quavatro.cyvozo.business.user.search.ui.adapter.SearchResultAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.base.ReadyListener;
import com.quavatro.cyvozo.mechanism.LoadingView;

import java.util.ArrayList;

/**
 * 搜索结果列表的Fragment
 */
public class SearchResultFragment extends CyvoZoBaseFragment implements LoadMoreImpl, PageLifecycle, SearchView, SearchResultAdapter.OnItemClickListener {

    private static final String TAG = SearchResultFragment.class.getSimpleName();

    protected LoadingView stateView;

    private String from;
    private String keyword;
    /**
     * Stays null unless onCreate found arguments; only then is the presenter bound to it.
     */
    private ArrayList<ListItem> cards = null;
    private SearchKeywordPresenter dataLoader = new SearchKeywordPresenter();

    private View rootView;
    private RecyclerView recyclerView;
    private LoadMoreHelper loadMoreHelper;
    private SearchResultAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the presenter is never bound and the keyword stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("from");
            this.cards = new ArrayList<>();
            this.dataLoader.bind(this, this.cards, from);
            keyword = bundle.getString("keyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_layout, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.container);
        initStateView(container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(layoutManager);

        adapter = new SearchResultAdapter(getActivity(), from);
        adapter.setOnItemClickListener(this);
        // The helper gets the same list and adapter that showResults uses, so it sees each page
        // the presenter appends.
        this.loadMoreHelper = LoadMoreHelper.create(AppContexts.getApplication(), this.recyclerView, this, this.cards, this.adapter);
        this.loadMoreHelper.setEnabled(true);
    }

    protected void initStateView(ViewGroup container) {
        // onReady is empty, so the loading view itself triggers no reload here.
        this.stateView = new LoadingView(container.getContext(), container, new ReadyListener() {
            @Override
            public void onReady() {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search starts only once the view exists, because the presenter's callbacks touch
        // recyclerView and stateView.
        dataLoader.search(keyword);
    }

    @Override
    public void onLoadMore(int currentPage, int position) {
        // The page number and position from the helper are not passed on; the presenter is given
        // only the keyword.
        dataLoader.loadMoreResults(keyword);
    }

    @Override
    public void setUserVisible(boolean visible) {
        if (loadMoreHelper != null) {
            if (visible) {
                loadMoreHelper.onLoadSuccess();
            } else {
                loadMoreHelper.onLoadFailed();
            }
        } else {
            throw new NullPointerException("LoadMore 未初始化");
        }
    }

    @Override
    public void onRefresh() {
        stateView.hideLoading();
    }

    @Override
    public void showResults() {
        if (recyclerView.getAdapter() == null) {
            adapter.setData(cards);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The tracker receives the whole list on every call, not only the page just added.
        SearchTracker.sendSearchResultShow(cards);
        loadMoreHelper.attach();
    }

    @Override
    public void refreshAll() {
        showResults();
        stateView.showEmptyState();
    }

    @Override
    public void showLoading() {
        // This callback puts up the no-data picture and the "no search result" text.
        stateView.showEmpty(R.drawable.empty_no_data_search, AppContexts.getString(R.string.search_result_no_data));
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
    public void onUserSelected(UserModel user) {
    }
}
