/*
 * Receives the ticker models that an implementing view shows as its banner.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

import com.quavatro.cyvozo.business.room.entity.live.TickerModel;

import java.util.ArrayList;

public interface BannerView2 {
    void setBanner(ArrayList<TickerModel> models);
}
