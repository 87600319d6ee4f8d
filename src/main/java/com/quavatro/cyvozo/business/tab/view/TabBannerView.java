/*
 * A banner of ticker items for a tab whose height is 30 percent of the screen width, filled
 * through setTabBannerModels; tapping an item opens its link through the live router with the
 * source tag "ticker".
 */
package com.quavatro.cyvozo.business.tab.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.base.ui.banner.BaseBannerView;
import com.quavatro.cyvozo.business.tab.entity.TickerModel;
import com.quavatro.cyvozo.business.tab.view.adapter.TabTickerAdapter;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import java.util.ArrayList;

public class TabBannerView extends BaseBannerView<TickerModel> {
    public TabBannerView(Context context) {
        super(context);
    }

    @Override
    protected int getReallyHeight() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // On a 1080-pixel-wide screen this gives 324.
        return (int) (screenWidth * 0.3F);
    }

    @Override
    protected BannerBasePagerAdapter createAdapter() {
        // The context is cast to Activity, so this view has to be created with an Activity
        // context; the adapter gets the full screen width and the banner height.
        return new TabTickerAdapter((Activity) getContext(),
                getResources().getDisplayMetrics().widthPixels, getReallyHeight());
    }

    @Override
    public void onItemClick(View view, int position) {
        LiveRouter liveRouter = ServiceCenter.resolve(LiveRouter.class);
        liveRouter.openLink(getContext(), adapter.getData().get(position).link, "ticker");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_ticker;
    }


    public void setTabBannerModels(ArrayList<TickerModel> lives) {
        setData(lives);
    }
}
