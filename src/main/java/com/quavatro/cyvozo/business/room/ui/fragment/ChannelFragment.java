/*
 * Shows one category of rooms as a two-column grid with pull-to-refresh and an empty view, while a
 * presenter loads and refreshes the items. The presenter must be set with setPresenter before the
 * view is created, since onViewCreated and every later callback use it without a null check.
 * showItems drops items whose live type is "game" on the main thread, then about 100 ms later
 * passes the visible range to the presenter. Scroll state gates refreshing: a drag stops the
 * presenter's timers, going idle restarts one, and refreshVisibleItems only redraws while idle.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.content.discover.category.ContentCategoryContract;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.ui.adapter.ChannelAdapter;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 划分频道的列表Fragment
 */
public class ChannelFragment extends CyvoZoBaseFragment implements ContentCategoryContract.CategoryView {
    private static final String TAG = ChannelFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private View emptyView;
    private InkePullToRefresh refreshLayout;

    private ChannelAdapter adapter;
    private ContentCategoryContract.CategoryPresenter presenter;
    private ArrayList<LiveModel> liveModels = new ArrayList<>();
    /**
     * Last visible adapter position and, below, the system time in milliseconds, both captured
     * when a drag starts from rest.
     */
    private int lastVisiblePosition;
    private long lastScrollTime;
    //KEY值
    private String categoryKey;
    //关键字
    private String keyword;
    private String url;

    /**
     * Latest scroll state reported by the list; it starts idle, and refreshVisibleItems redraws
     * only while it is idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * True only after the list last went idle, so a drag that interrupts a fling neither stops the
     * timers again nor overwrites the recorded position and time.
     */
    private boolean canRecordScroll = true;

