/*
 * Hosts a two-tab pager, one for room search and one for user search, under a title indicator.
 * Both pages are SearchUserView instances whose ViewParam extras carry "from", "keyword" and the
 * tab title. onViewCreated reads the arguments, then setupTabs builds the page specs and
 * setupNavigator wires the pager, titles and indicator and picks the start tab. A "reset_tab" of
 * "1" starts at tab 0; any other value starts at the static currentTab. Selecting a page records
 * it, pushes the current from and keyword into that page's view, and restyles the titles.
 * updateKeyword pushes a new keyword into the current tab only.
 */
package com.quavatro.cyvozo.business.user.search.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.main.topbar.BadgePagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.base.CommonNavigator;
import com.quavatro.cyvozo.business.main.topbar.base.MagicIndicator;
import com.quavatro.cyvozo.business.main.topbar.base.IndicatorAdapter;
import com.quavatro.cyvozo.business.main.topbar.base.PagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.helper.ViewPagerHelper;
import com.quavatro.cyvozo.business.main.topbar.indicator.AlonePagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.simpleview.ColorTransitionPagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.simpleview.SimplePagerTitleView;
import com.quavatro.cyvozo.business.user.search.ui.adapter.RecentTabPagerAdapter;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchUserView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;
import java.util.List;

public class SearchTabFragment extends CyvoZoBaseFragment {

    /**
     * scrollState and currentTab are static, so every instance shares them and they outlive a
     * recreated fragment. onPageScrollStateChanged keeps scrollState up to date.
     */
    public static int scrollState;
    // 当前Tab位置
    private static int currentTab = 0;

    private View rootView;
    private MagicIndicator indicator;
    private InkeViewPager viewPager;
    private RecentTabPagerAdapter pagerAdapter;
    private CommonNavigator navigator;
    private AlonePagerIndicator linePagerIndicator;

    private String from;
    /*
     * 搜索关键字
     */
    private String keyword;
    /**
     * Parallel lists: the page spec at index i belongs to the tab category at the same index, and
     * both are cleared and refilled together in setupTabs.
     */
    private ArrayList<RecentTabPagerAdapter.PageSpec> pagerItems = new ArrayList<>();
    private ArrayList<TabCategory> tabCategories = new ArrayList<>();
    /**
     * Colors are resolved once, when the fragment is constructed, from the application's
     * resources.
     */
    private final int normalColor = AppContexts.getResources().getColor(R.color.search_top_bar_txt_normal);
    private final int selectedColor = AppContexts.getResources().getColor(R.color.search_top_bar_txt_selected);
    /**
       * 刷新tab
       * 1：刷新 0：不刷新
       */
    private String resetTab="1";
    /**
     * Both sizes are in sp and are applied with COMPLEX_UNIT_SP.
     */
    private final int selectedTextSize = 18;
    private final int normalTextSize = 16;
    private final Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
    private final Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

    public static SearchTabFragment newInstance(String from, String keyword) {
        SearchTabFragment fragment = new SearchTabFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putString("keyword", keyword);
        // Every instance made here starts with reset_tab "1", so it opens on the first tab.
        args.putString("reset_tab", "1");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_tab_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            from = args.getString("from");
            keyword = args.getString("keyword");
            // Bundle.getString returns null for a missing key, in which case "1".equals fails and
            // the stored currentTab is used.
            resetTab = args.getString("reset_tab");
            // Views and tabs are set up only when arguments exist.
            findViews();
            setupTabs();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void findViews() {
        indicator = (MagicIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (InkeViewPager) rootView.findViewById(R.id.recent_pager);
        // A limit of 3 is more than the two pages, so both stay alive while switching.
        viewPager.setOffscreenPageLimit(3);
    }

    private void setupTabs() {
        pagerItems.clear();
        tabCategories.clear();
        // The fourth argument is what getSelected returns: 1 for the room tab and 0 for the user
        // tab, so the room title starts large and bold.
        TabCategory roomTab = new TabCategory(AppContexts.getString(R.string.search_by_room_title), "room_search", "room_search", 1, 0L);
        TabCategory userTab = new TabCategory(AppContexts.getString(R.string.search_by_user_title), "user_search", "user_search", 0, 0L);

        tabCategories.add(roomTab);
        tabCategories.add(userTab);

        ViewParam param = new ViewParam();
        param.extras = new Bundle();
        param.extras.putString("from", from);
        param.extras.putString("keyword", keyword);
        param.extras.putString("room", AppContexts.getString(R.string.search_by_room_title));

        ViewParam param1 = new ViewParam();
        param1.extras = new Bundle();
        param1.extras.putString("from", from);
        param1.extras.putString("keyword", keyword);
        param1.extras.putString("room", AppContexts.getString(R.string.search_by_user_title));

        // Both pages use the same view class. They differ only by the "room" extra, which holds
        // that tab's title.
        pagerItems.add(new RecentTabPagerAdapter.PageSpec(SearchUserView.class, param));
        pagerItems.add(new RecentTabPagerAdapter.PageSpec(SearchUserView.class, param1));
        setupNavigator();
    }

    private void setupNavigator() {
        pagerAdapter = new RecentTabPagerAdapter(pagerItems, tabCategories);
        viewPager.setAdapter(pagerAdapter);
        int padding = DensityUtils.dp2px(AppContexts.getAppContext(), 10.0F);
        navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(true);
        navigator.setReselectWhenLayout(true);
        navigator.setOnPageChangeListener(new CommonNavigator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {

            }

            @Override
            public void onPageSelected(int i) {
                // currentTab and the adapter's selection follow every selection, including one
                // that arrives while the pager is dragging or settling.
                if (pagerAdapter != null) {
                    pagerAdapter.selectTab(i);
                    currentTab = i;
                }
                // The chosen page gets the current from and keyword every time it is selected, so
                // a keyword changed while another tab was showing reaches it now.
                refreshTabContent(i);
                updateTitleStyles(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                scrollState = i;
            }
        });
        navigator.setAdapter(new IndicatorAdapter() {
            @Override
            public int getCount() {
                return tabCategories == null ? 0 : tabCategories.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                final BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                // A null category gives an empty title and keeps the view's default size and
                // typeface.
                simplePagerTitleView.setText(tabCategories.get(index) == null ? "" : tabCategories.get(index).getTab_title());
                if (tabCategories.get(index) != null) {
                    // This sets only the first style; after each selection, updateTitleStyles
                    // restyles by position instead.
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabCategories.get(index).getSelected() == 1 ? selectedTextSize : normalTextSize);
                    simplePagerTitleView.setTypeface(tabCategories.get(index).getSelected() == 1 ? boldTypeface : normalTypeface);
                }

                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);

                badgePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current tab does not move the pager, but the badge is
                        // cleared on every tap.
                        if (index != viewPager.getCurrentItem()) {
                            viewPager.setCurrentItem(index);
                        }
                        badgePagerTitleView.setBadgeView(null, -2, -2);

                    }
                });
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                badgePagerTitleView.setAutoCancelBadge(true);
                return badgePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                // One indicator object is reused. Since setupNavigator can run again from
                // onResume, initIndicator first detaches it from its old parent so the navigator
                // can add it again.
                initIndicator(context);
                return linePagerIndicator;
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);

