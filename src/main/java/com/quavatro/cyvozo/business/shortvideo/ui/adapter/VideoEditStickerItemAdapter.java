/*
 * Shows sticker effects as icons, with a progress bar on entries that are still downloading, and
 * tracks a selected position. Each ViewHolder attaches one click listener to its parent view when
 * it is created. On a click inside the list, that listener calls selectPosition and then the item
 * click listener set through setOnItemClickListener. effects, clickListener and selectPosition are
 * package-level so that listener can read and call them.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;

public class VideoEditStickerItemAdapter extends RecyclerView.Adapter {
    /**
     * The row click listener reads this list directly to bounds-check clicks; null means no rows.
     */
    ArrayList<EffectEntity> effects;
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
     * Called by the row click listener after its bounds check; the full refresh rebinds every
     * visible row.
     */
    final void selectPosition(int pos) {
        this.selectedPosition = pos;
        this.notifyDataSetChanged();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_edit_item_sticker, parent, false);
        return new ViewHolder(v);
    }

    public void bindHolder(ViewHolder holder, final int position) {
        EffectEntity model = effects.get(position);
        if (model != null) {
            ImageLoader.loadIcon(holder.iconView, model.icon, ImageRequest.CacheChoice.DEFAULT);
            holder.itemView.setTag(position);
            // The progress bar is set in both branches because holders are reused, and a row would
            // otherwise keep the bar state of an entry bound to it earlier.
            if (model.isDownLoading) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        SimpleDraweeView iconView;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.font_property_image_view);
            parentView = itemView.findViewById(R.id.parent_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            // One listener per holder, made here; it reads the holder's position at click time, so
            // rebinding needs no new listener.
            parentView.setOnClickListener(new VideoEditStickerItemAdapter$ViewHolder$1(this, VideoEditStickerItemAdapter.this));
        }
    }
}
