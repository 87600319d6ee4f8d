/*
 * Lays out labels two per row in a RecyclerView: row n shows labels 2n and 2n+1, and the second
 * slot is hidden when the list has an odd length. The first three labels get their own text and
 * background colors and the first row a larger top margin, while every later label shares one
 * style. setLabels only stores the list and does not notify, which is why LabelShowView calls it
 * before attaching the adapter.
 */
package com.quavatro.cyvozo.user.label.label;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.util.BackgroundStyler;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.user.label.entity.LabelModel;

import java.util.List;

class LabelShowAdapter extends RecyclerView.Adapter {
    private List<LabelModel> labels;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setLabels(List<LabelModel> labels) {
        this.labels = labels;
    }

    LabelShowAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (labels == null) return 0;
        // Rounds up so an odd count still gets a final row; for example 5 labels give (5 + 1) / 2
        // = 3 rows, the last holding only label 4.
        return (labels.size() + 1) / 2;
    }

    public ViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.label_show_view_item, viewGroup, false);
        ViewHolder holder = new ViewHolder (view);
        holder.tvFirst = (TextView) view.findViewById(R.id.tv_first);
        holder.tvSecond = (TextView) view.findViewById(R.id.tv_second);
        return holder;
    }

    public void bindHolder(ViewHolder viewHolder, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Reset on every bind because holders are recycled; without it a holder reused from the
        // first row would keep the larger margin. 15/2.0f is 7.5, while the first row below gets
        // 48/2.0f = 24.
        layoutParams.topMargin = DensityUtils.dip2px(context, 15/2.0f);
        // Maps the row to the first label of its pair, so row 1 starts at label 2.
        int index = position * 2;
        LabelModel model = labels.get(index);
        viewHolder.tvFirst.setText(context.getResources().getString(R.string.label_and_num, model.getLabel_name(), CommonUtils.formatNumber(model.getLabel_count(), 1)));

        // index is always even here, so this chain singles out label 0 on row 0 and label 2 on row
        // 1, and every later first slot falls to the shared style.
        if (index == 0) {
            layoutParams.topMargin = DensityUtils.dip2px(context, 48/2.0f);
            viewHolder.tvFirst.setTextColor(context.getResources().getColor(R.color.inke_color_12));
            BackgroundStyler.applySolidBackground(viewHolder.tvFirst, R.color.inke_color_502, 20);
        } else if (index == 2) {
            viewHolder.tvFirst.setTextColor(context.getResources().getColor(R.color.inke_color_12));
            BackgroundStyler.applySolidBackground(viewHolder.tvFirst, R.color.inke_color_503, 20);
        }else {
            viewHolder.tvFirst.setTextColor(context.getResources().getColor(R.color.inke_color_521));
            BackgroundStyler.applySolidBackground(viewHolder.tvFirst, R.color.inke_color_522, 20);
        }
        viewHolder.itemView.setLayoutParams(layoutParams);

        // A second label exists only when index + 1 is in range; visibility is set both ways
        // because a recycled holder may have hidden it before.
        if (labels.size() > index + 1) {
            viewHolder.tvSecond.setVisibility(View.VISIBLE);
            LabelModel model2 = labels.get(index + 1);
            viewHolder.tvSecond.setText(context.getResources().getString(R.string.label_and_num, model2.getLabel_name(), CommonUtils.formatNumber(model2.getLabel_count(), 1)));

            // True only on row 0, so label 1 gets its own colors and labels 3, 5 and onward share
            // the default.
            if (index + 1 == 1) {
                viewHolder.tvSecond.setTextColor(context.getResources().getColor(R.color.inke_color_12));
                BackgroundStyler.applySolidBackground(viewHolder.tvSecond, R.color.inke_color_504, 20);
            }else {
                viewHolder.tvSecond.setTextColor(context.getResources().getColor(R.color.inke_color_521));
                BackgroundStyler.applySolidBackground(viewHolder.tvSecond, R.color.inke_color_522, 20);
            }
        } else {
            viewHolder.tvSecond.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFirst, tvSecond;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }
}
