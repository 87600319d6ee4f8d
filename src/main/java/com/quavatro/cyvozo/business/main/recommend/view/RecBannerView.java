/*
 * A banner carousel of ticker items for one recommendation card. setCardData passes the card's
 * ticker list to the base banner. Selecting a page sends the item's image stats and a banner-show
 * track with a one-based position. Item clicks act only for cards whose redirect type is "web":
 * they try the item's deeplink through the router and otherwise fall back to the plain link. While
 * the pager stops its parent from intercepting touches, an event carrying the tab key is posted.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.cyvozo.gift.util.BaiChuanDataSender;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.base.ui.banner.BaseBannerView;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.main.recommend.adapter.HomeHallRecTickerAdapter;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerShow;

import de.greenrobot.event.EventBus;

public class RecBannerView extends BaseBannerView<TickerModel> {
    private HomeRecCard cardData;
    private int bannerWidth;
    private String tabKey;

    public RecBannerView(Context context, final String tabKey) {
        super(context);
        this.tabKey = tabKey;
        setOnRequestDisallowInterceptTouchEventListener(new InkeViewPager.DisallowInterceptListener() {
            @Override
            public void onDisallowIntercept(InkeViewPager viewPager, boolean disallowIntercept) {
                // The flag is inverted: disallowing interception posts false, and allowing it
                // again posts true.
                EventBus.getDefault().post(new TypeToggleEvent(tabKey, !disallowIntercept));
            }
        });
    }

    @Override
    protected int getReallyHeight() {
        // Also stores the width in bannerWidth, which createAdapter reads.
        bannerWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(ResourceUtils.getAppContext(), 6f) * 2;
        // Example: a 1080px screen at 3x density loses 18px per side, leaving 1044px; 1044 / 3.63
        // gives a height of 287.
        return (int) (bannerWidth * 1f / 3.63f);
    }

    @Override
    protected BannerBasePagerAdapter createAdapter() {
        // Arguments are evaluated left to right, so bannerWidth is read before this
        // getReallyHeight call refreshes it. It holds the value from an earlier call, or 0 if
        // there was none.
        return new HomeHallRecTickerAdapter((Activity) getContext(), bannerWidth, getReallyHeight());
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (cardData != null && cardData.data != null && "web".equals(cardData.data.redirect_type)) {
            // The click position indexes the adapter's data list directly.
            String schemeUrl = adapter.getDataList().get(position).deeplink_url;
            boolean openResult = false;
            // The cast selects the CharSequence overload of isEmpty.
            if (!StringUtils.isEmpty((CharSequence) schemeUrl)) {
                openResult = UrlRouter.openTaobaoLink(getContext(), schemeUrl);
            }
            // fall back to the web link when the deeplink is missing or cannot be opened
            if (!openResult) {
                CommonUtils.openLink(getContext(), adapter.getDataList().get(position).link, "ticker");
                String clickDataUrl = adapter.getDataList().get(position).link_stats;
                if (!StringUtils.isEmpty((CharSequence) clickDataUrl)) {
                    BaiChuanDataSender.sendDataRequest(clickDataUrl);
                }
                // The click log, like the stats request above, is sent only on the fallback path
                // and never after a successful deeplink.
                LegacyTrackers.sendCardClickLog(tabKey, cardData, adapter.getDataList().get(position).link);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ticker_home_rec;
    }

    public void setCardData(HomeRecCard cardData) {
        this.cardData = cardData;
        // A null card or card data replaces cardData but keeps the banner items already shown.
        if (cardData != null) {
            if (cardData.data != null) {
                setData(cardData.data.ticker);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        if (adapter != null) {
            // Maps the pager's index to a data index; the track adds 1, so the first item reports
            // position "1".
            int pos = adapter.getRealPosition(i);

            if (adapter.getItem(i) != null) {
                if (!StringUtils.isEmpty((CharSequence) adapter.getItem(i).image_stats)) {
                    BaiChuanDataSender.sendDataRequest(adapter.getItem(i).image_stats);
                }
                TrackBannerShow trackBannerShow = new TrackBannerShow();
                trackBannerShow.url = adapter.getItem(i).link;
                trackBannerShow.pos = String.valueOf(pos + 1);
                Trackers.sendTrackData(trackBannerShow);

                // Replaced on every selection; returning false leaves each touch to the view's
                // normal handling.
                RecBannerView.this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
    }
}
