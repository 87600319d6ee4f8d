/*
 * Shows packers items in a ViewPager with a sliding indicator, or an empty-state container when
 * there is nothing to show. updateData splits the models into pages by their summed area rates. It
 * then hands the pages to PackersWallSliderAdapter and loads the current page's view, which it
 * finds by tag. onPageSelected loads each newly selected page the same way. Instances come only
 * from Builder, which fills the GiftWallConfig that sets the pager height and cell sizes.
 */
package com.cyvozo.gift.giftwall.slider.packers;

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
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersPageListener;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 背包礼物页面container
 */
public class PackersWallSliderContainer extends LinearLayout implements ViewPager.OnPageChangeListener {

    protected InkeViewPager pager;
    protected SlidingIndicator indicator;
    protected PackersWallSliderAdapter sliderAdapter;
    /**
     * Result of the last split; null when the input list was empty.
     */
    private List<List<PackersModel>> pages;
    /**
     * Index of the shown page, updated by onPageSelected and setCurrentPage.
     */
    protected int currentPage = 0;
    /**
     * Page index holding the selected model, set by each split.
     */
    private int defaultSelectedPage = 0;
    protected Context context;
    protected PackersPageListener callBack;
    protected LinearLayout containerLayout;
    protected LinearLayout defaultContainer;
    protected GiftWallConfig config;
    /**
     * Starts at 0, so the first non-empty update always notifies the adapter.
     */
    private int previousPageCount;


    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private PackersWallSliderContainer(Context context, GiftWallConfig config, PackersPageListener callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.config = config;
        this.setOrientation(VERTICAL);
        // The layout is attached to this view, so the findViewById calls in initViews can find its
        // children.
        LayoutInflater.from(this.context).inflate(R.layout.refactor_layout_packers, this, true);
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        defaultContainer = ((LinearLayout) findViewById(R.id.packers_wall_container_default_llyt));
        pager = (InkeViewPager) findViewById(R.id.pager);

        LinearLayout.LayoutParams params = (LayoutParams) pager.getLayoutParams();
        // The pager is exactly config.height tall, and the outer container is 11 dp taller than
        // that.
        params.height = config.height;
        pager.setLayoutParams(params);
        pager.addOnPageChangeListener(this);
        containerLayout = (LinearLayout) findViewById(R.id.gift_wall_slider_container_llyt);
        ViewGroup.LayoutParams containerlayoutParams = containerLayout.getLayoutParams();
        containerlayoutParams.height = this.config.height + DensityUtils.dp2px(getContext(), 11.0F);
        containerLayout.setLayoutParams(containerlayoutParams);
        indicator = (SlidingIndicator) findViewById(R.id.gallery_indicator);
        setupAdapter();
    }


    public View getCurrentRootView() {
        return containerLayout;
    }

    /**
     * setup pagerAdapter
     */
    protected void setupAdapter() {
        // The adapter is given currentPage as it is at construction, which is 0 here.
        sliderAdapter = new PackersWallSliderAdapter(context, config, callBack, currentPage);
        pager.setAdapter(sliderAdapter);
        StateListDrawable drawable = new StateListDrawable();
        // An empty state set matches every state, so the drawable is always used.
        drawable.addState(new int[]{}, getResources().getDrawable(config.indicatorDrawable));
        indicator.setIndicatorDrawable(drawable);
    }

    public int getDefaultSelectedPage() {
        return defaultSelectedPage;
    }


    public void showEmptyState() {
        defaultContainer.setVisibility(VISIBLE);
        pager.setVisibility(GONE);
        indicator.setVisibility(GONE);
    }

