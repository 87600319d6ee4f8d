/*
 * Shows the gift list as swipeable pages: setData splits the gifts into pages by area, hands them
 * to the adapter and indicator, and refreshes the page already on screen. Each gift's widthRate
 * times heightRate is its share of one page, and a new page starts when the next gift no longer
 * fits. onPageSelected keeps currentPage and the indicator in step with swipes, reloads the
 * selected page and asks the callback to show or hide that page's banner. Instances come only from
 * Builder, whose config sets the pager height, background and indicator drawable.
 */
package com.cyvozo.gift.giftwall.slider;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.config.GiftWallConfig;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.page.GiftWallPageView;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物墙滑动容器，容器包含三部分{@link #viewPager}、{@link #indicator}、{@link #adapter}
 */
public class GiftWallSliderContainer extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The last paging from setData; it becomes null when setData gets no gifts, which makes
     * onPageSelected skip its refresh.
     */
    private List<List<GiftModel>> pages;
    protected InkeViewPager viewPager;
    protected SlidingIndicator indicator;
    protected GiftWallSliderAdapter adapter;
    /**
     * Page count from the previous setData, 0 at first; a change in it is what triggers
     * notifyDataSetChanged.
     */
    private int pageCount;
    /**
     * Updated by onPageSelected and reused by setData, so the same page stays shown after new data
     * arrives.
     */
    protected int currentPage = 0;
    /**
     * -1 unless the last paginate call found the default gift id.
     */
    private int defaultSelectedPage = -1;
    protected Context context;
    protected GiftWallConfig config;
    protected GiftWallSliderCallback callBack;

    private GiftWallSliderContainer(Context context, GiftWallConfig config, GiftWallSliderCallback callBack) {
        super(context);
        this.context = context;
        this.config = config;
        this.callBack = callBack;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.refactor_normal_centre, this, true);
        init();
    }

    private void init() {
        // A backgroundColor of 0 or below falls back to business_giftwall_color.
        setBackgroundResource(config.backgroundColor <= 0 ? R.color.business_giftwall_color : config.backgroundColor);
        viewPager = (InkeViewPager) findViewById(R.id.pager);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Only the height is taken from config; the pager keeps its width from the layout.
        layoutParams.height = config.height;
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(this);
        indicator = (SlidingIndicator) findViewById(R.id.gallery_indicator);
        setupAdapter();
    }

    protected void setupAdapter() {
        // The adapter keeps the currentPage passed here, 0 when called from init, and never sees
        // later changes to it.
        adapter = new GiftWallSliderAdapter(context, config, callBack, currentPage);
        viewPager.setAdapter(adapter);
        StateListDrawable drawable = new StateListDrawable();
        // An empty state set matches every state, so this drawable is used whatever state the
        // indicator is in.
        drawable.addState(new int[]{}, getResources().getDrawable(config.indicatorDrawable));
        indicator.setIndicatorDrawable(drawable);
    }

    // 刷新礼物数据
    public void setData(List<GiftModel> data, int defaultSelectId) {
        pages = paginate(data, defaultSelectId);
        // Null or empty input leaves the old pages on screen, since the adapter is not touched,
        // although pages and defaultSelectedPage have already been reset.
        if (CollectionUtils.isEmpty(pages)) {
            return; // 没有礼物数据则不更新
        }

        int countPage = pages.size();

        // 仅一页数据时隐藏指示器
        indicator.setVisibility(countPage <= 1 ? GONE : VISIBLE);

        indicator.setCount(countPage);
        viewPager.setCurrentItem(currentPage);
        indicator.selectPosition(currentPage);
        // The adapter always gets the new pages but is notified only when the page count changes;
        // with the same count, the new data is pushed into the visible page below.
        adapter.setPages(pages);
        if (pageCount != countPage) {
            adapter.notifyDataSetChanged();
        }

        pageCount = countPage;

        // The lookup matches the Integer tag the adapter set, and finds nothing if that page has
        // not been built yet.
        View pageView = viewPager.findViewWithTag(currentPage); // 找到对应的GiftWallPageView
        if (null != pageView) {
            GiftWallPageView giftWallPageView = ((GiftWallPageView) pageView);
            giftWallPageView.setData(pages.get(currentPage));
        }
    }

    /**
     * 外部调用 选中 page
     *
     * @param selectedPage 选中page index
     */
    public void selectPage(int selectedPage) {
        // With 3 pages only 0, 1 and 2 pass; anything else, or a missing adapter or pager, is
        // ignored.
        if (selectedPage < 0 || null == adapter || selectedPage >= adapter.getCount() || null == viewPager) {
            return;
        }
        viewPager.setCurrentItem(selectedPage);
    }

    /**
     * 获取商品数量最后一页page index
     */
    public int getLastPage() {
        // Returns 0 both for a single page and for no pages.
        return null != adapter && adapter.getCount() > 0 ? adapter.getCount() - 1 : 0;
    }

    /**
     * 获取选中的礼物所在选中的第几页
     */
    public int getDefaultSelectedPage() {
        return this.defaultSelectedPage;
    }

    private List<List<GiftModel>> paginate(List<GiftModel> giftModels, int defaultSelectId) {
        // Null, not an empty list, is returned for null or empty input.
        List<List<GiftModel>> giftModelArrayList = null;
        defaultSelectedPage = -1;
        if (!CollectionUtils.isEmpty(giftModels)) {
            giftModelArrayList = new ArrayList<>();
            double pageArea = 0;
            List<GiftModel> pageGiftModels = null;
            for (int i = 0; i < giftModels.size(); i++) {
                GiftModel giftModel = giftModels.get(i);
                // Null gifts are skipped and take up no room.
                if (null == giftModel) {
                    continue;
                }

                double itemArae = giftModel.widthRate * giftModel.heightRate;
                // With 0.5 by 0.5 gifts (area 0.25 each), page one takes four gifts and reaches
                // 1.0; for the fifth, 1 - 1.0 is 0, below 0.25, so it opens page two. Because
                // pageArea == 0 also opens a page, a gift of area 0 that opens a page stays alone
                // on it, and a gift larger than a whole page sits alone too.
                if (pageArea == 0 || (1 - pageArea < itemArae)) {
                    pageArea = 0;
                    pageGiftModels = new ArrayList<>();
                    giftModelArrayList.add(pageGiftModels);
                }
                pageGiftModels.add(giftModel);
                pageArea += itemArae;

                // 取默认选中项的礼物id所在的page
                if (giftModel.id == defaultSelectId) {
                    int pageSize = giftModelArrayList.size();
                    if (pageSize > 0) {
                        // This records the index of the page just filled; if the id repeats, the
                        // last match wins, and if it is absent, the value stays -1.
                        defaultSelectedPage = giftModelArrayList.size() - 1;
                    }
                }
            }
        }

        return giftModelArrayList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indicator.selectPosition(position);
        this.currentPage = position;
        // 选中某页后根据是否有gift数据，设置背景banner的显示或隐藏
        if (!CollectionUtils.isEmpty(pages)) {

            // 根据position找到对应的GiftWallPageView，刷新数据
            List<GiftModel> giftModels = pages.get(position);
            // Every page the adapter builds is a GiftWallPageView, so the cast holds for any tag
            // match.
            GiftWallPageView giftWallPageView = (GiftWallPageView) viewPager.findViewWithTag(position);
            if (null != giftWallPageView) {
                giftWallPageView.setData(giftModels);
            }

            if (!CollectionUtils.isEmpty(giftModels)) {
                GiftModel giftModel = giftModels.get(0);
                // The banner is hidden only when the page's first gift has a non-empty
                // h5_banner_url; a null first gift or an empty page shows it.
                if (giftModel == null || StringUtils.isEmpty((CharSequence) giftModel.h5_banner_url)) {
                    callBack.setBannerVisibility(position, View.VISIBLE);
                } else {
                    callBack.setBannerVisibility(position, View.GONE);
                }
            } else {
                callBack.setBannerVisibility(position, View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static final class Builder {
        private Context context;
        private GiftWallConfig config;
        private GiftWallSliderCallback callBack;

        public Builder(Context context) {
            // A null context leaves both context and config unset.
            if (context == null) {
                return;
            }
            this.context = context;
            config = new GiftWallConfig();
        }

        /**
         * Becomes the ViewPager height in init and, at build, the unit height.
         */
        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        /**
         * Used only as unitWidth here; the pager's own width comes from its layout.
         */
        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setBackgroundColor(@ColorRes int backgroundColor) {
            config.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Loaded in setupAdapter as the indicator's drawable, so it must name a drawable resource.
         */
        public Builder setIndicatorDrawable(@DrawableRes int indicatorDrawable) {
            config.indicatorDrawable = indicatorDrawable;
            return this;
        }

        public Builder setDecorationColor(@DrawableRes int decorationColor) {
            config.decorationColor = decorationColor;
            return this;
        }

        public Builder setCallBack(GiftWallSliderCallback callBack) {
            this.callBack = callBack;
            return this;
        }

        /**
         * Each call makes a new container that shares this builder's config object.
         */
        public GiftWallSliderContainer build() {
            // A gift's width and height rates are parts of one page.
            config.unitWidth = config.width;
            config.unitHeight = config.height;
            return new GiftWallSliderContainer(context, config, callBack);
        }

    }
}
