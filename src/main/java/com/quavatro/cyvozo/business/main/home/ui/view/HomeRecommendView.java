/*
 * Shows one tag's recommended lives in a two-column, pull-to-refresh grid. onLoad reads the tag id
 * from ViewParam.index, shows the page loader and wires the grid and adapter to liveList.
 * markReady, pull-to-refresh and onResume all send the same presenter request for that index.
 * showLives ends the refresh, hides the loader and either shows the empty state or replaces the
 * list contents. onRelease cancels the request before the base release.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.business.main.home.presenter.HomeHeadRecommendPresenter;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeRecommendViewAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.IKLog;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class HomeRecommendView extends CyvoZoBaseView implements com.quavatro.cyvozo.business.main.home.contract.HomeRecommendView {
    private SafeGridLayoutManager layoutManager;
    private HomeHeadRecommendPresenter presenter;
    private RecyclerView recyclerView = null;
    private HomeRecommendViewAdapter adapter = null;
    /**
     * The same list object is handed to the adapter, so showLives changes it in place and then
     * notifies the adapter.
     */
    private ArrayList<LiveModel> liveList = new ArrayList<>();
    private InkePullToRefresh refreshLayout;
    /**
     * Tag id from ViewParam.index; stays 0 when no param is given.
     */
    private int index = 0;

    public HomeRecommendView(Context context) {
        super(context);
    }

    public HomeRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.layout_home_recommend);
        ViewParam param = getViewParam();
        if (param != null) {
            index = param.index;
        }
        initViews();
        initPresenter();

    }

    private void initViews() {
        FrameLayout fl_content = (FrameLayout) findViewById(R.id.fl_content);

        refreshLayout = (InkePullToRefresh) findViewById(R.id.refreshLayout);
        createPageLoader(fl_content);
        // The loader stays visible until the first showLives call.
        this.pageLoader.showLoading();
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            /**
             * 发起刷新请求
             */
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                IKLog.info("InkeRefreshHeaderView", " onRefresh--------- ");
                // Pull-to-refresh reuses markReady, so it sends exactly the request a normal load
                // sends.
                markReady();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two spans per row; getItemSpanSize uses the adapter's view type as the span size, so a
        // type of 2 fills a row and a type of 1 takes half.
        layoutManager = new SafeGridLayoutManager(getContext(), 2);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemSpanSize(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);


        adapter = new HomeRecommendViewAdapter(getContext(), "", "");
        adapter.setItems(liveList);
        recyclerView.setAdapter(adapter);
    }

    private void initPresenter() {
        this.presenter = new HomeHeadRecommendPresenter(this);
    }

    @Override
    public void markReady() {
        super.markReady();
        if (this.presenter != null) {
            // Sends this page's index as the tag to load; the other arguments are passed as they
            // are.
            this.presenter.requestRecommend(100, index, 0);
        }
    }

    @Override
    public void showLives(ArrayList<LiveModel> datas) {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }

        this.pageLoader.hideLoading();
        // With null or empty data, the empty tip is shown and the adapter's items are cleared.
        if (CollectionUtils.isEmpty(datas)) {
            this.pageLoader.showEmpty(R.drawable.empty_no_data, AppContexts.getString(R.string.recommend_empty_tip));
            if (adapter != null) {
                adapter.clearItems();
            }
        } else {
            // Contents are replaced rather than appended, so each refresh shows only the latest
            // result.
            liveList.clear();
            liveList.addAll(datas);
            adapter.notifyDataSetChanged();
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRefreshing(boolean complete) {

    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void setTags(ArrayList<HomeRecommendTagModel> tags) {
    }

    private int getItemSpanSize(int position) {
        // Falls back to a span of 1 if the adapter does not exist yet.
        return adapter == null ? 1 : adapter.getViewType(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshLayout != null) {
            // Any running refresh is ended first; each resume then reloads the list.
            refreshLayout.refreshComplete();
        }
        markReady();
    }

    @Override
    public void onRelease() {
        if (presenter != null) {
            // Pending requests are cancelled before the base class releases the view.
            presenter.cancelRequest();
        }
        super.onRelease();
    }

}
