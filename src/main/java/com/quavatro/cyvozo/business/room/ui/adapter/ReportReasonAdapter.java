/*
 * Lists report reasons as plain strings, one text row each, and gives every row a background that
 * matches its place in the list so the rows read as one grouped block. Row creation and binding go
 * through ArrayListAdapter via createHolder; this class only reapplies the background after each
 * getView.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;

/**
 * 举报理由适配器
 */
public class ReportReasonAdapter extends ArrayListAdapter<String> {

    public ReportReasonAdapter(Activity context) {
        super(context);
    }

    @Override
    protected ItemHolder<String> createHolder(int position, LayoutInflater inflater) {
        return new ReportReasonViewHolder(inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

        // Reapplied on every call, because a recycled row may still carry the drawable of another
        // position.
        applyBackground(itemView, position);

        return itemView;
    }

    private static class ReportReasonViewHolder extends InflatedViewHolder<String> {
        private TextView reasonText;

        public ReportReasonViewHolder(LayoutInflater inflater) {
            super(inflater);
            this.reasonText = (TextView) findView(R.id.tv_report_reason);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_report;
        }

        @Override
        public void bindData(String model, int position) {
            this.reasonText.setText(model);
        }

    }

    private void applyBackground(View itemView, int position) {
        // Out-of-range positions keep whatever background the row already had.
        if (itemView == null || position <= -1 || position >= getCount()) {
            return;
        }

        // 顶部 center bottom 的drawable各不同
        if (getCount() == 1) {
            itemView.setBackgroundResource(R.drawable.bottom_list_item_single_bg);
        } else if (position == 0) {
            itemView.setBackgroundResource(R.drawable.bottom_list_item_top_bg);
        } else if (position == getCount() - 1) {
            itemView.setBackgroundResource(R.drawable.bottom_list_item_bottom_bg);
        } else {
            itemView.setBackgroundResource(R.drawable.bottom_list_item_center_bg);
        }
    }
}
