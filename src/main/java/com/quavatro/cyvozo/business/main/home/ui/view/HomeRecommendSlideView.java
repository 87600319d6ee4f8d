/*
 * Shows recommendation lists as swipeable pages, one child view per tag, with a tab strip and a
 * "more" entry. In "home_head_recommend" mode it uses HomeHeadRecommendView children, asks the
 * presenter for tags when the shared HomeRecommendTagStore is empty, and listens on EventBus for
 * header and footer visibility events. In other modes it uses HomeRecommendView children built
 * from tags already in the store. setTags saves tags to the store and builds the children,
 * initPager binds adapter, tabs and page listener, and showCurrentView marks the selected child
 * ready. Selecting a page hides every child and then marks the new one ready.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagStore;
import com.quavatro.cyvozo.business.main.home.presenter.HomeHeadRecommendPresenter;
import com.quavatro.cyvozo.business.main.home.ui.event.FooterVisibleEvent;
import com.quavatro.cyvozo.business.main.home.ui.event.HeaderVisibleEvent;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecommendMoreClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 推荐列表,以滑动的形式展现
 */
public class HomeRecommendSlideView extends CyvoZoBaseView implements com.quavatro.cyvozo.business.main.home.contract.HomeRecommendView, ViewPagerTabs.PageChangeListener {
    /**
     * Created in onLoad; markReady calls it without a null check in head mode, so onLoad must run
     * before markReady.
     */
    private HomeHeadRecommendPresenter presenter;//view对应的presenter
    /**
     * One child per tag, in tag order, so list index equals pager position and store tag position;
     * rebuilt by addRecommendViews and emptied when the footer is hidden.
     */
    private ArrayList<CyvoZoBaseView> recommendViews = new ArrayList<>();//推荐列表
    private ViewPagerTabs pageTabs;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * The "more" entry (ll_more); it starts GONE and only HeaderVisibleEvent shows it.
     */
    private View pagerParent;
    /**
     * Selected page index; in head mode it is reused when pages are rebuilt, so the same tab stays
     * selected.
     */
    private int currentPosition = 0;
    /**
     * Defaults to head mode unless ViewParam.type overrides it; it picks the layout, child class,
     * whether tags are requested, whether EventBus is used, and whether the tab strip is scrolled
     * in initPager.
     */
    private String viewType = "home_head_recommend";

    public HomeRecommendSlideView(Context context) {
        super(context);
    }

    public HomeRecommendSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        ViewParam param = getViewParam();
        if (param != null) {
            viewType = param.type;
        }

