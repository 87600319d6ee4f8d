/*
 * Shows beauty-adjustment options as icon-and-label items in a RecyclerView. setFilters copies a
 * list into the adapter's own list, and each bind picks the label text, icon and text colour from
 * the item's selection state, current value and the edit mode in BeautyManager. Taps go to the
 * subclass through onItemClick, along with the position that was bound.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.BeautyFilterBean;
import com.quavatro.cyvozo.business.shortvideo.ui.beauty.BeautyManager;
import com.quavatro.cyvozo.business.shortvideo.ui.view.CircleBadgeDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜调节滤镜
 */

public abstract class BeautyFilterAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The adapter keeps its own list, so later changes to the caller's list do not alter what is
     * shown until setFilters runs again.
     */
    private final List<BeautyFilterBean> beans = new ArrayList<>();

    protected BeautyFilterAdapter(Context content) {
        this.context = content;
    }

    /**
     * No change notification is sent here, so the caller must trigger a refresh after calling
     * this.
     */
    public void setFilters(List<BeautyFilterBean> list) {
        beans.clear();
        beans.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterViewHolder) holder, position);
    }

    /**
     * 创建 View
     */
    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.beauty_filter_item, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        holder.imageView = (ImageView) view.findViewById(R.id.image_view);
        holder.nameText = (TextView) view.findViewById(R.id.name_text);
        return holder;
    }

    /**
     * 绑定 View
     */
    public void bindViewHolder(final FilterViewHolder holder, final int position) {
        // A position past the end binds nothing, so the view keeps whatever it showed before.
        if (position < beans.size()) {
            BeautyFilterBean bean = beans.get(position);
            int res = R.drawable.beauty_filter_ybg;
            // The value suffix appears only when the item is not selected and its value differs
            // from the default; for example, an unselected item whose value is not its default
            // shows "name·N", where N comes from getProgressValue().
            if (bean.isSelected || bean.value == bean.defaultValue) {
                holder.nameText.setText(bean.name);
            } else {
                holder.nameText.setText(bean.name + "·" + bean.getProgressValue());
            }

            int colorNormal = context.getResources().getColor(R.color.text_un_selected);
            int colorSelect = context.getResources().getColor(R.color.gain_offen_question);
            if (bean.isSelected) {
                // When the edit mode is 1, the first item shows its plain icon even while
                // selected, instead of a badge.
                if (BeautyManager.getInstance().getEditMode() == 1 && position == 0) {
                    holder.imageView.setImageResource(bean.resIcon > 0 ? bean.resIcon : res);
                } else {
                    // A badge drawable left on a recycled view is reused; only a newly made badge
                    // starts with the item's number.
                    CircleBadgeDrawable circleBadgeDrawable = holder.imageView.getDrawable() instanceof CircleBadgeDrawable ? (CircleBadgeDrawable) holder.imageView.getDrawable() : new CircleBadgeDrawable(Color.parseColor("#04C7B7")).setNumber(bean.getProgressValue());
                    // The first selected item shows a select icon in the badge, and the others
                    // show their progress number.
                    if (position == 0) {
                        circleBadgeDrawable.setIcon(R.drawable.beauty_window_select_icon);
                    } else {
                        circleBadgeDrawable.setNumber(bean.getProgressValue());
                    }
                    holder.imageView.setImageDrawable(circleBadgeDrawable);
                }
            } else {
                // A resIcon of 0 or less falls back to the default drawable.
                holder.imageView.setImageResource(bean.resIcon > 0 ? bean.resIcon : res);
            }
            holder.nameText.setTextColor(bean.isSelected ? colorSelect : colorNormal);
            // The lambda captures the position from bind time, so the item must be rebound when
            // its position changes.
            holder.rootView.setOnClickListener((View v) -> onItemClick(v, position));
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * Its fields are set in createFilterViewHolder, and rootView receives the click listener.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        View rootView;


        FilterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    /**
     * Called with the bound position each time an item is tapped.
     */
    protected abstract void onItemClick(View v, int position);

}
