/*
 * Binds exchange history entries to rows of cell_conversion_history. Each row shows the amount
 * with a fixed unit suffix, the day text and the description. createHolder ignores position, so
 * every row uses the same holder and layout.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryModel;

/**
 * 兑换记录
 */
public class PointToCoinHistoryAdapter extends ArrayListAdapter<PointToCoinHistoryModel> {


    public PointToCoinHistoryAdapter(Activity context) {
        super(context);
    }

    @Override
    protected ItemHolder<PointToCoinHistoryModel> createHolder(int position, LayoutInflater inflater) {
        return new PointToCoinHistoryViewHolder(inflater);
    }

    class PointToCoinHistoryViewHolder extends InflatedHolder<PointToCoinHistoryModel> {

        private TextView withdrawText;
        private TextView dateText;
        private TextView descText;

        public PointToCoinHistoryViewHolder(LayoutInflater inflater) {
            super(inflater);
            // Views are looked up once, when the holder is built, so bindData only assigns text.
            withdrawText = (TextView) findView(R.id.txt_withdrawcash);
            dateText = (TextView) findView(R.id.txt_withdrawcash_date);
            descText = (TextView) findView(R.id.txt_withdrawcash_desc);
        }

        @Override
        public void bindData(PointToCoinHistoryModel model, int position) {
            // The amount goes through String.valueOf with no number formatting, so 5 shows as "5"
            // followed by the unit.
            withdrawText.setText(String.valueOf(model.money)+"黑钻");
            dateText.setText(model.day);
            descText.setText(model.desc);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_conversion_history;
        }

    }
}
