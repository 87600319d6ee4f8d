/*
 * Shows the bubble game ranking as two tabbed pages in a ViewPager, today first and yesterday
 * second. Each page is a RankListView created once in initViews and kept for the life of this
 * view; the pager adapter only attaches and detaches those same instances. setPresent forwards the
 * presenter to both pages, setRank sends data to a page by catalog index, and selecting a page
 * tells that page it is shown.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;

import java.util.ArrayList;
import java.util.List;

public class BubbleRankView extends CustomBaseViewLinear implements ViewPagerTabs.PageChangeListener {
    ViewPager pager;
    List<RankListView> rankViews;
    IGameBubblePresenter presenter;

    public BubbleRankView(Context context) {
        super(context);
    }

    public BubbleRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_rank;
    }

    @Override
    protected void initViews() {
        String[] titles = {
                getResources().getString(R.string.bubble_rank_today),
                getResources().getString(R.string.bubble_rank_yesterday)
        };
        rankViews = new ArrayList<RankListView>();
        {
            RankListView todayRank = (RankListView) ViewFactory.createView(getContext(), RankListView.class, null);
            // The catalog value is the enum ordinal, which is also the page index that setRank
            // uses.
            todayRank.setCatalog(RCatalog.TODAY.ordinal());
            // presenter may still be null at this point; setPresent later passes the real one to
            // both pages.
            todayRank.setPresent(presenter);
            rankViews.add(todayRank);
        }
        {
            RankListView yesterdayRank = (RankListView) ViewFactory.createView(getContext(), RankListView.class, null);
            yesterdayRank.setCatalog(RCatalog.YESTERDAY.ordinal());
            yesterdayRank.setPresent(presenter);
            rankViews.add(yesterdayRank);
        }

        pager = (ViewPager) findViewById(R.id.bubble_rank_pager);
        RankAdapter adapter = new RankAdapter(rankViews, titles);
        pager.setAdapter(adapter);
        ViewPagerTabs rankTabs = (ViewPagerTabs) findViewById(R.id.bubble_rank_tab);
        rankTabs.setSidePadding(20);
        rankTabs.setViewPager(pager);
        rankTabs.setOnPageChangeListener(this);
    }

    public void setPresent(IGameBubblePresenter present) {
        presenter = present;
        for (RankListView view : rankViews) {
            view.setPresent(present);
        }
    }

    /**
     * Returns to the today page without animation. When it is already on that page no page change
     * fires, so onShow is called directly to refresh it.
     */
    public void resetToTopRank() {
        if (!rankViews.isEmpty()) {
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0, false);
            } else {
                rankViews.get(0).onShow();
            }
        }
    }

    /**
     * catalog must be 0 or 1, matching the RCatalog ordinals, because it indexes the page list
     * directly.
     */
    public void setRank(int catalog, List<GameBubbleRank.Rank> rank, boolean all) {
        if (!rankViews.isEmpty()) {
            rankViews.get(catalog).setRank(rank, all);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (!rankViews.isEmpty()) {
            rankViews.get(position).onShow();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The order of these constants sets both the page order and the catalog numbers.
     */
    enum RCatalog {
        TODAY,
        YESTERDAY,
    }

    /**
     * Pager adapter over fixed, prebuilt views. instantiateItem adds the stored view and returns
     * it as the page key, which is why isViewFromObject compares identity. destroyItem only
     * detaches the view, so it can be added again later. titles needs one entry for each view.
     */
    private static final class RankAdapter extends PagerAdapter {
        private final List<RankListView> views;
        private final String[] titles;

        public RankAdapter(List<RankListView> views, String[] titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
