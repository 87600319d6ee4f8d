/*
 * Drop-down row that shows one CityInfo name and a divider below it. Each bind asks the adapter
 * for its item count to hide the divider on the final row, so setAdapter must be called before
 * bindData receives non-null data.
 */
package com.quavatro.cyvozo.business.login.ui.dialog.country;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;

/**
 * 国家列表
 */
public class CountryListAutoComCell extends CustomBaseViewLinear implements NotifyPropertyChangedCell<Object> {

    private TextView nameView;

    /**
     * Set through setAdapter and read in bindData only for its item count.
     */
    private ReflectiveListAdapter<CityInfo> adapter;
    
    private View dividerView;

    public CountryListAutoComCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.country_autocom_drop_down;
    }

    @Override
    protected void initViews() {
        nameView = (TextView) this.findViewById(R.id.tai_name);
        dividerView = this.findViewById(R.id.line_black);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data != null) {
        	// With 5 items, position 4 is the last row and gets no divider, while positions 0 to 3
        	// show it.
        	if (position == adapter.getCount()-1) {
        		dividerView.setVisibility(GONE);
			}else {
				dividerView.setVisibility(VISIBLE);
			}
            CityInfo cityInfo = (CityInfo) data;

            String name = cityInfo.name;
            // A null or empty name skips setText, so the label keeps the text it already had.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }
        }
    }

    @Override
    public void setAdapter(ReflectiveListAdapter adapter) {
        this.adapter = adapter;
    }

}
