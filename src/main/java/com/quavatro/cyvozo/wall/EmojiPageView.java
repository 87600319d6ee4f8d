/*
 * One page of the emoji wall: a RecyclerView with a wrapping flexbox layout that lays cells out in
 * rows, filled by setData and reporting each tap to config.callback with the tapped
 * EmojiResourceModel. EmojiAdapter creates one per page, and EmojiWallView pushes fresh data into
 * it when the page is selected.
 */
package com.quavatro.cyvozo.wall;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.req.EmojiResourceModel;

import java.util.List;

public class EmojiPageView extends FrameLayout {
    private RecyclerView recyclerView;
    private final EmojiWallView.EmojiWallConfig config;

    public EmojiPageView(@NonNull Context context, EmojiWallView.EmojiWallConfig config) {
        super(context);
        this.config = config;
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new Decoration());

        addView(recyclerView);
        // Without change animations, notifyDataSetChanged in setData redraws cells without
        // cross-fading.
        disableChangeAnimations();

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        // Wrap on, row direction, start justification: with cells width/columns wide, items flow
        // left to right and start a new row after each columns cells.
        layoutManager.setFlexWrap(1);
        layoutManager.setFlexDirection(0);
        layoutManager.setJustifyContent(0);

        recyclerView.setLayoutManager(layoutManager);
        EmojiItemAdapter adapter = new EmojiItemAdapter(getContext(), config);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClick(new ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int position) {
                // Reads the model from the adapter's current items, so the callback gets the emoji
                // now shown at the tapped position.
                config.callback.call(adapter.getItems().get(position));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void disableChangeAnimations() {
        RecyclerView.ItemAnimator anim = recyclerView.getItemAnimator();
        if (anim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Replaces the whole item list and refreshes every cell; EmojiWallView passes subList views of
     * its data here.
     */
    public void setData(List<EmojiResourceModel> data) {
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    private static class Decoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 12 dp above and below each cell, so neighbouring rows end up 24 dp apart.
            int offset = (int) AndroidUnit.DP.toPx(12);
            outRect.bottom = offset;
            outRect.top = offset;
        }
    }
}
