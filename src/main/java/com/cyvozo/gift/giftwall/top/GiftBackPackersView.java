package com.cyvozo.gift.giftwall.top;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;

/**
 * The gift wall's two tabs: gifts (page 0) and the bag (page 1). Choosing a tab tells the wall,
 * which shows that page's slider.
 */
public class GiftBackPackersView extends LinearLayout {

    public interface SliderViewCallBack {
        void onSliderPageChanged(int selectedPage);
    }

    private final TextView giftTab;
    private final TextView packersTab;
    private int selectedPage = 0;
    private SliderViewCallBack callBack;

    public GiftBackPackersView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // a dark band of its own, so that the tabs read over whatever lies above the wall
        setBackgroundColor(0xFF1B2440);
        giftTab = addTab(R.string.giftwall_tab_gift, 0);
        packersTab = addTab(R.string.giftwall_tab_packers, 1);
        updateTabs();
    }

    private TextView addTab(int textRes, final int page) {
        TextView tab = new TextView(getContext());
        tab.setText(textRes);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPage(page);
            }
        });
        addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tab;
    }

    public void setOnSliderViewCallBack(SliderViewCallBack callBack) {
        this.callBack = callBack;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    /** Chooses a tab; the wall hears of it only when the choice changes. */
    public void setSelectedPage(int page) {
        if (page == selectedPage) {
            return;
        }
        selectedPage = page;
        updateTabs();
        if (callBack != null) {
            callBack.onSliderPageChanged(page);
        }
    }

    private void updateTabs() {
        giftTab.setTextColor(selectedPage == 0 ? Color.WHITE : Color.LTGRAY);
        packersTab.setTextColor(selectedPage == 1 ? Color.WHITE : Color.LTGRAY);
    }
}
