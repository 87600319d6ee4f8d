/*
 * Builds a music picker screen: a pager whose first page is a local-music fragment, followed by
 * one selection fragment per category the presenter returns. The fragments and tabCategories lists
 * are filled in step, so a pager position, a tab and a list index all name the same page. The
 * public methods use that index to forward selection, progress and playback calls to the child
 * fragment. onClick wraps each click in a ShortMusicClickClosure handed to RoomVisitorAspect, and
 * the closure's run calls handleClick. EventBus registration lasts from onActivityCreated to
 * onDestroy, and scroll events hide or restore the current-music bar.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.presenter.MusicPresenter;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicCategoryModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoUtils;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicCategoryListener;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.ShortVideoMusicAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.event.ShortVideoCurrentMusicEvent;
import com.quavatro.cyvozo.business.shortvideo.ui.view.CancelScrollViewPager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Description 短视频音乐列表页
 */

public class ShortMusicTabFragment extends CyvoZoBaseFragment implements View.OnClickListener, MusicCategoryListener {

    public static String TAG = ShortMusicTabFragment.class.getSimpleName();
    /**
     * Static description of onClick's execution join point, built once in the static block and
     * reused to make the JoinPoint for every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initJoinPoints();
    }

    private View rootView;
    private ViewPagerTabs tabs;
    private CancelScrollViewPager viewPager;
    private ArrayList<TabCategory> tabCategories;
    private ArrayList<Fragment> fragments;
    private RelativeLayout searchLayout;
    private MusicPresenter musicRequest;
    private String firstImage;
    /**
     * Holds 60 until onCreateView reads the VIDEO_LEGTH extra; the local tab and the selection
     * fragments take whatever value is set when addMusicCategories runs.
     */
    private int videoLength = 60;
    private String from;
    /**
     * Music passed in by the caller; it decides the initial tab and is shown again when the list
     * scrolls back to the top.
     */
    private ShortVideoMusicModel originMusic;

    private ShortVideoMusicAdapter adapter;

    private LinearLayout currentMusicAndSearchRootView;
    private LinearLayout currentMusicRootView;
    private TextView currentMusicName;

