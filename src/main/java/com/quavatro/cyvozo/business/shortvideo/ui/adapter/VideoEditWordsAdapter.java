/*
 * Shows word-effect items, each with an icon, a name and a progress bar, and highlights one
 * selected position. Each ViewHolder gets its own click listener on its parent layout. A click
 * sets selectedPosition, which redraws every row, and then reaches the listener given to
 * setOnItemClickListener. bindItemHolder picks colours by comparing a row's position with
 * selectedPosition. It shows the progress bar while the item's isDownLoading flag is set.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;

public class VideoEditWordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<EffectEntity> effects;

    /**
     * Starts at 0, so the first item is drawn as selected until a click changes it.
     */
    private int selectedPosition;
    /**
     * Package-private so the click listener class can call it directly.
     */
    VideoEditWordsAdapter.OnItemClickListener itemClickListener;
    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;//描述图标
        TextView text;//文字描述
        View parentLayout;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.font_property_image_view);
            text = (TextView) itemView.findViewById(R.id.font_property_text_view);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            // The listener is made once per holder and never replaced in bindItemHolder; it holds
            // both the holder and this adapter.
            parentLayout.setOnClickListener(new VideoEditWordsAdapter$ViewHolder$1(this, VideoEditWordsAdapter.this));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    final void setSelectedPosition(int position) {
        selectedPosition = position;
        // This redraws every row, not only the old and new selection, so both highlights change
        // with one call.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder.
        bindItemHolder((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is shown and no row is bound.
        return effects == null ? 0 : effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_edit_word, parent, false);
        return new VideoEditWordsAdapter.ViewHolder(v);
    }

    public void bindItemHolder(VideoEditWordsAdapter.ViewHolder holder, int position) {
        EffectEntity model = effects.get(position);
        // For a null entry the recycled row keeps whatever it showed for its last item.
        if (model == null) {
            return;
        }
        holder.text.setText(model.words_name);
        ImageLoader.loadImage(holder.image, model.icon, ImageRequest.CacheChoice.DEFAULT);
        holder.itemView.setTag(position);
        // Both branches set the background and the text colour, so a recycled row never keeps an
        // earlier highlight. For example, after a click on item 3, row 3 gets the highlight
        // colours and every other row gets the plain ones.
        if (selectedPosition == position) {
            holder.parentLayout.setBackgroundColor(Color.parseColor("#5db5ff"));
            holder.text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.parentLayout.setBackgroundColor(Color.parseColor("#00000000"));
            holder.text.setTextColor(Color.parseColor("#535353"));
        }

        // The progress bar follows the item's flag on every bind, so a row reused from a
        // downloading item is hidden again.
        if (model.isDownLoading) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }
}