        // With a reset both the adapter's default index and the pager go to tab 0; otherwise both
        // go to the stored currentTab. The pager moves without animation.
        pagerAdapter.setDefaultIndex( "1".equals(resetTab) ? 0 : currentTab);
        /**
         * 需要重置时默认选中第一个Tab
         */
        viewPager.setCurrentItem("1".equals(resetTab) ? 0 : currentTab,false);
    }

    /**
     * Only the selected tab gets 18sp bold and every other tab gets 16sp normal; for example, i =
     * 1 makes the user title large and bold and the room title plain. A title is restyled only if
     * its view is a ViewGroup that contains R.id.top_title_txt as a ColorTransitionPagerTitleView.
     */
    private void updateTitleStyles(int i) {
        if(tabCategories != null){
            int tabCount = tabCategories.size();
            if(tabCount > 0){
                for(int k = 0; k < tabCount; ++k){
                    PagerTitleView view = navigator.getPagerTitleView(k);
                    if(tabCategories.get(k) != null && view instanceof ViewGroup){
                        View v = ((ViewGroup) view).findViewById(R.id.top_title_txt);
                        if(v instanceof ColorTransitionPagerTitleView){
                            ((SimplePagerTitleView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, k == i ? selectedTextSize : normalTextSize);
                            ((SimplePagerTitleView) v).setTypeface(k == i ? boldTypeface : normalTypeface);
                        }
                    }
                }
            }
        }
    }

    private void initIndicator(Context context) {
        if (linePagerIndicator == null) {
            // top is 2dp in pixels, so the line is 4dp high and 16dp wide, with a 2dp corner
            // radius and a 2dp vertical offset. For example, if top is 4px, the line is 8px by
            // 32px.
            int top = DensityUtils.dp2px(AppContexts.getAppContext(), 2.0F);
            linePagerIndicator = new AlonePagerIndicator(context);
            linePagerIndicator.setLineHeight(2 * top);
            linePagerIndicator.setLineWidth(8 * top);
            linePagerIndicator.setRoundRadius(top);
            linePagerIndicator.setYOffset(top);
            linePagerIndicator.setMode(2);
            linePagerIndicator.setColors(this.createIndicatorColors());
        } else {
            ViewParent vp = linePagerIndicator.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                try {
                    ((ViewGroup) vp).removeView(linePagerIndicator);
                } catch (Exception e) {
                    IKLog.debug(e.getMessage());
                }
            }
        }
    }

    private List<AlonePagerIndicator.ColorGradient> createIndicatorColors() {
        // One gradient per tab, all with the same start and end colors.
        List<AlonePagerIndicator.ColorGradient> colors = new ArrayList<>(tabCategories.size());
        for (int i = 0; i < tabCategories.size(); i++) {
            int startColor = AppContexts.getResources().getColor(R.color.search_top_bar_line_start);
            int endColor = AppContexts.getResources().getColor(R.color.search_top_bar_line_end);
            AlonePagerIndicator.ColorGradient c = new AlonePagerIndicator.ColorGradient(startColor, endColor);
            colors.add(c);
        }
        return colors;
    }

    public void refreshTabContent(int position) {
        if (pagerAdapter != null) {
            // getTabView can return null for a page not yet created, in which case nothing is
            // pushed. The cast holds because both pages are SearchUserView.
            SearchUserView view = (SearchUserView) pagerAdapter.getTabView(position);
            if (view != null) {
                view.updateSearch(from, keyword);
            }
        }
    }

    /**
     * Only the current tab is refreshed at once; the other tab receives the new values when it is
     * next selected.
     */
    public void updateKeyword(String from, String keyword) {
        this.from = from;
        this.keyword = keyword;
        refreshTabContent(currentTab);
    }

    /**
     * @param pos 当前Tab位置
     */
    public void setCurrentTab(int pos) {
        // Only stores the static index; it takes effect at the next setupNavigator in which
        // resetTab is not "1".
        currentTab = pos;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新Tab
        if("1".equals(resetTab)){
            setupNavigator();
            resetTab = "0";
        }
    }
}
