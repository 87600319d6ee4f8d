/*
 * Two-column grid of HomeRecCard items, with spacing and bottom-padding decorations and a click
 * listener shared by the view and its dismiss icon. Cards arrive through setData, which appends
 * them to the adapter and then posts trackVisibleItems, so the grid has been laid out before
 * visible positions are read. The same tracking runs each time scrolling comes to rest, sending
 * one TrackFollowDownShow event that lists every visible card.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.util.DensityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.ui.adapter.FollowExpandCardAdapter;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowDownShow;

import java.util.ArrayList;
import java.util.List;

public class ExpandFollowView extends CoordinatorLayout {
    private FlingSpeedRecycleView recyclerView;
    private FollowExpandCardAdapter adapter;

    public ExpandFollowView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater.from(getContext()).inflate(R.layout.view_follow_expand, this);

        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerview);

        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // Two spans with each item taking one, so cards fill rows of two from left to right.
        final SafeGridLayoutManager gridManager = new SafeGridLayoutManager(getContext(), 2);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        gridManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(gridManager);
        // RecyclerView adds up the offsets of every decoration, so cards in the last row get this
        // decoration's 6dp bottom plus BottomBlankDecor's 60dp.
        recyclerView.addItemDecoration(new HomeHallChannelDecoration(getContext()));
        recyclerView.getItemAnimator().setChangeDuration(0); // change anim效果关闭
        adapter = new FollowExpandCardAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BottomBlankDecor());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Tracking runs only on SCROLL_STATE_IDLE, so one event is sent per finished
                // scroll rather than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackVisibleItems(recyclerView);
                }
            }
        });
    }

    protected void trackVisibleItems(RecyclerView recyclerView) {
        final List<HomeRecCard> data = adapter.getItems();
        // Empty or null adapter data sends nothing.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        GridLayoutManager mLayoutManager =
                (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

        // NO_POSITION means nothing is laid out yet, so nothing is sent.
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        TrackFollowDownShow trackFollowDownShow = new TrackFollowDownShow();
        List<TrackFollowDownShow.Info> tracks = new ArrayList<>();
        // Walks every visible position inclusively. pos is the zero-based adapter index, and a
        // card lacking data or live_info still yields an entry holding only pos and an empty
        // token.
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            HomeRecCard card = data.get(i);
            TrackFollowDownShow.Info info = new TrackFollowDownShow.Info();
            if (card != null && card.data != null && card.data.live_info != null) {
                info.live_id = card.data.live_info.id;
                if (card.data.live_info.creator != null) {
                    info.live_uid = String.valueOf(card.data.live_info.creator.id);
                }
            }
            info.pos = String.valueOf(i);
            info.token = "";
            tracks.add(info);
        }
        trackFollowDownShow.infos = tracks;
        Trackers.sendTrackData(trackFollowDownShow);
    }

    private class HomeHallChannelDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        HomeHallChannelDecoration(Context context) {
            // 3dp converted to pixels: left and right each get one unit and the bottom gets two,
            // so neighbouring cards sit 6dp apart.
            spacing = DensityUtils.dp2px(context, 3.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (adapter != null) {
                int position = parent.getChildAdapterPosition(view);
                // Excludes NO_POSITION (-1), which getChildAdapterPosition returns for a view
                // without a current adapter position; every real adapter position passes.
                if (position >= 0 && position <= adapter.getItemCount()) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.bottom = spacing * 2;
                }
            }
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        // The same listener handles taps on the whole view and on the dismiss icon.
        ImageView ivDismiss = (ImageView) findViewById(R.id.iv_dismiss);
        ivDismiss.setOnClickListener(l);
    }

    public void setData(List<RecyclerItemModel> data) {
        adapter.addCards(data);
        // Posted so it runs after the pending layout pass, when the layout manager can report
        // visible positions.
        post(() -> {
            trackVisibleItems(recyclerView);
        });
    }

    /**
     * 给最后一行的item留出底部空白
     */
    private class BottomBlankDecor extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The last card always gets 60dp of extra bottom space. When the count is even, the
            // second-to-last card gets it too, since both share the final row: with 6 cards
            // positions 4 and 5 get it, with 5 cards only position 4.
            int pos = parent.getChildAdapterPosition(view);
            if (pos == adapter.getItemCount() - 1) {
                outRect.bottom = (int) AndroidUnit.DP.toPx(60);
            }
            if (adapter.getItemCount() % 2 == 0 && pos == adapter.getItemCount() - 2) {
                outRect.bottom = (int) AndroidUnit.DP.toPx(60);
            }
        }
    }
}
