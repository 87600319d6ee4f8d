/*
 * Binds conversion options to rows of cell_conversion_info. Each row shows the option's gold
 * amount and, beside it, either its money price or its point price. The conversion type fixed at
 * construction decides which: only the exact string "TYPE_MONEY" selects money, and any other
 * value selects points.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointModel;

import java.text.DecimalFormat;

/***
 * 充值信息
 */
public class ConversionPointAdapter extends ArrayListAdapter<ConversionPointModel> {

    /**
     * Must not be null once set, since bindData calls equals on it for every row.
     */
    private String conversionType = "";

    public ConversionPointAdapter(Activity context, String convertType) {
        super(context);
        this.conversionType = convertType;
    }

    @Override
    protected ItemHolder<ConversionPointModel> createHolder(int position, LayoutInflater inflater) {
        return new ConversionPointViewHolder(inflater);
    }

    class ConversionPointViewHolder extends InflatedHolder<ConversionPointModel> {

        private TextView diamondsText;
        private TextView pointsText;

        ConversionPointViewHolder(LayoutInflater inflater) {
            super(inflater);
            // Views are looked up once per holder, so bindData only sets text.
            diamondsText = (TextView) findView(R.id.txt_diamonds);
            pointsText = (TextView) findView(R.id.txt_points);
        }

        @Override
        public void bindData(ConversionPointModel model, int position) {
            // The pattern drops grouping and trailing zeros and keeps up to eleven decimals, so
            // 12.0 formats as "12" and 1.25 as "1.25". The conversion dialogs use the same
            // pattern, so their text matches the row.
            DecimalFormat df = new DecimalFormat("###################.###########");
            String gold = df.format(model.gold);
            if (conversionType.equals("TYPE_MONEY")) {
                String money = df.format(model.money);
                diamondsText.setText(gold);
                pointsText.setText(money+ ResourceUtils.getString(R.string.gain_money));
            } else {
                diamondsText.setText(gold);
                // point is printed as is, without the decimal format, followed by the point unit
                // string.
                pointsText.setText(String.valueOf(model.point)+ResourceUtils.getString(R.string.charge_cyvozo_point));
            }

        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_conversion_info;
        }

    }
}
