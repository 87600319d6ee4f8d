/*
 * Binds a list of selectable labels, one per item, each with a random background color kept on the
 * model and a margin pattern that depends on the direction. setLabels seeds two lists from the
 * labels flagged selected: selectedLabels stays a snapshot of that starting state, while
 * chosenLabels is the live list that LabelAdapter$1 edits on every tap. layoutType 5 switches to
 * the larger item layout, a larger background argument and a wider large margin.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.util.BackgroundStyler;
import com.quavatro.cyvozo.user.label.entity.LabelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LabelAdapter extends RecyclerView.Adapter {
    List<LabelModel> labels;
    /**
     * Package-visible so the click listener can add, evict and remove entries; kept in tap order
     * with the oldest at index 0.
     */
    List<LabelModel> chosenLabels;
    private List<LabelModel> selectedLabels;
    private LayoutInflater inflater;
    private Context context;
    private Random random = new Random();
    /**
     * Margin amounts passed to dip2px; largeMargin becomes 56 when layoutType is 5.
     */
    private int smallMargin = 6, largeMargin = 46;
    private int direction;
    private int layoutType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    LabelAdapter(Context context, int direction, int layoutType) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.direction = direction;
        this.layoutType = layoutType;
        if (layoutType == 5) {
            largeMargin = 56;
        }
    }

    /**
     * Both lists are replaced on each call, so earlier picks are dropped. Only the first three
     * labels flagged selected, in list order, are collected; a later one keeps its flag but
     * appears in neither list. With labels null or empty both lists stay empty, not null.
     */
    public void setLabels(List<LabelModel> labels) {
        this.labels = labels;
        this.selectedLabels = new ArrayList<>();
        this.chosenLabels = new ArrayList<>();
        if (this.labels != null && labels.size() != 0) {
            //处理已选择的标签
            for (LabelModel la : this.labels) {
                if (la.isSelected() && selectedLabels.size() < 3)
                    selectedLabels.add(la);
            }
            if (selectedLabels != null && selectedLabels.size() != 0) {
                chosenLabels.addAll(selectedLabels);
            }
        }
    }

    public List<LabelModel> getSelectedLabels() {
        return selectedLabels;
    }

    public List<LabelModel> getChosenLabels() {
        return chosenLabels;
    }

    @Override
    public int getItemCount() {
        if (labels == null) return 0;
        return labels.size();
    }

    public ViewHolder createHolder(ViewGroup viewGroup, int i) {
        final View view;
        if (layoutType == 5) {
            view = inflater.inflate(R.layout.label_view_item_big, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.label_view_item, viewGroup, false);
        }

        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.textView = (TextView) view.findViewById(R.id.tView);
        return viewHolder;
    }

    public void bindHolder(final ViewHolder viewHolder, final int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        // direction 2 picks the repeating five-item horizontal pattern; any other value uses the
        // vertical pattern.
        if (direction == 2) {
            applyHorizontalMargins(position, layoutParams);
        } else {
            applyVerticalMargins(position, layoutParams);
        }
        viewHolder.itemView.setLayoutParams(layoutParams);

        LabelModel model = labels.get(position);
        //设置背景颜色
        int color = model.getRandomColor();
        // The index is chosen once and stored on the model, so a label keeps its color across
        // scrolling and rebinds; nextInt gives 0 up to getColorCount() minus 1.
        if (color < 0) {
            color = random.nextInt(BackgroundStyler.getColorCount());
            model.setRandomColor(color);
        }
        if (layoutType == 5) {
            BackgroundStyler.applyBackground(viewHolder.textView, model.getRandomColor(),20);
        } else {
            BackgroundStyler.applyBackground(viewHolder.textView, model.getRandomColor(),15);
        }

        // Text and selected look are both set from the model on every bind, so a recycled holder
        // shows nothing of the label it held before.
        viewHolder.textView.setText(model.getLabel_name());
        //恢复已选择的标签
        viewHolder.textView.setSelected(model.isSelected());

        final LabelModel labelModel = model;
        // The listener captures this position, so a tap refreshes the row the holder was last
        // bound to.
        viewHolder.itemView.setOnClickListener(new LabelAdapter$1(this, labelModel, viewHolder, position));
    }

    private void applyHorizontalMargins(int position, RecyclerView.LayoutParams layoutParams) {
        // In each run of five positions the fourth gets a large left margin and the fifth a large
        // right one: position 3 gives (3 + 1) % 5 = 4, large left; position 4 gives 0, large
        // right; positions 0 to 2 stay small on both sides.
        switch ((position + 1) % 5) {
            case 0:
                layoutParams.leftMargin = DensityUtils.dip2px(context, smallMargin);
                layoutParams.rightMargin = DensityUtils.dip2px(context, largeMargin);
                break;
            case 4:
                layoutParams.leftMargin = DensityUtils.dip2px(context, largeMargin);
                layoutParams.rightMargin = DensityUtils.dip2px(context, smallMargin);
                break;
            default:
                layoutParams.leftMargin = DensityUtils.dip2px(context, smallMargin);
                layoutParams.rightMargin = DensityUtils.dip2px(context, smallMargin);
                break;
        }
    }

    private void applyVerticalMargins(int position, RecyclerView.LayoutParams layoutParams) {
        // Only positions 1 and 3 get the large left indent; the right margin is small for all
        // items.
        switch (position) {
            case 1:
            case 3:
                layoutParams.leftMargin = DensityUtils.dip2px(context, largeMargin);
                break;
            default:
                layoutParams.leftMargin = DensityUtils.dip2px(context, smallMargin);
                break;
        }
        layoutParams.rightMargin = DensityUtils.dip2px(context, smallMargin);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }
}
