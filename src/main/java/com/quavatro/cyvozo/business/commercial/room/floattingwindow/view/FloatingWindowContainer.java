/*
 * Shows a paged, auto-rotating set of floating windows in a live room and rebuilds it each time
 * the presenter delivers data. setPresenter and setRequestData must come before any load, because
 * refreshData and timerRunnable pass the stored models to presenter.loadData. onDataLoaded creates
 * one RoomFloatingWindow per item, places the indicator under the tallest window, and schedules
 * two runnables on the main handler: one advances the page every rotatePeriod ms, the other
 * reloads every timerPeriod ms. currentIndex, pageSize and both periods are shared by these
 * runnables, the page listener and the removal callback.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvozo.gift.util.MainThreadHandler;
import com.cyvozo.gift.view.viewpager.ViewPagerSpeedFixed;
import com.cyvozo.gift.view.viewpager.WrappingViewPager;
import com.cyvozo.gift.view.viewpager.transforms.DefaultTransformer;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowActionModel;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.presenter.FloatingWindowDataPresenter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class FloatingWindowContainer extends CustomBaseViewRelative implements ViewPager.OnPageChangeListener, RoomFloatingWindow.RemoveItemListener, FloatingWindowContract.FloatingWindowView {
    private WrappingViewPager viewPager;
    private SlidingIndicator indicator;
    private FloatingWindowContract.FloatingWindowPresenter presenter;
    private LiveModel liveModel;
    private UserModel userModel;
    /**
     * Stored with the models by setRequestData and passed unchanged to every loadData call and to
     * each window's bindData.
     */
    private int requestUid;
    private int requestFrom;
    private ArrayList<RoomFloatingWindow> floatingWindows;
    /**
     * Period in milliseconds; stays zero until a schedule call stores a value, and refreshData
     * skips rescheduling while it is zero.
     */
    private long rotatePeriod;
    private long timerPeriod;
    private int currentIndex;
    /**
     * Page count used for the wrap-around in rotateRunnable; updated by scheduleRotation.
     */
    private int pageSize;

    /**
     * Runs only when scheduleRotation saw pageSize > 0, so the modulo never divides by zero. With
     * pageSize 3 and currentIndex 2, the index becomes 3 % 3 = 0 and the pager wraps back to the
     * first page.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            currentIndex = ++currentIndex % pageSize;
            viewPager.setCurrentItem(currentIndex, true);
            // Reposts itself, so rotation continues until rotateRunnable is removed from the main
            // handler.
            MainThreadHandler.postDelayed(rotateRunnable, rotatePeriod);
        }
    };

    /**
     * Reloads data and reposts itself. Each successful load arrives at onDataLoaded, which cancels
     * this runnable and schedules it again from the new timer value.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.loadData(liveModel, userModel, requestUid, requestFrom);
            MainThreadHandler.postDelayed(timerRunnable, timerPeriod);
        }
    };

    public FloatingWindowContainer(Context context) {
        super(context);
    }

    public FloatingWindowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_layout_room_floating_window_container;
    }

    @Override
    protected void initViews() {
        viewPager = (WrappingViewPager) findViewById(R.id.gift_floating_window_viewpager);
        indicator = (SlidingIndicator) findViewById(R.id.gift_floating_window_indicator);
        // The container listens to page changes so currentIndex follows manual swipes as well as
        // auto-rotation.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void setPresenter(FloatingWindowContract.FloatingWindowPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 设置请求数据
     */
    public void setRequestData(LiveModel liveModel, UserModel userModel, int requestUid, int requestFrom) {
        // If either model is null, the whole call is ignored and the previous request values,
        // including uid and from, are kept.
        if (liveModel != null && userModel != null) {
            this.liveModel = liveModel;
            this.userModel = userModel;
            this.requestUid = requestUid;
            this.requestFrom = requestFrom;
        }
    }

    @Override
    public void onDataLoaded(FloatingWindowResultModel resultModel) {
        // An empty or missing list returns before anything is cancelled, so the current windows
        // and both timers keep running.
        if (resultModel == null || resultModel.floatWindows == null || resultModel.floatWindows.size() == 0) {
            return;
        }
        float maxHeight = 0;
        MainThreadHandler.getMainHandler().removeCallbacks(timerRunnable);//先移除已有的弹框数据请求
        MainThreadHandler.getMainHandler().removeCallbacks(rotateRunnable);
        if (floatingWindows == null) {
            floatingWindows = new ArrayList<>();
        } else {
            floatingWindows.clear();
        }
        int topMargin;
        // Example: a single window gets dp2px(5) as its top margin, while two or more get
        // dp2px(15.5).
        if (resultModel.floatWindows.size() == 1) {//只有一个气泡的时候，上间距只有5dp
            topMargin = DensityUtils.dp2px(getContext(), 5f);
        } else {
            topMargin = DensityUtils.dp2px(getContext(), 15.5f);
        }
        RoomFloatingWindow window;
        FloatingWindowDataPresenter presenter;
        FloatingWindowActionModel model;
        // Each window gets its own presenter and FloatingWindowActionModel, and registers this
        // container for removal callbacks before it is bound.
        for (int i = 0; i < resultModel.floatWindows.size(); i++) {
            window = new RoomFloatingWindow(getContext());
            model = new FloatingWindowActionModel();
            presenter = new FloatingWindowDataPresenter(window, model);
            window.setPresenter(presenter);
            window.setOnRemoveItemListener(this);
            window.bindData(resultModel.floatWindows.get(i), liveModel, userModel, requestUid, requestFrom, topMargin);
            floatingWindows.add(window);
            if (resultModel.floatWindows.get(i).bk_height > maxHeight) {//获取最大的高度
                maxHeight = resultModel.floatWindows.get(i).bk_height;
            }
        }
        // Scales the tallest background height to the screen width. With maxHeight 150,
        // base_height 750 and a 1080 px screen, the result is 150 / 750 * 1080 = 216 px. The float
        // division keeps the fraction.
        int height = (int) (maxHeight / resultModel.base_height * ResourceUtils.getInstance().getScreenWidth());
        layoutIndicator(height);//重新布局指示器
        setupViewPager();
        // The timer values are converted from seconds to milliseconds. The rotation count is the
        // number of windows just built.
        scheduleRotation(resultModel.rotate_time * 1000, floatingWindows.size());
        scheduleTimer(resultModel.timer * 1000);
    }

    /**
     * 根据悬浮窗高度重新布局indicator的位置
     */
    private void layoutIndicator(int height) {
        // The indicator is 5dp tall and sits 5dp below the scaled window height, centred
        // horizontally.
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(getContext(), 5f));
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorParams.topMargin = DensityUtils.dp2px(getContext(), 5f) + height;
        indicator.setLayoutParams(indicatorParams);
    }

    public void setupViewPager() {
        // Installs a new adapter over the current floatingWindows list and starts again at page 0.
        // It runs again after every data load or item removal.
        currentIndex = 0;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return floatingWindows.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page object is the RoomFloatingWindow view itself.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the view only if the container does not already hold it; adding a view that
                // already has a parent throws IllegalStateException.
                if (container.indexOfChild(floatingWindows.get(position)) == -1) {
                    container.addView(floatingWindows.get(position));
                }
                return floatingWindows.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(currentIndex, true);
        viewPager.setPageTransformer(true, new DefaultTransformer());
        //重写ViewPager切页速度
        ViewPagerSpeedFixed.setScrollDuration(getContext(), viewPager, 1000);//viewpager切页时间
        indicator.setCount(floatingWindows.size());
        // The indicator is hidden when there is one page or none.
        indicator.setVisibility(floatingWindows.size() <= 1 ? GONE : VISIBLE);
        indicator.selectPosition(currentIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indicator.selectPosition(position);
        this.currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 隐藏悬浮窗容器视图
     */
    @Override
    public void hideContainer() {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContainer() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        // Loads immediately and restarts both delays from now, using the periods stored by earlier
        // schedule calls.
        presenter.loadData(liveModel, userModel, requestUid, requestFrom);
        if (rotatePeriod != 0 && pageSize != 0) {
            scheduleRotation(rotatePeriod, pageSize);
        }
        if (timerPeriod != 0) {
            scheduleTimer(timerPeriod);
        }
    }

    /**
     * 移除所有的弹框任务
     */
    @Override
    public void cancelTimers() {
        // Passing null removes every pending callback and message on the handler returned by
        // getMainHandler, not only this container's two runnables.
        MainThreadHandler.getMainHandler().removeCallbacksAndMessages(null);
    }

    public void scheduleTimer(long period) {
        // A zero or negative period leaves the stored timerPeriod and any pending timer unchanged.
        if (period > 0) {
            this.timerPeriod = period;
            MainThreadHandler.getMainHandler().removeCallbacks(timerRunnable);
            MainThreadHandler.postDelayed(timerRunnable, timerPeriod);
        }
    }

    /**
     * The values are always stored, but the rotation is only posted when both period and count
     * are greater than zero.
     */
    public void scheduleRotation(long period, int count) {
        this.rotatePeriod = period;
        this.pageSize = count;
        // The previous rotation is always removed first, so repeated calls never leave two
        // rotation loops running.
        MainThreadHandler.getMainHandler().removeCallbacks(rotateRunnable);
        if (rotatePeriod > 0 && pageSize > 0) {
            MainThreadHandler.postDelayed(rotateRunnable, rotatePeriod);
        }
    }

    @Override
    public void onItemRemoved(View view) {
        MainThreadHandler.getMainHandler().removeCallbacks(timerRunnable);
        MainThreadHandler.getMainHandler().removeCallbacks(rotateRunnable);
        // Rotation takes the new page count after a removal, because scheduleRotation is
        // called here.
        floatingWindows.remove(view);
        setupViewPager();
        // The reload delay restarts from this moment instead of continuing its earlier countdown.
        scheduleTimer(timerPeriod);
        scheduleRotation(rotatePeriod, floatingWindows.size());
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets Android apply alpha to this view without drawing it into an
        // offscreen buffer first.
        return false;
    }
}
