/*
 * Row of an alphabetical country list that shows a name and, when the row starts a new letter
 * group, a letter header. Each bind compares the first pinyin letter of its own item with that of
 * the item just before it, which it fetches from the adapter given through setAdapter, so the
 * adapter must be set before bindData.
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

import java.util.Locale;

/**
 * 国家列表
 */
public class CountryListCell extends CustomBaseViewLinear implements NotifyPropertyChangedCell {

    private TextView alphaView;

    private TextView nameView;

    private ReflectiveListAdapter<CityInfo> adapter;

    public CountryListCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alphalistview_item;
    }

    @Override
    protected void initViews() {
        alphaView = (TextView) this.findViewById(R.id.tai_first_alpha);
        nameView = (TextView) this.findViewById(R.id.tai_name);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data != null) {
            CityInfo cityInfo = (CityInfo) data;

            String name = cityInfo.name;
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }

            // Upper-casing with Locale.ENGLISH keeps the letter the same whatever the device
            // locale; for example, pinyin "baxi" yields "B".
            String currentAlpha = cityInfo.pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);

            CityInfo info;
            // Row 0 has no previous item, so previewStr stays empty and can never equal the
            // one-letter key, which means the first row always shows a header.
            if(position-1>=0){
               info=adapter.getItem(position - 1);
            }else{
                info=null;
            }
            String previewStr = "";
            if (info != null) {
                previewStr = info.pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
            }
            // If the previous item gives "A" and this one gives "B", the header shows "B"; when
            // two rows in a row both give "B", the second one hides it.
            if (!previewStr.equals(currentAlpha)) {
                setAlphaHeaderVisible(true);
                alphaView.setText(currentAlpha);
            } else {
                setAlphaHeaderVisible(false);
            }
        }
    }

    /**
     * Switches the top line, the letter and the alphabet line together, and shows the plain
     * divider only while the header is hidden.
     */
    private void setAlphaHeaderVisible(boolean isVisible) {

        findViewById(R.id.line_black_top).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        alphaView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_alphabet).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_black).setVisibility(isVisible ? View.GONE : View.VISIBLE);

    }

    @Override
    public void setAdapter(ReflectiveListAdapter adapter) {
        this.adapter = adapter;
    }

}
