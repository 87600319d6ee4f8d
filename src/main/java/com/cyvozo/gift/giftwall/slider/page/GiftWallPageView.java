/*
 * A single gift page: a FrameLayout holding a RecyclerView whose flexbox layout wraps the
 * variously sized gift cells into rows, with a frame drawn around every cell. The three-argument
 * constructor must be used, since it creates the recycler, adapter and click handling. The
 * context-only constructor leaves the adapter null, so setData cannot be used with it. setData
 * converts incoming gifts to holder models, diffs them against the previous list and dispatches
 * the changes to the adapter. Clicks are forwarded to the slider callback.
 */
package com.cyvozo.gift.giftwall.slider.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyvozo.gift.giftwall.config.GiftWallConfig;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.GiftWallSliderCallback;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class GiftWallPageView extends FrameLayout {
    /**
     * Holds the list from the last setData call, which the next diff compares against. It starts
     * empty, so the first call reports every gift as inserted.
     */
    private List<RecyclerItemModel> holderModels = new ArrayList<>();
    private GiftWallConfig config;
    private Context context;
    private GiftWallSliderCallback callBack;

    private RecyclerView recyclerView;
    private GiftWallItemAdapter adapter;


    public GiftWallPageView(@NonNull Context context) {
        super(context);
    }

    public GiftWallPageView(@NonNull Context context, GiftWallConfig config, GiftWallSliderCallback callback) {
        super(context);

        this.config = config;
        this.context = context;
        this.callBack = callback;
        this.createRecyclerView();
        this.setupRecycler();
    }

    private void setupRecycler() {
        // Wrap, row direction and start justification let cells of different widths flow left to
        // right and break onto new rows.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setJustifyContent(0);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.addItemDecoration(new GiftItemDecoration(config.dividerColor));

        adapter = new GiftWallItemAdapter(context, config);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClick(new ItemClickListener() {
            @Override
            public void onItemClick(View v, BaseRecycleViewHolder baseViewHolder, int position) {
                // Position indexes the adapter's current items.
                if (callBack == null || CollectionUtils.isEmpty(adapter.getItems())) {
                    return;
                }

                GiftModel model = (GiftModel) adapter.getItems()
                        .get(position).getData();

                // The flag passed is the opposite of the current selection, so a click asks for a
                // toggle. The model itself is not changed here.
                callBack.onGiftSelected(model, !model.isSelected);
            }
        });
    }

    private void createRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView);

        // Change animations are off, so cells changed by the diff are rebound in place instead of
        // cross-fading.
        this.disableChangeAnimations();
    }

    public void setData(List<GiftModel> giftModels) {
        // A null or empty list is ignored, so the page keeps its current gifts rather than
        // clearing.
        if (giftModels == null || giftModels.size() == 0) {
            return;
        }

        List<RecyclerItemModel> newHolderModels = GiftHolderModels.toHolderModels(
                giftModels);

        // Move detection is off, so reordered gifts are reported as removals and insertions.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new GiftWallPageDiffCallBack(holderModels, newHolderModels), false);

        diffResult.dispatchUpdatesTo(adapter);

        // The new list becomes the baseline for the next diff and is handed to the adapter.
        holderModels = newHolderModels;

        adapter.setItems(holderModels);
    }

    private void disableChangeAnimations() {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
    }

    private class GiftItemDecoration extends RecyclerView.ItemDecoration {
        private Paint paint;

        GiftItemDecoration(int color) {
            paint = new Paint();
            // The color value is treated as a resource id and resolved once, when the decoration
            // is built.
            paint.setColor(getContext().getResources().getColor(color));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);

                float left = child.getX();
                float top = child.getY();

                int width = child.getWidth();
                int height = child.getHeight();

                Logger.info(GiftWallPageView.class.getSimpleName(),
                        new Object[]{"width:" + width + ";height:" + height});

                // Four edges are drawn per child. The right and bottom lines are pulled in by one
                // so that they fall inside the cell: a 100-wide cell at x 0 gets its right edge at
                // 99.
                c.drawLine(left, top, left + width, top, paint);
                c.drawLine(left, top, left, top + height, paint);
                c.drawLine(left + width - 1, top, left + width - 1, top + height, paint);
                c.drawLine(left, top + height - 1, left + width, top + height - 1, paint);
            }

            super.onDraw(c, parent, state);
        }
    }
}
