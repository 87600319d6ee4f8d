/*
 * Shows the home page's banner carousel on top of BaseBannerView. Each slide is sized from the
 * screen width less 32dp, at a 3.26:1 ratio, and those sizes are passed to HomeBannerAdapter. When
 * data arrives, setData decides whether the view and its page indicator are visible and whether
 * the auto-loop runs, based on the item count. A click opens the item's jmp_url through
 * PageManagerService and then sends one of two track events, chosen by the flag given to the
 * constructor.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.base.ui.banner.BaseBannerView;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerItemModel;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeBannerAdapter;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.page.PageManagerService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackApplyMedalBannerClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerClick;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerView extends BaseBannerView<HomeBannerItemModel> {
    private final String tag = HomeBannerView.class.getSimpleName();
    /**
     * When true, a click sends a TrackApplyMedalBannerClick with no banner id instead of a
     * TrackBannerClick carrying the id.
     */
    private boolean myVerifyBanner;

    public HomeBannerView(Context context, boolean myVerifyBanner) {
        this(context);
        this.myVerifyBanner = myVerifyBanner;
    }

    public HomeBannerView(Context context) {
        super(context);
    }

    @Override
    protected int getReallyHeight() {
        // For example, a width of 984px gives 984 / 3.26 = 301.8, which the int cast truncates to
        // 301px.
        return (int) (this.getReallyWidth() / 3.26f);
    }

    private int getReallyWidth() {
        int realScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // The full display width minus 32dp. For example, 1080px at density 3 gives 1080 - 96 =
        // 984px.
        return (int) (realScreenWidth - AndroidUnit.DP.toPx(32.0f));
    }

    @Override
    protected BannerBasePagerAdapter<HomeBannerItemModel> createAdapter() {
        // The cast needs the view to be built with an Activity context, or it throws
        // ClassCastException.
        return new HomeBannerAdapter((Activity) getContext(), getReallyWidth(), getReallyHeight());
    }

    @Override
    public void onItemClick(View view, int position) {
        PageManagerService iinkePageManager = ServiceCenter.resolve(PageManagerService.class);
        // The position indexes the adapter's item list directly, and "ticker" is passed to openUrl
        // as its third argument.
        iinkePageManager.openUrl(getContext(), adapter.getItems().get(position).jmp_url, "ticker");
        trackClick(adapter.getItems().get(position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_head_banner;
    }

    /**
     * 外部传入数据
     *
     * @param list
     */
    public void setTabBannerModels(ArrayList<HomeBannerItemModel> list) {
        setData(list);
    }

    @Override
    public void setData(List<HomeBannerItemModel> dataList) {
        // The adapter receives the list even when it is null or empty, so old slides are replaced
        // before visibility is decided.
        adapter.setData(dataList);
        if (dataList != null && dataList.size() > 0) {
            // The loop is stopped before the indicator and pager are reset to index 0, so a
            // running loop cannot move the pager during the reset.
            stopLoop2();
            this.setVisibility(View.VISIBLE);
            int count = dataList.size();
            indicator.setCount(count);
            indicator.setCurrentIndex(0);
            viewPager.setCurrentItem(0);
            // With one banner the indicator is hidden and the loop stays stopped. With two or
            // more, the indicator shows and looping starts.
            if ((count < 2)) {
                indicator.setVisibility(View.GONE);
                stopLoop2();
            } else {
                indicator.setVisibility(View.VISIBLE);
                startLoop2();
            }
        } else {
            stopLoop2();
            this.setVisibility(View.GONE);
        }
    }

    private void trackClick(HomeBannerItemModel banner) {
        // A null item skips tracking, but the URL has already been opened by then.
        if (banner != null) {
            if (myVerifyBanner) {
                TrackApplyMedalBannerClick trackBannerClick = new TrackApplyMedalBannerClick();
                Trackers.sendTrackData(trackBannerClick);
            } else {
                TrackBannerClick trackBannerClick = new TrackBannerClick();
                trackBannerClick.banner_id = "" + banner.id;
                Trackers.sendTrackData(trackBannerClick);
            }
        }
    }

}
