/*
 * Shows one category of the effect picker. loadEffects asks an EffectSetPresenter for the
 * category's effect set, and the presenter calls back into setEffectCategory, showLoading and
 * hideLoading. setEffectCategory splits the effects into pages of getPageSize() items and builds
 * one grid view per page on the RxJava computation scheduler. It then swaps in the new page lists
 * on the main thread and binds them to a ViewPager with a SlidingIndicator. refreshSelected later
 * redraws the grid page that holds a given effect so its selection state is drawn again.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.effect.adapter.EffectGridAdapter;
import com.quavatro.cyvozo.business.shortvideo.effect.presenter.EffectSetPresenter;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetEntity;
import com.quavatro.cyvozo.business.shortvideo.ui.view.FixGridView;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EffectCategoryItemView extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, EffectSetView {
    private ViewPager viewPager;
    private SlidingIndicator indicator;
    private EffectSetPresenter presenter;
    /**
     * Index of this category in the picker's category pager; it is handed to every grid adapter so
     * listener callbacks can name their source page.
     */
    private int categoryPosition;

    /**
     * Last set passed to setEffectCategory, compared by reference to skip rebuilding when the same
     * object arrives again.
     */
    private EffectSetEntity effectSet;
    private EffectCategoryEntity category;
    private EffectCategoryItemView.EffectViewPagerAdapter pagerAdapter;

    /**
     * Each inner list is a subList of effectSet.effect_list covering one page, index-aligned with
     * pageViews.
     */
    private List<List<EffectEntity>> pageEntities;
    private List<View> pageViews;

    private InkeLoadingView loadingView;

    /**
     * Receives the select and click events raised by the grid adapters of every page built here.
     */
    private EffectSelectListener callBack;

    /**
     * Stores the category, position and listener that loadEffects and createPageView read later.
     */
    public EffectCategoryItemView(Context context, EffectCategoryEntity categoryEntity, int categoryPosition, EffectSelectListener callBack) {
        super(context);
        this.category = categoryEntity;
        this.callBack = callBack;
        this.categoryPosition = categoryPosition;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.effect_category_item_layout;
    }

    @Override
    protected void initViews() {
        // Registering this view as the page listener lets onPageSelected move the indicator as the
        // user swipes.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        indicator = (SlidingIndicator) findViewById(R.id.indicator);

        loadingView = (InkeLoadingView) findViewById(R.id.loading_view);

        // The presenter reports back to this view through the EffectSetView methods.
        presenter = new EffectSetPresenter(this);
    }

    @Override
    public void setEffectCategory(EffectSetEntity effectSetEntity) {
        // Reference comparison: the same object returns without work, while a different object
        // with equal content still triggers a full rebuild.
        if (this.effectSet != effectSetEntity) {
            this.effectSet = effectSetEntity;
            // The adapter is created once and reused; it reads the pageViews field on each call,
            // so it always reflects the lists published last.
            if (this.pagerAdapter == null) {
                pagerAdapter = new EffectCategoryItemView.EffectViewPagerAdapter();
            }

            // Split the effects into pages off the main thread, then bind the pager on the main thread
            final List<List<EffectEntity>> newPageEntities = new ArrayList<>();
            // Both lists are local to this call, so a rebuild still in progress fills its own
            // lists; whichever main-thread step runs last decides the pages shown.
            final List<View> newPageViews = new ArrayList<>();
            // Observable.just emits the captured set once; the first observeOn moves the splitting
            // step to the computation scheduler, and the second moves the publishing step to the
            // main thread.
            Observable.just(effectSet).observeOn(Schedulers.computation())
                    .doOnNext(new Action1() {
                        @Override
                        public void call(Object o) {
                            splitPages((EffectSetEntity) o);
                        }

                        public void splitPages(EffectSetEntity setEntity) {
                            List<EffectEntity> effectResourceEntities = setEntity.effect_list;
                            if (!CollectionUtils.isEmpty(effectResourceEntities)) {
                                int totalCount = effectResourceEntities.size();
                                // getPageSize returns 10, so the guard below is always passed with
                                // the current value.
                                int eachPageCount = getPageSize();
                                if (eachPageCount > 0) {
                                    int pageCount;
                                    // Example with 10 per page: 23 effects gives 23 % 10 = 3 and
                                    // 23 is not below 10, so 23 / 10 + 1 = 3 pages covering
                                    // [0,10), [10,20) and [20,23). 20 effects gives exactly 2
                                    // pages, and 5 effects gives 1.
                                    if (totalCount % eachPageCount == 0) {
                                        pageCount = totalCount / eachPageCount;
                                    } else if (totalCount < eachPageCount) {
                                        pageCount = 1;
                                    } else {
                                        pageCount = totalCount / eachPageCount + 1;
                                    }
                                    for (int i = 0; i < pageCount; i++) {
                                        int start = i * eachPageCount;
                                        int end = start + eachPageCount;
                                        // Clamps the last, partial page to the list end so subList
                                        // stays in range.
                                        if (end > totalCount) {
                                            end = totalCount;
                                        }
                                        // subList is a view backed by effect_list, not a copy, so
                                        // a structural change to effect_list afterwards
                                        // invalidates these page lists.
                                        List<EffectEntity> subList = effectResourceEntities.subList(start, end);
                                        newPageEntities.add(subList);
                                    }
                                    int size = newPageEntities.size();
                                    if (size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            // Each page gets its own grid and EffectGridAdapter
                                            // over its sublist.
                                            LinearLayout linearLayout = createPageView(newPageEntities.get(i), getContext());
                                            newPageViews.add(linearLayout);
                                        }
                                    }
                                }
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1() {
                        @Override
                        public void call(Object o) {
                            updatePager((EffectSetEntity) o);
                        }

                        public void updatePager(EffectSetEntity setEntity) {
                            // Publishes the pages built by the previous step on the main thread.
                            pageEntities = newPageEntities;
                            pageViews = newPageViews;
                            // With an empty or null effect list no pages were built, so the
                            // indicator gets a count of 0 and the pager shows nothing.
                            indicator.setCount(pageViews.size());
                            indicator.selectPosition(0);
                            // Setting the adapter again on every rebuild and moving to item 0
                            // always returns the pager to the first page.
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(0);
                            if (pagerAdapter != null) {
                                // Makes the pager re-read getCount and items from the newly
                                // published pageViews.
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .subscribe();
        }
    }

    @Override
    public void showLoading() {
        loadingView.show();
    }

    @Override
    public void hideLoading() {
        loadingView.hide();
    }

    public void loadEffects() {
        // Without a category or a category id nothing is requested, and the page stays empty.
        if (category != null && !StringUtils.isEmpty(category.category_id)) {
            presenter.loadEffectSet(category.category_id);
        }
    }

    /**
     * Items per page; createPageView also derives its column count from it, so 10 items fill 2
     * rows of 5 columns.
     */
    public int getPageSize() {
        return 10;
    }

    /**
     * Redraws only the grid page that contains preSelected, so that page's adapter draws the
     * effect's current isSelected flag again. It returns early until pages have been built.
     */
    public void refreshSelected(EffectEntity preSelected) {
        if (preSelected == null
                || CollectionUtils.isEmpty(pageEntities)
                || effectSet == null
                || CollectionUtils.isEmpty(effectSet.effect_list)
                || CollectionUtils.isEmpty(pageViews)) {
            return;
        }

        List<EffectEntity> effectList = effectSet.effect_list;
        // indexOf matches by equals; an effect that is not in this set gives -1 and nothing is
        // redrawn.
        int index = effectList.indexOf(preSelected);
        if (index >= 0) {
            int pageSize = getPageSize();
            int targetPageIndex = -1;
            // Finds the page whose range holds the index: with pageSize 10, index 23 matches i = 2
            // because 20 <= 23 < 30, which is the same as 23 / 10 but bounded by the number of
            // built pages.
            for (int i = 0; i < pageEntities.size(); i++) {
                int start = i * pageSize;
                int end = (i + 1) * pageSize;
                if (index >= start && index < end) {
                    targetPageIndex = i;
                    break;
                }
            }

            if (targetPageIndex != -1 && targetPageIndex < pageViews.size()) {
                LinearLayout pageView = (LinearLayout) pageViews.get(targetPageIndex);
                // Relies on the layout built by createPageView, where the grid is the first and
                // only child of each page's LinearLayout.
                GridView gridView = (GridView) pageView.getChildAt(0);
                EffectGridAdapter adapter = (EffectGridAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot on the page the pager now shows.
        indicator.selectPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one page: a vertical LinearLayout holding a FixGridView whose EffectGridAdapter shows
     * subList and reports events with this category and position.
     */
    @NonNull
    private LinearLayout createPageView(List<EffectEntity> subList, Context context) {
        ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(matchParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        int horizontalSpacing = DensityUtils.dp2px(context, 10.0F);
        FixGridView gridView = new FixGridView(context);
        int padingLR = DensityUtils.dp2px(context, 12.0F);
        gridView.setPadding(padingLR, 0, padingLR, 0);
        // Disabling motion event splitting stops the grid from sending separate touches to two
        // cells at once.
        gridView.setMotionEventSplittingEnabled(false);
        // 10 / 2 gives 5 columns.
        final int numColumns = getPageSize() / 2;
        gridView.setNumColumns(numColumns);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Fits the columns into the screen width minus both side paddings and the gaps between
        // columns. If dp2px gives 36 for 12dp and 30 for 10dp on a 1080px screen, then (1080 - 72
        // - 4 * 30) / 5 = 888 / 5 = 177px after integer division.
        final int columnWidth = (DensityUtils.getScreenWidth(context) - padingLR * 2 - (numColumns - 1) * horizontalSpacing) / numColumns;
        gridView.setColumnWidth(columnWidth);
        gridView.setCacheColorHint(0);
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(DensityUtils.dp2px(context, 10.0F));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalScrollBarEnabled(false);

        linearLayout.addView(gridView, gridParams);

        // The adapter receives the category and its position so selection callbacks identify which
        // page they came from.
        EffectGridAdapter adapter = new EffectGridAdapter(context, subList, category, categoryPosition, callBack);
        gridView.setAdapter(adapter);
        return linearLayout;
    }

    /**
     * Serves the prebuilt pageViews and creates no views itself.
     */
    private class EffectViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports 0 pages until the first rebuild has been published.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A prebuilt view can be added again because destroyItem removes it from the
            // container, so it has no parent when it comes back.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