    // AspectJ 连接点静态信息，供 onClick 织入使用
    private static void initJoinPoints() {
        Factory factory = new Factory("ShortMusicTabFragment.java", ShortMusicTabFragment.class);
        // The signature records a public ("1") onClick(View v) returning void, the method whose
        // execution the aspect advises.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.ui.fragment.ShortMusicTabFragment", "android.view.View", "v",
                        "", "void"), 245);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isRegistered check keeps a repeated call from registering twice; unregisterEventBus
        // in onDestroy undoes it.
        registerEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so if the view is created again the same view is returned
        // and setup, the category request and the intent reads run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_short_video_music_tab, container, false);
            initViews();
            loadMusicData();
            firstImage = getActivity().getIntent().getStringExtra("FIRST_IMG");
            from = getActivity().getIntent().getStringExtra("FROM");
            videoLength = getActivity().getIntent().getIntExtra("VIDEO_LEGTH", 60);
            // May be null when the caller has no prior selection; showCurrentMusic then hides the
            // current-music bar.
            originMusic = (ShortVideoMusicModel) getActivity().getIntent().getSerializableExtra("ORIGIN_MUSIC");
            showCurrentMusic(originMusic);
        }
        return rootView;
    }

    private void initViews() {
        tabs = (ViewPagerTabs) rootView.findViewById(R.id.music_tab);
        viewPager = (CancelScrollViewPager) rootView.findViewById(R.id.music_vp);
        fragments = new ArrayList<>();
        tabCategories = new ArrayList<>();
        currentMusicAndSearchRootView = (LinearLayout) rootView.findViewById(R.id.current_music_and_search_root_view);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.music_top_search);
        // Both clickable areas share this fragment's onClick, and handleClick tells them apart by
        // view id.
        searchLayout.setOnClickListener(this);
        currentMusicRootView = (LinearLayout) rootView.findViewById(R.id.current_music_root_view);
        currentMusicRootView.setOnClickListener(this);
        currentMusicName = (TextView) rootView.findViewById(R.id.short_video_music_name);
    }

    /**
     * 加载音乐列表的数据
     */
    private void loadMusicData() {
        musicRequest = new MusicPresenter();
        // Both requests are given this fragment as their MusicCategoryListener, so their results
        // arrive through its callbacks.
        musicRequest.getMusicCategoryList(this);
        musicRequest.getMusicSearchStat(this);
    }

    //如果选中过音乐，判断是本地音乐还是网络音乐，

    /**
     * 加载数据后，判断初始tab位置
     */
    private void selectInitialTab() {
        // Local music opens page 0; online music opens page 1 when at least one category page
        // exists; no prior music asks for page 2. Example: online originMusic and one category
        // give two pages, so page 1 is chosen.
        if (originMusic != null) {
            if (originMusic.isLocal) {
                viewPager.setCurrentItem(0);
            } else if (fragments.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } else {
            viewPager.setCurrentItem(2);
        }
    }

    private void addMusicCategories(List<ShortVideoMusicCategoryModel> musicCategoryModels) {
        // The local tab is added first even when the category list is empty, so category i ends up
        // at pager index i + 1; with an empty list no adapter is set.
        addLocalTab();
        if (musicCategoryModels == null || musicCategoryModels.size() == 0) {
            return;
        }
        for (int i = 0; i < musicCategoryModels.size(); i++) {
            // The category id becomes the tab's string key, where the local tab uses -1.
            TabCategory tabCategory = new TabCategory(musicCategoryModels.get(i).category_name, "", String.valueOf(musicCategoryModels.get(i).category_id), 0, 0L);
            tabCategories.add(tabCategory);
            // The selection fragment receives i, its position among categories, not its pager
            // index i + 1.
            fragments.add(ShortMusicSelectionFragment.newInstance(originMusic, musicCategoryModels.get(i).category_id, i, videoLength));
        }
        adapter = new ShortVideoMusicAdapter(getChildFragmentManager(), fragments, tabCategories);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Page 2 is the second category page; with a single category the pager keeps its current
        // page.
        if (fragments.size() > 2) {
            viewPager.setCurrentItem(2);
        }
        setupTabStrip();
    }

    private void addLocalTab() {
        TabCategory tabCategoryLocal = new TabCategory("本地", "", "-1", 0, 0L);
        tabCategories.add(tabCategoryLocal);
        fragments.add(ShortMusicLocalFragment.newInstance(videoLength));
    }

    private ViewPagerTabs.PageChangeListener tabPageListener = new ViewPagerTabs.PageChangeListener() {
        @Override
        public void onPageScrolled(int tabPosition, float offset, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int tabPosition) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 设置二级tab
     */
    private void setupTabStrip() {
        tabs.setType(1);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(tabPageListener);
        tabs.setOnTabClickListener(tabClickListener);
        // One-shot layout listener that removes itself on the first layout pass, using the older
        // method name below JELLY_BEAN because removeOnGlobalLayoutListener exists only from API
        // 16.
        tabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ShortMusicTabFragment.this.tabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ShortMusicTabFragment.this.tabs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Tints the tab strip's overscroll edge glow with the white color resource.
        VideoUtils.setEdgeGlowColor(tabs, getActivity(), getActivity().getResources().getColor(R.color.white));
    }

    // 点击切换事件
    private ViewPagerTabs.TabClickListener tabClickListener = new ViewPagerTabs.TabClickListener() {
        @Override
        public void onTabClick(int newPosition, int tabCenterX, int tabWidth) {
            // A tapped tab moves the pager straight to that position.
            viewPager.setCurrentItem(newPosition);
        }
    };

    /**
     * 音乐分组列表加载成功之后的回调
     *
     * @param categories
     */
    @Override
    public void onCategoriesLoaded(List<ShortVideoMusicCategoryModel> categories) {
        // A null list is ignored, while an empty list still adds the local tab and runs
        // selectInitialTab.
        if (categories != null) {
            addMusicCategories(categories);
            selectInitialTab(); // 加载完成列表后选中合适的tab
        }
    }

    @Override
    public void onLoadingChanged(boolean isInWhileList) {
        // The search entry is visible only when the flag is true; otherwise it is set GONE and
        // takes no layout space.
        if (isInWhileList) {
            searchLayout.setVisibility(View.VISIBLE);
        } else
            searchLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Packs this, the view and a JoinPoint built from onClickStaticPart into a closure for
        // RoomVisitorAspect's around advice; handleClick runs only if that advice proceeds through
        // the closure.
        RoomVisitorAspect.aspectOf().aroundOnClick(new ShortMusicClickClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static so the closure can call it with the fragment passed in explicitly; the joinPoint
     * argument is not read here.
     */
    static final void handleClick(ShortMusicTabFragment shortMusicTabFragment, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.music_top_search: {
                // The search screen receives the cover image, source and video length read from
                // the intent.
                ShortVideoNavigator.openMusicSearch(shortMusicTabFragment.getActivity(), shortMusicTabFragment.firstImage, shortMusicTabFragment
                        .from, shortMusicTabFragment.videoLength);
            }
            break;
            case R.id.current_music_root_view: {
                // 清除当前选中的音乐并返回
                if (shortMusicTabFragment.getActivity() != null) {
                    // Sends an explicit null music under MUSIC_RESULT_ENTITY with result code 4,
                    // so the caller receives a cleared selection, then closes the activity.
                    ShortVideoMusicModel music = null;
                    Intent data = new Intent();
                    data.putExtra("MUSIC_RESULT_ENTITY", music);
                    shortMusicTabFragment.getActivity().setResult(4, data);
                    shortMusicTabFragment.getActivity().finish();
                }
            }
            default:
                break;
        }
    }

    /**
     * Calls onNowFragmentChanged(null) on every page that is a BaseShortMusicFragment; does
     * nothing before the views exist.
     */
    public void clearSelections() {
        if (viewPager == null || fragments == null) return;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment item = fragments.get(i);
            if (item instanceof BaseShortMusicFragment) {
                ((BaseShortMusicFragment) item).onNowFragmentChanged(null);
            }
        }
    }

    /**
     * Returns the category id of the page the pager shows, or -1 when views are not built or that
     * page is not a BaseShortMusicFragment.
     */
    public int getCurrentFragmentState() {
        if (viewPager == null || fragments == null) {
            return -1;
        }
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(currentItem);
        if (fragment instanceof BaseShortMusicFragment) {
            BaseShortMusicFragment nowFragment = (BaseShortMusicFragment) fragment;
            return nowFragment.getCategoryId();
        } else {
            return -1;
        }
    }

    public int getCurrentTabIndex() {
        return viewPager != null && fragments != null ? viewPager.getCurrentItem() : -1;
    }

    public void updateMusicProgress(ShortVideoMusicModel music, float updateProgress) {
        // Returns for null music, an index outside fragments, or the local tab; otherwise the page
        // at music.tabIndex is cast to ShortMusicSelectionFragment. Example: tabIndex 0 returns,
        // tabIndex 2 with three pages forwards the progress.
        if (music == null || fragments == null || fragments.size() <= music.tabIndex || music.tabIndex <= -1 || fragments.get(music.tabIndex) instanceof ShortMusicLocalFragment) {
            return;
        }

        ShortMusicSelectionFragment currentFragment = (ShortMusicSelectionFragment) fragments.get(music.tabIndex);

        currentFragment.updateMusicProgress(music, updateProgress);
    }

    /**
     * 设置音乐选中状态
     *
     * @param tabIndex
     * @param music
     */
    public void setPlayingMusic(int tabIndex, ShortVideoMusicModel music) {
        // Ignores calls before the views exist and indexes outside fragments, e.g. tabIndex 3 with
        // three pages.
        if (viewPager == null || fragments == null || tabIndex <= -1 || tabIndex >= fragments.size()) return;
        Fragment fragment = fragments.get(tabIndex);
        if (fragment instanceof BaseShortMusicFragment) {
            BaseShortMusicFragment baseCurrentFragment = (BaseShortMusicFragment) fragment;
            baseCurrentFragment.addMusicItem(music);
        }
    }

    /**
     * Has no index or view checks, so tabIndex must be within fragments after categories have
     * loaded; it marks the music at its saved itemPosition, then switches the pager to that tab.
     */
    public void restoreSavedMusic(int tabIndex, ShortVideoMusicModel music) {
        Fragment fragment = fragments.get(tabIndex);
        if (fragment instanceof BaseShortMusicFragment) {
            BaseShortMusicFragment baseCurrentFragment = (BaseShortMusicFragment) fragment;
            baseCurrentFragment.onMusicSelected(music.itemPosition, music);
        }
        viewPager.setCurrentItem(tabIndex);
    }

    public void playMusic(int tabIndex, ShortVideoMusicModel music, boolean continueLast) {
        // Checks the range, but the cast below requires every page at a valid index to be a
        // BaseShortMusicFragment.
        if (tabIndex <= -1 || tabIndex >= fragments.size()) return;
        Fragment fragment = fragments.get(tabIndex);
        BaseShortMusicFragment baseCurrentFragment = (BaseShortMusicFragment) fragment;
        baseCurrentFragment.playMusicModel(music, continueLast);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus runs this on the main thread by its onEventMainThread naming rule: SCROLL_UP hides
     * the current-music bar, SCROLL_TO_THE_TOP shows originMusic again, and other types are
     * ignored.
     */
    public void onEventMainThread(ShortVideoCurrentMusicEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == ShortVideoCurrentMusicEvent.SCROLL_UP) {
            currentMusicRootView.setVisibility(View.GONE);
        } else if (event.getType() == ShortVideoCurrentMusicEvent.SCROLL_TO_THE_TOP) {
            showCurrentMusic(originMusic);
        }
    }

    public void showCurrentMusic(ShortVideoMusicModel shortVideoMusicModel) {
        // Null music or an empty title hides the bar, so a model without a title is never shown.
        if (shortVideoMusicModel == null || TextUtils.isEmpty(shortVideoMusicModel.title)) {
            currentMusicRootView.setVisibility(View.GONE);
        } else {
            currentMusicRootView.setVisibility(View.VISIBLE);
            currentMusicName.setText(shortVideoMusicModel.title);
        }
    }
}
