/*
 * Shows first-charge banners in a ViewPager that advances itself on a timer. autoScrollTask and
 * the handler keep each other going: the task checks the activity and the running flag, then sends
 * either a switch message or a re-arm message. The handler acts on that message, then removes the
 * task and posts it again intervalMillis later. A switch moves to the page after currentPosition,
 * and onPageSelected writes the new position back and moves the indicator.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.business.commercial.pay.entity.FirstChargeConfModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

/**
 * 首充banner
 */
@SuppressLint("NewApi")
public class BannerFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private RelativeLayout rootLayout;
	private FrameLayout contentLayout;

	/***** 自动轮转 *******/
	private int intervalMillis = 5000;// 轮转时间
	private int currentPosition = 0;
	private List<FirstChargeConfModel> chargeModels;
	private boolean pendingStart = false, pendingStop = false;
	private boolean running = false;// 是否需要自动轮转，自动停止轮转
	private CycleViewPagerHandler handler;
	/**
	 * Set on each timed switch; autoScrollTask compares the current time against it to decide
	 * whether a switch is due.
	 */
	private long lastSwitchTime = 0;
	private int switchMessageWhat = 100;
	private int scrollMessageWhat = 101;

	private InkeViewPager viewPager;

	private SlidingIndicator indicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.charge_view_ads_cycle_viewpager_contet, null);
		viewPager = (InkeViewPager) view.findViewById(R.id.viewPager);
		indicator = (SlidingIndicator) view.findViewById(R.id.gallery_indicator);
		rootLayout = (RelativeLayout) view.findViewById(R.id.layout);
		contentLayout = (FrameLayout) view.findViewById(R.id.layout_viewager_content);

		handler = new CycleViewPagerHandler(getActivity()) {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				if (msg.what == switchMessageWhat) {
					// An empty list ends the cycle, because returning here skips re-posting the
					// task; it also keeps the modulo below from dividing by zero.
					if (chargeModels.size() == 0) {
						return;
					}

					int max = chargeModels.size();
					// Wraps to the first page: with three models and currentPosition 2, (2 + 1) %
					// 3 gives 0.
					int goPosition = (currentPosition + 1) % chargeModels.size();
					if (goPosition == max) {
						viewPager.setCurrentItem(0, true);
					} else {
						viewPager.setCurrentItem(goPosition, true);
					}

					lastSwitchTime = System.currentTimeMillis();

					// Removing first leaves a single pending copy of the task in the queue.
					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, intervalMillis);
				} else if (msg.what == scrollMessageWhat) {
					if (chargeModels.size() == 0) {
						return;
					}

					// No page change here; this only re-arms the timer for another interval.
					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, intervalMillis);
				}
			}
		};

		return view;

	}

	final Runnable autoScrollTask = new Runnable() {

		@Override
		public void run() {
			// Nothing is re-posted on this path, so the cycle stops once the activity is gone or
			// finishing.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			if (running) {
				long time = System.currentTimeMillis();
				// With the 5000 ms interval the cutoff is 4500 ms: a check 4800 ms after the last
				// switch changes the page, while one at 3000 ms only re-arms.
				if ((time - lastSwitchTime) > (intervalMillis - 500)) {

					handler.sendEmptyMessage(switchMessageWhat);

				} else {

					handler.sendEmptyMessage(scrollMessageWhat);
				}
			}
		}
	};

	class ViewPagerAdapter extends PagerAdapter {
		// Read by the item click listener, which lives in its own class
		BannerFragment owner = BannerFragment.this;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createItemView(container, position);
		}

		@Override
		public int getCount() {
			return chargeModels.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so changed models are shown.
			return POSITION_NONE;
		}

		public View createItemView(ViewGroup container, final int position) {
			// Inflated without attaching, then added to the container below, since instantiateItem
			// must add the page and return it.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.charge_view_ticker_cell, container, false);
			SimpleDraweeView photoShow = (SimpleDraweeView) view.findViewById(R.id.charge_ads_photo_show);
			final FirstChargeConfModel firstChargeConfModel = chargeModels.get(position);
			if (firstChargeConfModel != null) {
				String url = ImageUrlBuilder.buildSizedUrl(firstChargeConfModel.image, photoShow.getLayoutParams().width, photoShow.getLayoutParams().height);
				ImageLoader.displayImage(photoShow, url, ImageRequest.CacheChoice.DEFAULT);
			}
			// The listener is attached even for a null model; it ignores clicks in that case.
			view.setOnClickListener(new BannerFragment$ViewPagerAdapter$1(this, firstChargeConfModel));
			container.addView(view);
			return view;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Runs for both timed switches and user swipes, so the next timed switch continues from
		// whichever page is showing.
		currentPosition = arg0;
		indicator.selectPosition(currentPosition);

	}

}
