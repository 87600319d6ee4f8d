/*
 * Renders one row of an alphabetical area list: the area name plus a letter header that appears
 * only on the first row of each initial. bindData decides by comparing this row's uppercased
 * first_char with the previous row's, read through the adapter handed in by setAdapter, so
 * setAdapter must run before any row at position 1 or later is bound.
 */
package com.quavatro.cyvozo.business.main.city.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;
import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import java.util.Locale;

public class AreaListCell extends CustomBaseViewLinear implements NotifyPropertyChangedCell {

    private TextView firstAlphaView;
    private TextView nameView;
    private ReflectiveListAdapter<HallAreaModel> adapter;


    public AreaListCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.city_choice_area_alphalistview_item;
    }

    @Override
    protected void initViews() {
        firstAlphaView = (TextView) findViewById(R.id.tai_first_alpha);
        nameView = (TextView) findViewById(R.id.tai_name);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data != null) {
            final HallAreaModel areaInfo = (HallAreaModel) data;
            final String name = areaInfo.name;
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }

            // Locale.ENGLISH keeps the case folding the same on every device locale; first_char
            // must be non-null here.
            String currentAlpha = areaInfo.first_char.toUpperCase(Locale.ENGLISH);
            HallAreaModel info = null;
            if (position - 1 >= 0) {
                info = adapter.getItem(position - 1);
            }

            // Row 0 has no predecessor, so the empty string forces a header; e.g. initials B, B, C
            // show headers on rows 0 and 2.
            String previewStr = "";
            if (info != null) {
                previewStr = info.first_char.toUpperCase(Locale.ENGLISH);
            }
            if (!previewStr.equals(currentAlpha)) {
                setHeaderVisible(true);
                firstAlphaView.setText(currentAlpha);
            } else {
                setHeaderVisible(false);
            }

        }
    }

    private void setHeaderVisible(boolean show) {
        firstAlphaView.setVisibility(show ? VISIBLE : GONE);
        // The divider line is shown exactly when the header is hidden, so it separates rows within
        // one letter group.
        findViewById(R.id.line_black).setVisibility(!show ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(ReflectiveListAdapter adapter) {
        this.adapter = adapter;
    }
}
