/*
 * Builds and drives a horizontal tab strip: init lays an indicator layer under a row of title
 * views, both taken from the IndicatorAdapter, either stretched to the width or inside a
 * horizontal scroll view. The host feeds pager events into onPageScrolled, onPageSelected and
 * onPageScrollStateChanged; each updates the PagerIndicatorHelper, the indicator and any external
 * listener. The helper holds count, current index and scroll state, and is given this strip as its
 * PagerScrollListener, whose onEnter, onLeave, onSelected and onDeselected pass each call to the
 * title at that index. Views are built on attach or on an adapter change, and title bounds are
 * measured anew on every layout.
 */
package com.quavatro.cyvozo.business.main.topbar.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.business.main.topbar.common.PositionData;
import com.quavatro.cyvozo.business.main.topbar.helper.PagerIndicatorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip a MagicIndicator holds: a row of titles from the adapter with the indicator
 * drawn over it. In adjust mode the titles share the width by their page widths; otherwise the
 * row scrolls and keeps the current title centred.
 */
public class CommonNavigator extends FrameLayout implements IndicatorNavigator, PagerIndicatorHelper.PagerScrollListener {

    /**
     * The pager's callbacks, as the strip passes them on.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * onLayout reselects only when the helper's stored state equals this idle value, so a layout
     * during a drag or settle leaves the strip alone.
     */
    private static final int SCROLL_STATE_IDLE = 0;

