/*
 * Tab strip plus ViewPager holding two fixed pages, the My list and the Recommended list, created
 * once in initViews and reused by the pager adapter. The opening page depends on the
 * ACCO_MY_TAB_HAS_DATA preference and on the download manager's list; showPages asks every page to
 * load through onShow.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * 我的伴奏和推荐伴奏的tabs.和viewpager共用.<br>
 * 
 *
 */
public class AccoTabsView extends CustomBaseViewLinear implements ViewPagerTabs.PageChangeListener {
	private String[] tabTitles;
	private ViewPager viewPager;
	private ArrayList<CyvoZoBaseView> pages;

	public AccoTabsView(Context context) {
		super(context);
	}

	public AccoTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.acco_tabs_view;
	}

	@Override
	protected void initViews() {
		// Titles are indexed like the pages: 0 is My, 1 is Recommended, and getPageTitle reads
		// them by position.
		tabTitles = new String[2];
		tabTitles[0] = ResourceUtils.getString(R.string.acco_tab_mine);
		tabTitles[1] = ResourceUtils.getString(R.string.acco_tab_recommend);

		AccoMyListView accoMyListView = new AccoMyListView(getContext());
		AccoRecommendListView accoRecommendListView = new AccoRecommendListView(getContext());

		pages = new ArrayList<CyvoZoBaseView>(2);
		pages.add(accoMyListView);
		pages.add(accoRecommendListView);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new TabsPageAdapter());
		ViewPagerTabs tabs = (ViewPagerTabs) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(this);
		
		// Opening page: a true preference gives 0; otherwise no downloaded accompaniments gives 1,
		// Recommended, and any downloads give 0. An absent key reads as false, so only the
		// downloads decide.
		boolean hasMyData = PreferenceManager.getInstance().getBoolean("ACCO_MY_TAB_HAS_DATA", false);
		int currentItem = 0;
		if(!hasMyData){
			currentItem = CollectionUtils.isEmpty(AccoDownloadManager.getInstance().getAllAccos()) ? 1 : 0;
		}
		viewPager.setCurrentItem(currentItem);
	}
	
	public void showPages() {
		for (CyvoZoBaseView page : pages) {
			page.onShow();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	/**
	 * Adds and removes the same two page views instead of creating new ones, so each page keeps
	 * its list and re-registers its message listeners when re-attached; isViewFromObject works
	 * because instantiateItem returns the page view itself.
	 */
	private class TabsPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}
}
