/*
 * One page of the packers wall: a FrameLayout holding a RecyclerView. A flexbox layout manager
 * wraps items into rows, a decoration draws a border around each cell, and change animations are
 * turned off. The three-argument constructor builds the recycler and adapter. setData swaps in a
 * page's models and rebinds them, and a tap hands the tapped model to
 * PackersPageListener.onPackersSelected.
 */
package com.cyvozo.gift.giftwall.slider.packers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyvozo.gift.giftwall.config.GiftWallConfig;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersPageListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 背包礼物分页view
 */
public class PackersWallPageView extends FrameLayout {

    /**
     * Holds the list last passed to setData; the adapter is given the same list.
     */
    private List<PackersModel> models = new ArrayList<>();
    private RecyclerView recyclerView;
    private PackersPageListener callback;
    private PackersWallItemAdapter adapter;
    private GiftWallConfig config;
    private Context context;


    /**
     * Creates no RecyclerView or adapter; only the three-argument constructor sets up what setData
     * uses.
     */
    public PackersWallPageView(@NonNull Context context) {
        super(context);
    }

    public PackersWallPageView(@NonNull Context context, GiftWallConfig config, PackersPageListener callBack) {
        super(context);
        this.context = context;
        this.config = config;
        this.callback = callBack;
        // initViews must run first because initRecycler configures the recyclerView it creates.
        initViews();
        initRecycler();
    }


    private void initRecycler() {

        final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        // Rows wrap onto new lines and are packed from the start of each line.
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setJustifyContent(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(flexboxLayoutManager);

        // The decoration colour is a resource id from the config.
        recyclerView.addItemDecoration(new GiftItemDecoration(this.config.decorationColor));
        adapter = new PackersWallItemAdapter(this.context, config);
        // Stable ids come from the adapter's getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int position) {
                // Ignores taps when there is no listener, no items, or a position past the end.
                if (callback == null || CollectionUtils.isEmpty(adapter.getItems())
                        || position >= adapter.getItemCount()) {
                    return;
                }

                PackersModel model = (PackersModel) adapter.getItems().get(position);
                callback.onPackersSelected(model);
            }
        });
    }

    private void initViews() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.addView(recyclerView);
        // The RecyclerView's default item animator exists at this point, so its change animations
        // can be turned off here.
        disableItemAnimations();
    }

    /**
     * 设置数据源
     */
    public void setData(List<PackersModel> packersModels) {
        models = packersModels;
        // The list is handed over by reference, and notifyDataSetChanged rebinds every visible
        // cell.
        adapter.setItems(models);
        adapter.notifyDataSetChanged();
    }

    private void disableItemAnimations() {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Only a SimpleItemAnimator offers the switch; any other animator is left unchanged.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Draws a one-pixel-wide frame around every visible child in the configured colour.
     */
    private class GiftItemDecoration extends RecyclerView.ItemDecoration {

        private Paint paint = new Paint();

        GiftItemDecoration(int color) {
            // The colour resource id is resolved once, when the decoration is constructed.
            paint.setColor(getContext().getResources().getColor(color));
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                float x = childView.getX();
                float y = childView.getY();
                int width = childView.getWidth();
                int height = childView.getHeight();
                IKLog.info("GiftWallPageView", "width:" + width + ";height:" + height);
                // Draws the top, left, right and bottom edges. The right and bottom lines sit at
                // width − 1 and height − 1, so they stay inside the child's bounds.
                canvas.drawLine(x, y, x + width, y, paint);
                canvas.drawLine(x, y, x, y + height, paint);
                canvas.drawLine(x + width - 1, y, x + width - 1, y + height, paint);
                canvas.drawLine(x, y + height - 1, x + width, y + height - 1, paint);
            }
            // The base drawing runs after the borders.
            super.onDraw(canvas, parent, state);
        }
    }

}
