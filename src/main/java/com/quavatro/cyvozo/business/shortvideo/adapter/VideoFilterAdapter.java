/*
 * Drives a filter picker in which each row shows a filter's name and icon. The selected row shows
 * a fixed image at position 0, and otherwise its strength as a number together with the shared
 * seek bar. Binding the selected row also applies its type and strength to the FastVideoEditor, so
 * any rebind of that row reapplies the filter. FilterManager holds the selected index: row clicks
 * change it through VideoFilterAdapter$1, and seek bar drags update the selected filter's value
 * and rebind its row.
 */
package com.quavatro.cyvozo.business.shortvideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.videoedit.entity.VideoFilterInfo;
import com.quavatro.cyvozo.business.shortvideo.videoedit.filter.FilterManager;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.util.List;

public class VideoFilterAdapter extends RecyclerView.Adapter implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    /**
     * Package-visible so the click listener can change selection flags directly.
     */
    List<VideoFilterInfo> filters;
    private FilterViewHolder lastHolder;
    private FastVideoEditor editor;
    /**
     * One seek bar shared by all rows, shown only while a row other than position 0 is selected.
     */
    SeekBar seekBar;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterViewHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    public VideoFilterAdapter(Context context, List<VideoFilterInfo> filters, FastVideoEditor editor, SeekBar seekBar) {
        this.context = context;
        this.filters = filters;
        this.editor = editor;
        this.seekBar = seekBar;
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_filter_recycle_item, parent, false);
        // Only the most recently created holder is kept here.
        lastHolder = new FilterViewHolder(view);
        lastHolder.imageContainer = (FrameLayout) view.findViewById(R.id.video_filter_image_container);
        lastHolder.imageView = (SimpleDraweeView) view.findViewById(R.id.image_view);
        lastHolder.progressText = (TextView) view.findViewById(R.id.video_filter_progress);
        lastHolder.nameText = (TextView) view.findViewById(R.id.filter_name_text);
        return lastHolder;
    }

    public void bindFilterViewHolder(FilterViewHolder holder, final int position) {
        // A missing list, or a position past its end, leaves the holder unchanged.
        if (filters == null || position >= filters.size()) {
            return;
        }
        final VideoFilterInfo bean = filters.get(position);
        String name = bean.getName();
        float value = bean.getValue();
        holder.nameText.setText(name);
        if (bean.isSelected()) {
            holder.nameText.setAlpha(1f);
            if (position == 0) {
                seekBar.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.vidoe_filter_selected);
                holder.progressText.setVisibility(View.GONE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.VISIBLE);
                // The stored value is truncated for the seek bar and the label; for example, 45.7
                // shows as 45.
                int progress = (int) value;
                seekBar.setProgress(progress);
                holder.progressText.setText(String.valueOf(progress));
            }
            editor.setFilter(bean.getType(), FilterManager.percentToRatio(bean.getValue()));
        } else {
            holder.progressText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(bean.getResId());
            holder.nameText.setAlpha(0.6f);
        }

        // A new listener is created on every bind and captures the current position, so a recycled
        // holder acts for the row it now shows.
        holder.itemView.setOnClickListener(new VideoFilterAdapter$1(this, position));
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Requiring fromUser prevents a loop, because the rebind calls seekBar.setProgress, which
        // reports fromUser false. The constructor does not register this listener; it acts only
        // after it is set on a seek bar.
        if (fromUser && seekBar.getVisibility() == View.VISIBLE) {
            int position = FilterManager.getInstance().getSelectedIndex();
            VideoFilterInfo bean = filters.get(position);
            bean.setValue(progress);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout imageContainer;
        SimpleDraweeView imageView;
        TextView progressText;
        TextView nameText;
        View itemView;


        public FilterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
