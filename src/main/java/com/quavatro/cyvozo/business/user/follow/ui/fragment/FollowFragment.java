/*
 * Shows follow-search results as a vertical list with a loading and empty overlay, and acts as the
 * view for a SearchPresenter. The constructor that takes a presenter gives it the same dataList
 * the adapter later shows. The presenter fills that list and then calls showResults, showEmpty,
 * showError or the loading methods. onLoadMore asks it for the next page, and it reports back
 * through setLoadMoreResult.
 */
package com.quavatro.cyvozo.business.user.follow.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadMoreHelper;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreImpl;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.follow.presenter.SearchPresenter;
import com.quavatro.cyvozo.business.user.follow.ui.view.FollowListView;
import com.quavatro.cyvozo.business.user.follow.ui.adapter.FollowAdapter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.base.ReadyListener;
import com.quavatro.cyvozo.mechanism.LoadingView;

import java.util.ArrayList;

/**
 * 关注(我的、他人)
 */
public class FollowFragment extends CyvoZoBaseFragment implements LoadMoreImpl, FollowListView {
    private static final String TAG = FollowFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private SearchPresenter presenter;
    private FollowAdapter adapter;
    private LoadingView emptyView;
    private LoadMoreHelper loadMoreHelper;
    /**
     * This one list is shared by the presenter, the adapter and the load-more helper. It stays
     * null when the no-argument constructor is used.
     */
    private ArrayList<ListItem> dataList = null;
    private int type;
    private boolean saveSearchHistory;

    public FollowFragment() {

    }

    public FollowFragment(SearchPresenter mSFPresenter) {
        this();
        if (mSFPresenter != null) {
            presenter = mSFPresenter;
            // The list is created here so that the presenter and, later, the adapter both refer to
            // the same list object.
            dataList = new ArrayList<ListItem>();
            presenter.init(this, dataList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_layout, container, false);
        Bundle b = getArguments();
        if (b != null) {
            // Arguments are read before initView because the adapter is built with type and
            // saveSearchHistory.
            type = b.getInt("type");
            saveSearchHistory = b.getBoolean("save_search_history");
        }
        initView();
        return rootView;
    }

    private void initView() {
        // The overlay is attached to the container view, and its ready listener does nothing.
        this.initEmptyView((ViewGroup) rootView.findViewById(R.id.container));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FollowAdapter(getActivity(), type, saveSearchHistory);
        // The helper watches the same list and adapter, and it calls onLoadMore on this fragment
        // when the list needs more rows.
        loadMoreHelper = LoadMoreHelper.create(AppContexts.getApplication(), recyclerView, this, dataList, adapter);
        loadMoreHelper.setEnabled(true);
    }

    private void initEmptyView(ViewGroup root) {
        this.emptyView = new LoadingView(root.getContext(), root, new ReadyListener() {
            @Override
            public void onReady() {
            }
        });
    }

    @Override
    public void showResults() {
        // The first results attach the adapter and give it dataList. Later results only refresh
        // it, because the presenter changes the shared list in place. The helper is attached again
        // after each result.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
            adapter.setData(dataList);
        } else {
            adapter.notifyDataSetChanged();
        }
        loadMoreHelper.attach();
    }



    @Override
    public void showEmpty() {
        emptyView.showEmptyState();
    }

    @Override
    public void showError() {
        // An error shows the no-result picture and text, the same as a search with no matches.
        emptyView.showEmpty(R.drawable.empty_no_data, AppContexts.getString4(R.string.userhome_search_user_noresult));
    }

    @Override
    public void showLoading() {
        emptyView.showLoading();

    }

    @Override
    public void hideLoading() {
        emptyView.hideLoading();
    }

    @Override
    public void onLoadMore(int currentPage, int loadMorePosition) {
        presenter.loadMore();
    }

    @Override
    public void setLoadMoreResult(boolean isOk) {
        // If this is called before onCreateView has built the helper, it throws instead of
        // dropping the result.
        if (loadMoreHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }

        // The outcome is passed to the helper so it can finish the load-more that is in progress.
        if (isOk) {
            loadMoreHelper.onLoadSuccess();
        } else {
            loadMoreHelper.onLoadFailed();
        }
    }
}
