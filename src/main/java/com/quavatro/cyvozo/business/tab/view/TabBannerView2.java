/*
 * Callback that receives a ticker list model to show as a banner.
 */
package com.quavatro.cyvozo.business.tab.view;

import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;

public interface TabBannerView2 {

    public void setBanner(LiveTabTickerListModel hallRecentBannerModel);

}
