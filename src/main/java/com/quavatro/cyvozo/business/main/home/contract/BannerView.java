/*
 * Receives a list of banner items to show at the top of the view.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerItemModel;

import java.util.ArrayList;

public interface BannerView {
    void setTopBannerView(ArrayList<HomeBannerItemModel> bannerList);
}
