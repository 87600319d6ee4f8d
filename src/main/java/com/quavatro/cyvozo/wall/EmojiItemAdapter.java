/*
 * RecyclerView adapter for one emoji page: each holder is sized to one column of the configured
 * width and shows the emoji's picture and name.
 */
package com.quavatro.cyvozo.wall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.req.EmojiResourceModel;

class EmojiItemAdapter extends BaseRecyclerAdapter {
    private EmojiWallView.EmojiWallConfig config;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts to BaseRecycleViewHolder and binds the item at position from the base adapter's
        // item list.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    EmojiItemAdapter(Context context, EmojiWallView.EmojiWallConfig config) {
        super(context);
        this.config = config;
    }

    public void bindItem(final BaseRecycleViewHolder holder, int position) {
        holder.bind(getItems().get(position), position);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new EmojiHolder(inflater.inflate(R.layout.inke_item_emoji, parent, false));
    }

    private class EmojiHolder extends BaseRecycleViewHolder<EmojiResourceModel> {
        private SimpleDraweeView iconView;
        private TextView nameView;

        EmojiHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Sets each cell to an equal column share, e.g. 1080 px / 4 columns = 270 px, so a
            // wrapping row holds at most columns cells; zero columns throws ArithmeticException.
            lp.width = config.width / config.columns;
            itemView.setLayoutParams(lp);
            iconView = (SimpleDraweeView) findView(R.id.iv_icon);
            nameView = (TextView) findView(R.id.tv_name);
        }

        @Override
        public void bind(EmojiResourceModel data, int position) {
            // Each bind sets both picture and name, so a recycled holder shows only the emoji at
            // its new position.
            ImageLoader2.displayBannerDp(data.pic, iconView, 0, 36, 36);
            nameView.setText(data.name);
        }
    }
}
