/*
 * Shows the home "make friend" tab: a collapsible header holding a recommend slide view and an
 * optional banner, above a ViewPager with one feed page per label. init builds the layout,
 * presenters and views, and markReady starts loading. It requests the banner and either reuses
 * labels held in HomeFeedLabelCache or requests them from the label presenter, whose setFeedLabels
 * callback caches them and builds the pages. feedViews is shared with the pager adapter, and
 * currentPosition picks which page is shown and tracked. The cache's selected index is kept equal
 * to currentPosition. Every resume except the first after creation or release re-requests the
 * header and re-shows the current feed.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.contract.BannerView;
import com.quavatro.cyvozo.business.main.home.contract.HomeFeedLabelView;
import com.quavatro.cyvozo.business.main.home.contract.HomeLoopStarter;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.presenter.HomeBannerPresenter;
import com.quavatro.cyvozo.business.main.home.presenter.HomeFeedLabelPresenter;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerItemModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;
import com.quavatro.cyvozo.business.main.home.ui.event.TabSelectEvent;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFriendHallTabClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeMakeFriendView extends BaseTabView implements HomeFeedLabelView, HomeLoopStarter, BannerView, ViewPagerTabs.PageChangeListener {

    /**
     * Makes onResume skip its refresh on the first resume; onRelease sets it back to true, so the
     * first resume after a release is skipped too.
     */
    private boolean isFirst = true;

    private TextView titleView;
    private HomeFeedLabelPresenter labelPresenter;
    private ViewPagerTabs tabs;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Holds one HomeFeedView per label, in label order; the pager adapter reads this list
     * directly, so list index, pager position and cache tag position all line up.
     */
    private ArrayList<CyvoZoBaseView> feedViews = new ArrayList<>();
    /**
     * Index of the selected page in feedViews; it survives rebuilds, so every use first checks it
     * against feedViews.size().
     */
    private int currentPosition = 0;

    private HomeRecommendSlideView recommendSlideView;
    private AppBarLayout appBar;
    private LinearLayout headContainer;
    private HomeBannerPresenter feedPresenter;

    public HomeMakeFriendView(Context context) {
        super(context);
    }

    public HomeMakeFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // A tab page builds itself in init(), which ViewFactory calls (BaseTabView's init() does
        // not go on to onLoad()).
        super.init();
        setContentView(R.layout.layout_home_makefriend);

        initPresenters();
        initViews();
    }

    private void initViews() {
        createPageLoader(HomeMakeFriendView.this);
        headContainer = (LinearLayout) findViewById(R.id.ll_scroll_head);
        appBar = (AppBarLayout) findViewById(R.id.appbar_home);
        ViewParam viewParam = new ViewParam();
        viewParam.type = "home_head_recommend";
        viewParam.soucreFrom = "";
        // The recommend slide view is appended to the header container; setTopBannerView later
        // inserts a banner at index 0, above it.
        this.recommendSlideView = (HomeRecommendSlideView) ViewFactory.createView(getContext(), HomeRecommendSlideView.class, viewParam);
        headContainer.addView(this.recommendSlideView);

        tabs = (ViewPagerTabs) findViewById(R.id.vpt_feed);
        tabs.setWeightType(0);
        viewPager = (ViewPager) findViewById(R.id.vp_feed);
        titleView = (TextView) findViewById(R.id.tv_title_recent);
    }

    private void initPresenters() {
        feedPresenter = new HomeBannerPresenter(this);
        labelPresenter = new HomeFeedLabelPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IKLog.info("HomeMakeFriendView  onResume--->isFirst=" + isFirst);
        // Only resumes after the first one refresh: they reset the app bar, re-request the banner
        // and re-show the current feed page.
        if (!this.isFirst) {
            refresh();
        }
        this.isFirst = false;
    }

    @Override
    public void onHide() {
        super.onHide();

        pauseHeader();
        pauseFeedViews();
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // Resetting here means the next onResume after a release will not refresh, just like the
        // very first one.
        this.isFirst = true;

        if (this.feedPresenter != null) {
            this.feedPresenter.clearBanner();
        }

        // Calls onRelease on every child feed view, not only the visible one.
        resumeFeedViews();
    }

    @Override
    public void markReady() {
        super.markReady();
        // Header first and labels second: the banner request and the label or feed load both start
        // here.
        refreshHeader();
        refreshLabels();
    }

    private void refreshHeader() {
        // Resets the header to its fully expanded position before new banner data arrives.
        resetAppBarOffset();
        this.feedPresenter.requestTopBanner();
        recommendSlideView.markReady();
    }

    private void refreshLabels() {
        IKLog.info("HomeMakeFriendView-refresh-onRefreshData-" + HomeFeedLabelCache.getInstance().hasLabels());

        // A cache hit reuses the stored labels at once; otherwise the labels arrive later through
        // setFeedLabels, which builds the pages.
        if (HomeFeedLabelCache.getInstance().hasLabels()) {
            refreshFeedViews();
        } else {
            IKLog.info("HomeMakeFriendView-refresh-初始化Labels");
            this.labelPresenter.requestFeedLabels();
        }
    }

    /**
     * 检测是否有FeedView,没有的话,就添加
     */
    private void refreshFeedViews() {
        // Existing pages are only re-shown; pages are built from cached labels only when none
        // exist yet.
        if (!CollectionUtils.isEmpty(feedViews)) {
            refreshCurrentTab();
        } else {
            addFeedLabelViews(HomeFeedLabelCache.getInstance().getLabels());
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshHeader();
        resumeCurrentFeed();
    }

    /**
     * 刷新顶部Banner区域
     */
    @Override
    public void setTopBannerView(ArrayList<HomeBannerItemModel> models) {
        HomeBannerView tabBannerView;
        // With no banner data, a banner at index 0 is released and removed; if index 0 holds
        // something else, nothing changes.
        if (CollectionUtils.isEmpty(models)) {
            if (headContainer.getChildAt(0) instanceof HomeBannerView) {
                tabBannerView = (HomeBannerView) headContainer.getChildAt(0);
                tabBannerView.release();
                headContainer.removeView(tabBannerView);
            }
            return;
        }
        // An existing banner at index 0 is reused; otherwise a new one is inserted at index 0 so
        // it sits above the recommend slide view.
        if (headContainer.getChildAt(0) instanceof HomeBannerView) {
            tabBannerView = (HomeBannerView) headContainer.getChildAt(0);
        } else {
            tabBannerView = new HomeBannerView(getContext());
            headContainer.addView(tabBannerView, 0);
        }
        tabBannerView.setTabBannerModels(models);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides every page before switching, then shows and tracks the newly selected one.
        pauseFeedViews();
        currentPosition = position;
        refreshCurrentTab();
    }

    private void pauseFeedViews() {
        if (!CollectionUtils.isEmpty(feedViews)) {
            for (CyvoZoBaseView view : feedViews) {
                view.onHide();
            }
        }
    }

    private void resumeFeedViews() {
        if (!CollectionUtils.isEmpty(feedViews)) {
            for (CyvoZoBaseView view : feedViews) {
                view.onRelease();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void resumeCurrentFeed() {
        // With no pages yet, resuming falls back to loading labels, so the pager can still be
        // built after an earlier failed or empty load.
        if (CollectionUtils.isEmpty(feedViews)) {
            refreshLabels();
        } else {
            // The size check keeps a stale index from failing: for example, currentPosition 3 with
            // only 2 pages shows nothing.
            if (feedViews.size() > currentPosition && feedViews.get(currentPosition) instanceof HomeFeedView) {
                ((HomeFeedView) feedViews.get(currentPosition)).onShow2();
                sendTabTrack();
            }
        }
    }

    public void pauseHeader() {
        if (this.recommendSlideView != null) {
            this.recommendSlideView.onHide();
        }
    }

    public void resumeHeader() {
        if (this.recommendSlideView != null) {
            this.recommendSlideView.hasData();
        }
    }

    public AppBarLayout getAppbar_home() {
        return appBar;
    }

    /**
     * AppBar需要偏移的高度
     */
    public int getAppbarOffsetHeight() {
        // Sum of the measured heights of the tab strip and the title, e.g. 120 + 60 = 180 px; it
        // returns 0 before initViews has found the tabs.
        return tabs == null ? 0 : tabs.getMeasuredHeight() + titleView.getMeasuredHeight();
    }

    /**
     * 重置滑动偏移量
     */
    private void resetAppBarOffset() {
        // Only an AppBarLayout.Behavior exposes the offset, so any other behavior leaves the
        // header as it is.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    @Override
    public void startLoop() {
        // Forwards the loop start to the visible feed page, if one exists, then expands the
        // header.
        if (!CollectionUtils.isEmpty(feedViews)) {
            if (feedViews.size() > currentPosition && feedViews.get(currentPosition) instanceof HomeFeedView) {
                ((HomeFeedView) feedViews.get(currentPosition)).startLoop();
            }
        }
        resetAppBarOffset();
    }

    @Override
    public void setFeedLabels(ArrayList<HomeFeedLabelModel> labels) {
        // Empty labels build no pages and leave the cache untouched; a TabSelectEvent for index 0
        // is posted instead.
        if (CollectionUtils.isEmpty(labels)) {
            IKLog.info("HomeMakeFriendView-refreshTags-tags is empty");
            EventBus.getDefault().post(new TabSelectEvent(0, true));
        } else {
            IKLog.info("HomeMakeFriendView-refreshTags-tags is save");
            // The labels are cached before the pages are built, because getPageTitle and
            // sendTabTrack read names from the cache by position.
            HomeFeedLabelCache.getInstance().setLabels(labels);
            addFeedLabelViews(labels);
        }
    }

    /**
     * 添加FeedTag
     */
    private void addFeedLabelViews(ArrayList<HomeFeedLabelModel> tags) {
        IKLog.info("HomeMakeFriendView-addFeedLabelView");

        // Old pages are hidden and released before the list is emptied and refilled.
        clearFeedViews();

        feedViews.clear();
        if (!CollectionUtils.isEmpty(tags)) {
            for (int i = 0; i < tags.size(); i++) {
                HomeFeedLabelModel label = tags.get(i);
                IKLog.info("HomeMakeFriendView-addFeedLabelView-label name is " + label.tag_name);
                ViewParam param = new ViewParam();
                param.index = label.tagid;
                param.title = label.tag_name;
                CyvoZoBaseView view = ViewFactory.createView(getContext(), HomeFeedView.class, param);
                // Each page's view tag is its position in the label list.
                view.setTag(i);
                feedViews.add(view);
            }

            // The pager is set up only when at least one page was built; an empty label list
            // leaves the old adapter with a count of 0.
            initFeedPager();
        }
    }

    private void clearFeedViews() {
        if (!CollectionUtils.isEmpty(feedViews)) {
            pauseFeedViews();
            resumeFeedViews();
        }
    }

    /**
     * feed pager
     */
    private void initFeedPager() {
        IKLog.info("HomeMakeFriendView-initFeedLabelView");
        if (viewPager == null || tabs == null) {
            IKLog.info("HomeMakeFriendView-initFeedLabelView-view is null");
            return;
        }

        // The adapter is created once; later rebuilds just notify it, and getItemPosition returns
        // POSITION_NONE for views no longer in feedViews, so those old pages are dropped.
        if (pagerAdapter == null) {
            pagerAdapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    // The count follows feedViews live, so a cleared list shows no pages until
                    // notifyDataSetChanged is called.
                    return HomeMakeFriendView.this.feedViews == null ? 0 : HomeMakeFriendView.this.feedViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Pages are built ahead of time in addFeedLabelViews; this only attaches the
                    // existing view for that position.
                    container.addView(feedViews.get(position));
                    return feedViews.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getItemPosition(@NonNull Object object) {
                    int index = feedViews.indexOf(object);
                    return index >= 0 ? index : POSITION_NONE;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // The title is looked up by position in the cache, so it matches the page only
                    // while the cache labels keep the same order as feedViews.
                    return HomeFeedLabelCache.getInstance().getTagName(position);
                }

                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.setPrimaryItem(container, position, object);
                }
            };
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        tabs.setSidePadding(10);
        // The tab strip is bound to the pager again and gets this view as its page-change listener
        // on every rebuild.
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        // Restores the previous selection after a rebuild, then shows and tracks that page.
        viewPager.setCurrentItem(currentPosition);
        refreshCurrentTab();
        IKLog.info("HomeMakeFriendView-initFeedLabelView-end");
    }

    /**
     * 刷新当前有效的标签页面
     */
    private void refreshCurrentTab() {
        IKLog.info("HomeMakeFriendView-currentRefreshTab-start");
        // The index must be set in the cache before sendTabTrack, because sendTabTrack reads the
        // selected label from the cache.
        if (feedViews.size() > currentPosition && feedViews.get(currentPosition) instanceof HomeFeedView) {
            pauseFeedViews();
            HomeFeedLabelCache.getInstance().setSelectedIndex(currentPosition);
            ((HomeFeedView) feedViews.get(currentPosition)).onShow2();
            sendTabTrack();
        }
    }

    private void sendTabTrack() {
        HomeFeedLabelModel labelModel = HomeFeedLabelCache.getInstance().getSelectedLabel();
        if (labelModel != null) {
            TrackFriendHallTabClick track = new TrackFriendHallTabClick();
            // "" + tagid is never empty, so label_id is always tagid as a string; label_name falls
            // back to "" when the name is null or empty.
            track.label_id = TextUtils.isEmpty("" + labelModel.tagid) ? "" : "" + labelModel.tagid;
            track.label_name = TextUtils.isEmpty(labelModel.tag_name) ? "" : labelModel.tag_name;
            Trackers.sendTrackData(track);
        }
    }

}
