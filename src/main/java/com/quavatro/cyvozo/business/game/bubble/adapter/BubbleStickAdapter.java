/*
 * Lays out stick purchase options as fixed-size cards in a horizontal run, sized so three fit
 * across the screen, and binds each through BubbleStickHolder. onBindViewHolder routes every
 * position to bindItem. bindItem reads the adapter's item list, skips positions past its end or
 * null items, sets the card's size and margins, then hands the item to the holder.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.game.bubble.adapter.holder.BubbleStickHolder;
import com.quavatro.cyvozo.business.game.bubble.entity.BubbleStickItem;

import java.util.List;

public class BubbleStickAdapter extends BaseRecyclerAdapter {

    public BubbleStickAdapter(Context context) {super(context);}

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BubbleStickHolder(inflater.inflate(R.layout.magic_stick_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder)holder, position);
    }

    public void bindItem(@NonNull BaseRecycleViewHolder holder, int position) {
        List<BubbleStickItem> datas = getItems();
        // Guards against a position that no longer exists, e.g. position 3 in a list of three
        // items, and against an empty or missing list.
        if (datas == null || datas.size() == 0 || (position > datas.size() - 1)) {
            return;
        }
        BubbleStickItem model = datas.get(position);
        if (model == null) {
            return;
        }
        // three items fit the screen width, with 15dp margins around them
        int width = (DensityUtils.getScreenWidth(AppContexts.getAppContext())
                - DensityUtils.dip2px(AppContexts.getAppContext(), 15.0F) * 4) / 3;
        // Example: a 1080px screen at density 3 gives 15dp = 45px, so width = (1080 - 4*45) / 3 =
        // 300px; the height is a fixed 63dp whatever the screen.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, DensityUtils.dip2px(AppContexts.getAppContext(), 63.0F));
        // Every card gets a 15dp left margin and only the last card also gets a 15dp right margin,
        // which makes up the four 15dp gaps subtracted when computing the width.
        params.setMargins(DensityUtils.dip2px(AppContexts.getAppContext(), 15.0F), 0,
                position == getItemCount() - 1 ? DensityUtils.dip2px(AppContexts.getAppContext(), 15.0F) : 0, 0);
        holder.itemView.setLayoutParams(params);
        holder.bindData(model, position);
    }
}
