/*
 * Listener for page scroll, selection and state changes, plus updates to the list of tab
 * PositionData.
 */
package com.quavatro.cyvozo.business.main.topbar.base;

import com.quavatro.cyvozo.business.main.topbar.common.PositionData;

import java.util.List;

public interface PageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataChanged(List<PositionData> dataList);
}