    private LiveModel liveModel;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    /**
     * Creates the fragment without arguments; a Bundle must be attached with setArguments before
     * its view is created, because onViewCreated reads it without a null check.
     */
    public static ChannelFragment newInstance() {
        ChannelFragment categoryFragment = new ChannelFragment();
        return categoryFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_fragment_category_list, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // The five keys up to category_pos default to an empty string when missing; the resource
        // and tab values below, and the gradient list, stay null instead.
        keyword = bundle.getString("keyword", "");
        categoryKey = bundle.getString("category_key", "");
        String discoveryKey = bundle.getString("discovery_key", "");
        String titleName = bundle.getString("title_name", "");
        String categoryPos = bundle.getString("category_pos", "");
        String channel_bg = bundle.getString("resource_bg");
        String channelBgColor = bundle.getString("resource_bg_color");
        ArrayList<String> gradientColor = bundle.getStringArrayList("channel_res_gradient_color");
        String channel_name = bundle.getString("resource_text");
        String channel_icon = bundle.getString("resource_icon");
        String channel_tab_key = bundle.getString("tab_key");


        //设置关键字
        presenter.setKeyword(categoryKey);

        //初始化UI
        emptyView = view.findViewById(R.id.content_category_list_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.content_category_list);
        // The list's own size does not depend on its items, so adapter changes need not re-measure
        // the RecyclerView.
        recyclerView.setHasFixedSize(true);
        adapter = new ChannelAdapter(getContext(), discoveryKey, categoryKey, categoryPos, channel_bg, channelBgColor, gradientColor, channel_icon, channel_name, channel_tab_key, "");
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridItemDecoration());
        // Two columns per row; the lookup below gives each position a span of 1 or 2.
        SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = 1;
                if (adapter != null) {
                    type = adapter.getItemViewType(position);
                } else {
                    return layoutManager.getSpanCount();
                }
                //类型为1的item占一格，其余占满整行
                if (type == 1) {
                    return 1;
                } else {
                    // Example: view types 1, 1, 0 lay out as one row of two cells followed by a
                    // full-width row.
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (InkePullToRefresh) view.findViewById(R.id.content_category_list_refresh);

        //添加下拉刷新UI
        refreshLayout.setPtrHandler(new RefreshPositionChecker(getContext(), refreshLayout) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refresh();
            }

        });

        /*添加滚动监听*/
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Only a drag that starts from rest stops the presenter's timers and
                        // records the last visible position and time.
                        if (canRecordScroll) {
                            presenter.stopTimers();
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                            lastScrollTime = System.currentTimeMillis();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Every return to idle calls startPartTimer2, whether or not the drag
                        // before it was recorded.
                        presenter.startPartTimer2();
                        break;
                }
                // Updated after the switch, so the DRAGGING case above still sees whether the
                // previous state was idle.
                canRecordScroll = (newState == RecyclerView.SCROLL_STATE_IDLE);
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //初始化数据
        presenter.loadItems();

        //更新item时复用原ViewHolder
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            // Returning true for every holder lets a change notification rebind the existing
            // holder in place rather than creating a second one for a cross-fade.
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        recyclerView.setItemAnimator(animator);
    }


    /**
     * 格子分隔符
     */
    private class GridItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gaps scale with screen width: the outer edge gets 4.3% of it, the middle gap is 2.6%
         * split evenly between two cells, and the top gap adds the dimens_dip_2 offset. Example:
         * on a 1080 px wide screen space is 46 and spaceGittle is 28, so a left cell gets left 46,
         * right 14, and a right cell left 14, right 46.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int itemPos = lp.getViewLayoutPosition();
            int space = (int) (ResourceUtils.getInstance().getScreenWidth() * 0.043);
            int spaceGittle = (int) (ResourceUtils.getInstance().getScreenWidth() * 0.026);
            int compatHealth = getContext().getResources().getDimensionPixelOffset(R.dimen.dimens_dip_2);
            int topSpace = space + compatHealth;
            // Even layout positions are treated as the left column and odd ones as the right; no
            // bottom gap is set.
            if (itemPos % 2 == 0) {
                outRect.set(space, topSpace, spaceGittle / 2, 0);
            } else {
                outRect.set(spaceGittle / 2, topSpace, space, 0);
            }
        }
    }

    public void setPresenter(ContentCategoryContract.CategoryPresenter presenter) {
        this.presenter = presenter;

    }

    /**
     * Both runnables go to a Handler on the main looper, so this can be called from any thread;
     * the range refresh waits about 100 ms so the new items can be laid out before the visible
     * range is read.
     */
    @Override
    public void showItems(ArrayList<HallItemModel> dataList) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null list skips filtering and reaches the adapter unchanged; otherwise "game"
                // items are removed from the caller's own list through its iterator.
                if (dataList != null) {
                    Iterator<HallItemModel> it = dataList.iterator();
                    while (it.hasNext()) {
                        HallItemModel model = it.next();
                        if (model != null && model.live != null
                                && !StringUtils.isBlank(model.live.live_type)
                                && "game".equals(model.live.live_type)) {
                            it.remove();
                        }
                    }
                }
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] range = getVisibleRange();
                presenter.refreshLiveRange(range[0], range[1]);
            }
        }, 100);
    }

    /**
     * Redraws only the visible items and only while the list is idle. Example: visible positions 2
     * to 7 give notifyItemRangeChanged(2, 6), since the count is end - start + 1.
     */
    @Override
    public void refreshVisibleItems() {
        if (adapter != null && isScrollIdle()) {
            int[] range = getVisibleRange();
            adapter.notifyItemRangeChanged(range[0], range[1] - range[0] + 1);
        }
    }

    public boolean isScrollIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public void finishRefresh() {
        refreshLayout.startRefresh();
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        emptyView.setVisibility(View.GONE);

    }

    /**
     * Returns the first and last visible positions; the -1 the layout manager reports when nothing
     * is visible is clamped to 0, so an empty list gives [0, 0]. Returns null while no
     * RecyclerView exists.
     */
    @Override
    public int[] getVisibleRange() {
        int[] range = null;
        if (recyclerView != null) {
            range = new int[2];
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (start < 0) {
                start = 0;
            }
            if (end < 0) {
                end = 0;
            }
            range[0] = start;
            range[1] = end;
        }

        return range;
    }
}