        // Head mode gets the first layout; any other type, including "home_two_recommend", gets
        // the second.
        setContentView("home_head_recommend".equals(viewType) ? R.layout.layout_home_recommend_slide : R.layout.layout_home_recommend_slide_two);
        initViews();
        initPresenter();
        // Registers only in head mode; the isRegistered check matters because onAttachedToWindow
        // can also register this view.
        if (!EventBus.getDefault().isRegistered(this) && "home_head_recommend".equals(viewType)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        pageTabs = (ViewPagerTabs) findViewById(R.id.vpt_recommend);
        pageTabs.setWeightType(0);
        pagerParent = findViewById(R.id.ll_more);
        pagerParent.setVisibility(View.GONE);
        pagerParent.setOnClickListener((View v) -> {
            // Saves the selected tab before opening the recommend screen, whose slide view in
            // "home_two_recommend" mode reads it back through getCurrentTab in initPager.
            HomeRecommendTagStore.getInstance().setCurrentTab(currentPosition);
            DMGT.openHomeRecommend(getContext());
            Trackers.sendTrackData(new TrackRecommendMoreClick());
        });

        viewPager = (ViewPager) findViewById(R.id.vp_recommend);
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        this.presenter = new HomeHeadRecommendPresenter(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every child gets onHide, not only the one being left, before the new position is marked
        // ready.
        pauseViews();
        currentPosition = position;
        showCurrentView();
    }

    private void pauseViews() {
        if (!CollectionUtils.isEmpty(recommendViews)) {
            for (CyvoZoBaseView cyvoZoBaseView : recommendViews) {
                cyvoZoBaseView.onHide();
            }
        }
    }

    private void resumeViews() {
        if (!CollectionUtils.isEmpty(recommendViews)) {
            for (CyvoZoBaseView cyvoZoBaseView : recommendViews) {
                // Each child gets onRelease; this is only reached from the footer-hidden handler,
                // right after pauseViews.
                cyvoZoBaseView.onRelease();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void markReady() {
        super.markReady();
        IKLog.info("HomeRecommendSlideView-refresh-" + "refresh-" + HomeRecommendTagStore.getInstance().hasTags());
        // Tags already in the store are reused; with an empty store only head mode asks the
        // presenter, so in other modes nothing is built until tags exist.
        if (HomeRecommendTagStore.getInstance().hasTags()) {
            refreshViews();
        } else {
            IKLog.info("HomeRecommendSlideView-refresh-" + "初始化tags-" + viewType);
            if ("home_head_recommend".equals(viewType)) {
                this.presenter.requestRecommend(6, 0, 1);
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshViews() {
        // Head mode with built children only re-marks the current child; otherwise (and always
        // outside head mode) children are rebuilt from the stored tags.
        if ("home_head_recommend".equals(viewType) && !CollectionUtils.isEmpty(recommendViews)) {
            showCurrentView();
        } else {
            addRecommendViews(HomeRecommendTagStore.getInstance().getTags());
        }
    }

    /**
     * 隐藏的时候暂停
     */
    @Override
    public void onHide() {
        super.onHide();
        // Passes the hide on to every child page.
        pauseViews();
    }

    /**
     * 刷新当前列表
     */
    private void showCurrentView() {
        // Guards a stale index: with 3 children and currentPosition 4 no child is marked, but the
        // layout request below still runs.
        if (recommendViews.size() > currentPosition) {
            recommendViews.get(currentPosition).markReady();
            // Recorded separately from setCurrentTab, which only the "more" click writes.
            HomeRecommendTagStore.getInstance().setCurrentSelectTab(currentPosition);
        }

        viewPager.requestLayout();
    }

    public void hasData() {
        // Forwards only when the current child is a HomeHeadRecommendView, which happens only in
        // head mode.
        if (recommendViews.size() > currentPosition && recommendViews.get(currentPosition) instanceof HomeHeadRecommendView) {
            ((HomeHeadRecommendView) recommendViews.get(currentPosition)).hasData();
        }
    }

    @Override
    public void showLives(ArrayList<LiveModel> datas) {
        //不需要使用这个
    }

    @Override
    public void setRefreshing(boolean complete) {
        //不需要使用这个
    }

    @Override
    public void onLoadComplete() {
        //隐藏这个view
        setVisibility(View.GONE);
    }

    @Override
    public void setTags(ArrayList<HomeRecommendTagModel> tags) {
        // Null or empty tags hide the view and leave the store unchanged; otherwise tags are
        // stored before the children are built, so getPageTitle can read names by position.
        if (CollectionUtils.isEmpty(tags)) {
            IKLog.info("HomeRecommendSlideView-refreshTags-" + "tags is empty-" + viewType);
            setVisibility(View.GONE);
        } else {
            IKLog.info("HomeRecommendSlideView-refreshTags-" + "tags is save-" + viewType);
            HomeRecommendTagStore.getInstance().setTags(tags);
            addRecommendViews(tags);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow so the view is not kept registered while off screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // pagerParent is set in initViews, so re-registration happens only after onLoad and only
        // in head mode.
        if (pagerParent != null && !EventBus.getDefault().isRegistered(this) && "home_head_recommend".equals(viewType)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 初始化推荐页面的view
     */
    private void addRecommendViews(ArrayList<HomeRecommendTagModel> tags) {
        IKLog.info("HomeRecommendSlideView-addRecommendView-" + viewType);
        // Old children are dropped here without onHide or onRelease.
        recommendViews.clear();

        if (CollectionUtils.isEmpty(tags)) {
            setVisibility(View.GONE);
        } else {
            for (int i = 0; i < tags.size(); i++) {
                HomeRecommendTagModel model = tags.get(i);
                IKLog.info("HomeRecommendSlideView-addRecommendView-" + "tags name is " + model.tag_name + "-" + viewType);
                ViewParam param = new ViewParam();
                // The tag id becomes ViewParam.index, which HomeRecommendView reads as the index
                // it requests.
                param.index = model.tagid;
                param.title = model.tag_name;

                CyvoZoBaseView baseView;
                if ("home_head_recommend".equals(viewType)) {
                    baseView = ViewFactory.createView(getContext(), HomeHeadRecommendView.class, param);
                } else {
                    baseView = ViewFactory.createView(getContext(), HomeRecommendView.class, param);
                }

                // The view tag holds the page position, e.g. 0 for the first tag.
                baseView.setTag(i);
                recommendViews.add(baseView);
            }

            initPager();
        }
    }

    /**
     * 初始化pager的数据
     */
    private void initPager() {
        IKLog.info("HomeRecommendSlideView-initRecommendView-" + viewType);
        if (viewPager != null && pageTabs != null) {
            // The adapter is made once; later rebuilds call notifyDataSetChanged, and
            // getItemPosition then returns POSITION_NONE for views no longer in the list so the
            // pager removes them.
            if (null == pagerAdapter) {
                pagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return recommendViews == null ? 0 : recommendViews.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object o) {
                        // Each page object is the child view itself, as returned by
                        // instantiateItem.
                        return view == o;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        container.addView(recommendViews.get(position));
                        return recommendViews.get(position);
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public int getItemPosition(@NonNull Object object) {
                        int index = recommendViews.indexOf(object);
                        // A view still in the list keeps its current index; a dropped view reports
                        // POSITION_NONE.
                        return index >= 0 ? index : POSITION_NONE;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        // Titles come from the store by position, so the stored tags must be in
                        // the same order as recommendViews.
                        return HomeRecommendTagStore.getInstance().getTagName(position);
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
            pageTabs.setSidePadding(10);
            pageTabs.setViewPager(viewPager);
            pageTabs.setOnPageChangeListener(this);
            // Head mode restores its own currentPosition; other modes open at the tab saved by the
            // "more" click.
            viewPager.setCurrentItem("home_head_recommend".equals(viewType) ? currentPosition : HomeRecommendTagStore.getInstance().getCurrentTab());
            // Marks the chosen child ready without waiting for a page-selected callback.
            showCurrentView();

            if ("home_two_recommend".equals(viewType)) {
                // Only the second screen scrolls the tab strip so the restored tab is visible.
                pageTabs.scrollToTab(HomeRecommendTagStore.getInstance().getCurrentTab());
            }
            IKLog.info("HomeRecommendSlideView-initRecommendView-" + "end-" + viewType);
        } else {
            IKLog.info("HomeRecommendSlideView-initRecommendView-" + "view is null-" + viewType);
        }
    }

    /**
     * "更多"入口的显示与隐藏
     */
    public void onEventMainThread(HeaderVisibleEvent event) {
        if (pagerParent != null) {
            // The event's visible flag directly drives the "more" entry.
            pagerParent.setVisibility(event.visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 推荐列表的显示与隐藏, 隐藏时释放所有列表
     */
    public void onEventMainThread(FooterVisibleEvent event) {
        // Hiding the footer hides this view and, in order, calls onHide and then onRelease on
        // every child, empties the list, and refreshes the adapter so the pager drops its pages.
        // The stored tags are cleared as well, so the next markReady asks the presenter again.
        setVisibility(event.visible ? View.VISIBLE : View.GONE);
        if (!event.visible) {
            if (recommendViews != null) {
                pauseViews();
                resumeViews();
                recommendViews.clear();
            }

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            HomeRecommendTagStore.getInstance().clearTags();
        }
    }
}