    public void updateData(List<PackersModel> data, PackersModel defaultModel) {
        //将全部礼物分页
        pages = splitIntoPages(data, defaultModel);
        // With no pages, only the empty-state container is shown.
        if (CollectionUtils.isEmpty(pages)) {
            defaultContainer.setVisibility(VISIBLE);
            pager.setVisibility(GONE);
            indicator.setVisibility(GONE);
        } else {
            defaultContainer.setVisibility(GONE);
            pager.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);

            int pageCount = pages.size();
            // The indicator stays visible only when there is more than one page.
            indicator.setVisibility(pageCount > 1 ? VISIBLE : GONE);
            indicator.setCount(pageCount);
            pager.setCurrentItem(currentPage);
            indicator.setCurrentPosition(currentPage);

            // The adapter always gets the new pages but is notified only when the page count
            // changes; with the same count, the current page view gets the new data below.
            sliderAdapter.setPages(pages);
            if (previousPageCount != pageCount) {
                sliderAdapter.notifyDataSetChanged();
            }

            previousPageCount = pageCount;

            // The view is null when the pager has no view with that tag; in that case nothing is
            // loaded here.
            View pageView = pager.findViewWithTag(sliderAdapter.getPageTag(currentPage));
            if (pageView != null) {
                PackersWallPageView giftWallPageView = (PackersWallPageView) pageView;
                giftWallPageView.setData(pages.get(currentPage));
            }
        }
    }


    /**
     * 分页
     */
    private List<List<PackersModel>> splitIntoPages(List<PackersModel> models, PackersModel selectedModel) {
        // Greedy packing. Items that are null or have no GiftModel are skipped. Each remaining
        // item's area is width rate × height rate, and it joins the current page while the total
        // stays at or below 1; otherwise it opens a new page. For example, four items of 0.5 × 0.5
        // fill one page exactly (1 − 0.75 is not below 0.25), and a fifth starts page two. An item
        // with area above 1 gets a page to itself. A running total of 0 means no page is open yet.
        List<List<PackersModel>> allPages = null;
        // Reset on each call, so if the selected model isn't found the first page is used.
        defaultSelectedPage = 0;
        if (CollectionUtils.isEmpty(models)) {
            allPages = null;
        } else {
            allPages = new ArrayList<List<PackersModel>>();
            List<PackersModel> page = null;
            double pageArea = 0;
            for (int i = 0; i < models.size(); i++) {
                PackersModel packersModel = models.get(i);
                if (packersModel != null && packersModel.getGiftModel() != null) {
                    double areaScale = packersModel.getWidthRate() * packersModel.getHeightRate();
                    if (pageArea != 0) {
                        if (!(1 - pageArea < areaScale)) {
                            //可以一页显示
                            page.add(packersModel);
                            pageArea += areaScale;
                        } else {
                            //new page
                            pageArea = 0;
                            page = new ArrayList<>();
                            allPages.add(page);
                            page.add(packersModel);
                            pageArea += areaScale;
                        }
                    } else {
                        page = new ArrayList<>();
                        allPages.add(page);
                        page.add(packersModel);
                        pageArea += areaScale;
                    }

                    // A match is by gift id. The current last page is the one that holds this
                    // item, and the last match wins.
                    if (selectedModel != null && selectedModel.getGiftModel() != null
                            && packersModel.getGiftModel().id == selectedModel.getGiftModel().id) {
                        int pageIndex = allPages.size();
                        if (pageIndex > 0) {
                            defaultSelectedPage = allPages.size() - 1;
                        }
                    }
                }
            }
        }
        return allPages;
    }


    public void setCurrentPage(int selectedPage) {
        // Out-of-range pages, or a call before the adapter and pager exist, are ignored.
        if (selectedPage >= 0
                && sliderAdapter != null
                && selectedPage < sliderAdapter.getCount()
                && pager != null) {
            currentPage = selectedPage;
            pager.setCurrentItem(selectedPage);
        }
    }

    public int getLastPage() {
        // Returns 0 when there is no adapter or no pages.
        return sliderAdapter != null && sliderAdapter.getCount() > 0 ? sliderAdapter.getCount() - 1 : 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator and currentPage in step, then loads that page's models into its view
        // if it can be found.
        indicator.setCurrentPosition(position);
        currentPage = position;

        if (!CollectionUtils.isEmpty(pages)) {
            List<PackersModel> models = pages.get(position);
            PackersWallPageView giftWallPageView = (PackersWallPageView) pager.findViewWithTag(sliderAdapter.getPageTag(position));
            if (giftWallPageView != null) {
                giftWallPageView.setData(models);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * The setters write into a config that is created only when the context passed in is non-null.
     */
    public static final class Builder {
        private Context context;
        private PackersPageListener callBack;
        private GiftWallConfig config;

        public Builder(Context context) {
            if (context != null) {
                this.context = context;
                config = new GiftWallConfig();
            }
        }


        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setBackgroundColor(@ColorRes int backgroundColor) {
            config.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setIndicatorDrawable(@DrawableRes int indicatorDrawable) {
            config.indicatorDrawable = indicatorDrawable;
            return this;
        }

        /**
         * This value is later resolved with getColor by the page decoration.
         */
        public Builder setDecorationColor(@DrawableRes int decorationColor) {
            config.decorationColor = decorationColor;
            return this;
        }

        public Builder setCallBack(PackersPageListener callBack) {
            this.callBack = callBack;
            return this;
        }

        /**
         * Height and width must be set before build: the container sizes the pager from them, and
         * the item adapter sizes each cell from them.
         */
        public PackersWallSliderContainer build() {
            return new PackersWallSliderContainer(context, config, callBack);
        }

    }

}
