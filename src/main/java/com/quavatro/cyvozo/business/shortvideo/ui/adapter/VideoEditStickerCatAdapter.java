/*
 * Shows sticker categories as icons in a RecyclerView and tracks a selected position. Each
 * ViewHolder attaches one click listener to its parent layout when it is created. That listener
 * calls selectPosition and then the item click listener set through setOnItemClickListener.
 * selectPosition and clickListener are package-level so that listener can reach them.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;

public class VideoEditStickerCatAdapter extends RecyclerView.Adapter {
    private ArrayList<EffectCategoryEntity> categories;
    /**
     * Uses the same click callback type as VideoEditWordsAdapter; the row click listener reads it
     * whenever a row is clicked.
     */
    VideoEditWordsAdapter.OnItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        bindHolder((ViewHolder) viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public void setOnItemClickListener(VideoEditWordsAdapter.OnItemClickListener l) {
        this.clickListener = l;
    }

    private int selectedPosition;
    /**
     * Called by the row click listener before it notifies its callback; notifyDataSetChanged
     * rebinds every visible row, not only the clicked one.
     */
    final void selectPosition(int pos) {
        this.selectedPosition = pos;
        this.notifyDataSetChanged();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_edit_sticker, parent, false);
        return new ViewHolder(v);
    }

    public void bindHolder(ViewHolder holder, final int position) {
        EffectCategoryEntity model = categories.get(position);
        // A null entry leaves the holder's icon and tag unchanged.
        if (model != null) {
            ImageLoader.loadIcon(holder.iconView, model.icon, ImageRequest.CacheChoice.DEFAULT);
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null category list shows no rows.
        return categories == null ? 0 : categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        SimpleDraweeView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.font_property_image_view);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            // The listener is made once per holder and finds its row through the holder, so
            // bindHolder never has to replace it.
            parentLayout.setOnClickListener(new VideoEditStickerCatAdapter$ViewHolder$1(this, VideoEditStickerCatAdapter.this));
        }
    }
}
