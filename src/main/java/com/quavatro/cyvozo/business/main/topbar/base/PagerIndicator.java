package com.quavatro.cyvozo.business.main.topbar.base;

import com.quavatro.cyvozo.business.main.topbar.common.PositionData;

import java.util.List;

/**
 * The mark under the tab titles; it follows the pager and is given where the titles sit.
 */
public interface PagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onScrollStateChanged(int state);

    void setPositionDataList(List<PositionData> dataList);
}