    /**
     * Null in adjust mode; every auto-scroll step checks it, so adjust mode never scrolls.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private LinearLayout indicatorContainer;
    private PagerIndicator indicator;
    private IndicatorAdapter adapter;
    /**
     * The count must be set on it before init, since title creation loops up to its total.
     */
    private final PagerIndicatorHelper helper = new PagerIndicatorHelper();
    private boolean adjustMode;
    /**
     * When true, each layout while idle re-applies the current selection so titles, indicator and
     * scroll position match the new bounds.
     */
    private boolean reselectWhenLayout = true;
    /** Where the current title is kept across the width: 0.5 is the middle. */
    private float scrollPivotX = 0.5f;
    /**
     * Rebuilt in place on every layout: one entry per title child found, in child order, with
     * coordinates relative to the title row.
     */
    private final List<PositionData> positionDataList = new ArrayList<>();
    private OnPageChangeListener onPageChangeListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The count goes to the helper before init, because initTitlesAndIndicator creates one
            // title per helper count.
            helper.setTotalCount(adapter.getCount());
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        helper.setNavigatorScrollListener(this);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setReselectWhenLayout(boolean reselectWhenLayout) {
        this.reselectWhenLayout = reselectWhenLayout;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public IndicatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(IndicatorAdapter adapter) {
        // Setting the same adapter again does nothing, so the observer is never registered twice.
        if (this.adapter == adapter) {
            return;
        }
        // Unregister first so a replaced adapter's changes no longer rebuild this strip.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            helper.setTotalCount(adapter.getCount());
            // titleContainer exists only after init has run, first on attach; then a change notice
            // is sent so the strip rebuilds for the new adapter, otherwise onAttach builds it
            // later.
            if (titleContainer != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // With no adapter the count drops to zero and init leaves only empty containers,
            // clearing old titles and indicator.
            helper.setTotalCount(0);
            init();
        }
    }

    public PagerTitleView getPagerTitleView(int index) {
        // Before init there are no titles; an out-of-range index gives a null child, which fails
        // the instanceof check, so callers get null rather than an exception.
        if (titleContainer == null) {
            return null;
        }
        View child = titleContainer.getChildAt(index);
        return child instanceof PagerTitleView ? (PagerTitleView) child : null;
    }

    public PagerIndicator getPagerIndicator() {
        return indicator;
    }

    private void init() {
        // Every build starts from scratch, dropping the old title and indicator views.
        removeAllViews();
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new LinearLayout(getContext());
        FrameLayout content = new FrameLayout(getContext());
        // The indicator layer is added first so the titles draw on top of it.
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The mode is read only here, so a setAdjustMode call takes effect at the next init.
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            // fillViewport stretches a short title row to the full width, while the content's wrap
            // width lets a long row scroll past it.
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        initTitlesAndIndicator();
    }

    private void initTitlesAndIndicator() {
        // Cleared first so a strip without an adapter keeps no stale indicator.
        indicator = null;
        if (adapter == null) {
            return;
        }
        for (int i = 0, count = helper.getTotalCount(); i < count; i++) {
            PagerTitleView titleView = adapter.getTitleView(getContext(), i);
            // Titles that are not Views are skipped and never added.
            if (titleView instanceof View) {
                LinearLayout.LayoutParams lp;
                // Width 0 plus weight shares the row by page width: weights 1, 1 and 2 across 400
                // px give 100, 100 and 200 px.
                if (adjustMode) {
                    lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = adapter.getPageWidth(getContext(), i);
                } else {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                titleContainer.addView((View) titleView, lp);
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            View indicatorView = (View) indicator;
            // A view can have only one parent, so an indicator still attached elsewhere is
            // detached before being added here.
            if (indicatorView.getParent() instanceof ViewGroup) {
                ((ViewGroup) indicatorView.getParent()).removeView(indicatorView);
            }
            indicatorContainer.addView(indicatorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds are read after super.onLayout because child positions are final only then.
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        preparePositionData();
        if (indicator != null) {
            indicator.setPositionDataList(positionDataList);
        }
        // Re-applies the current page with zero offset; this also sends both calls to the external
        // listener on each such layout.
        if (reselectWhenLayout && helper.getScrollState() == SCROLL_STATE_IDLE) {
            onPageSelected(helper.getCurrentIndex());
            onPageScrolled(helper.getCurrentIndex(), 0.0f, 0);
        }
    }

    private void preparePositionData() {
        positionDataList.clear();
        // Before init there is nothing to measure, so the list stays empty.
        if (titleContainer == null) {
            return;
        }
        for (int i = 0, count = helper.getTotalCount(); i < count; i++) {
            View view = titleContainer.getChildAt(i);
            // The helper's count can exceed the children present, as when titles were skipped;
            // missing children are dropped, so the list can be shorter than the count.
            if (view == null) {
                continue;
            }
            PositionData data = new PositionData();
            data.left = view.getLeft();
            data.top = view.getTop();
            data.right = view.getRight();
            data.bottom = view.getBottom();
            // Titles that report inner content bounds give them; others use their full bounds as
            // content bounds too.
            if (view instanceof PositionedPagerTitleView) {
                PositionedPagerTitleView positioned = (PositionedPagerTitleView) view;
                data.contentLeft = positioned.getContentLeft();
                data.contentTop = positioned.getContentTop();
                data.contentRight = positioned.getContentRight();
                data.contentBottom = positioned.getContentBottom();
            } else {
                data.contentLeft = data.left;
                data.contentTop = data.top;
                data.contentRight = data.right;
                data.contentBottom = data.bottom;
            }
            positionDataList.add(data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter != null) {
            helper.onPageScrolled(position, positionOffset, positionOffsetPixels);
            if (indicator != null) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            // Auto-scroll runs only outside adjust mode and for a position that has measured data.
            if (scrollView != null && !positionDataList.isEmpty() && position >= 0 && position < positionDataList.size()) {
                // next is clamped to the last title, so on the last page both targets match and
                // the row holds still.
                int next = Math.min(positionDataList.size() - 1, position + 1);
                PositionData current = positionDataList.get(position);
                PositionData nextData = positionDataList.get(next);
                // The target puts the title's centre at scrollPivotX of the width: with width 400,
                // pivot 0.5, centres 300 and 500 and offset 0.25, the targets are 100 and 300 and
                // the row scrolls to 150. HorizontalScrollView clamps negative or excess values to
                // its range.
                float scrollTo = current.horizontalCenter() - scrollView.getWidth() * scrollPivotX;
                float nextScrollTo = nextData.horizontalCenter() - scrollView.getWidth() * scrollPivotX;
                scrollView.scrollTo((int) (scrollTo + (nextScrollTo - scrollTo) * positionOffset), 0);
            }
        }
        // The external listener is called even when no adapter is set.
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter != null) {
            // The helper's index is what onLayout reselects later, so it is updated on every
            // selection.
            helper.onPageSelected(position);
            if (indicator != null) {
                indicator.onPageSelected(position);
            }
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (adapter != null) {
            // Stored here and read by onLayout to decide whether reselecting is allowed.
            helper.setScrollState(state);
            if (indicator != null) {
                indicator.onScrollStateChanged(state);
            }
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttach() {
        // Views are built on attach; before that, setAdapter only records the adapter and count.
        init();
    }

    /**
     * Nothing is torn down here; the observer stays registered until the adapter is replaced.
     */
    @Override
    public void onDetach() {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        PagerTitleView titleView = getPagerTitleView(index);
        // Calls for indexes without a title view are dropped.
        if (titleView != null) {
            titleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        PagerTitleView titleView = getPagerTitleView(index);
        if (titleView != null) {
            titleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        PagerTitleView titleView = getPagerTitleView(index);
        if (titleView != null) {
            titleView.onSelected(index, totalCount);
        }
        // After the title's own selection, the row smooth-scrolls to put its centre at the pivot:
        // a centre at 700 with width 400 and pivot 0.5 scrolls to 500.
        if (scrollView != null && index >= 0 && index < positionDataList.size()) {
            PositionData data = positionDataList.get(index);
            scrollView.smoothScrollTo((int) (data.horizontalCenter() - scrollView.getWidth() * scrollPivotX), 0);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        PagerTitleView titleView = getPagerTitleView(index);
        if (titleView != null) {
            titleView.onDeselected(index, totalCount);
        }
    }
}
