/*
 * Pages through banner items in a pager with an indicator and moves to the next page every five
 * seconds. setData hands the list to the adapter, sizes the indicator, and starts or stops the
 * loop by item count. The pager's page events feed a LoopHandler, which keeps the current position
 * and schedules the next tick. The handler holds the banner only weakly and drops every message
 * while paused, so startLoop and stopLoop switch the automatic paging on and off.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

/***
 * 基类ViewPager封装
 * <p>
 * T 数据模型
 */
public abstract class UserBaseBannerView<T> extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, BannerBasePagerAdapter.OnItemClickListener {
    protected InkeViewPager viewPager;
    protected SlidingIndicator indicator;
    protected BannerBasePagerAdapter<T> adapter;

    private final String logTag = UserBaseBannerView.class.getSimpleName();

    /**
     * If initViews2 is called from the base constructor, this field and logTag are still unset
     * while it runs, because field initializers run after the super constructor, so initViews2
     * must not use them.
     */
    private LoopHandler loopHandler = new LoopHandler(new WeakReference<UserBaseBannerView>(this));

    public UserBaseBannerView(Context context) {
        super(context);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(
            InkeViewPager.DisallowInterceptListener disallowInterceptListener) {
        viewPager.setOnRequestDisallowInterceptTouchEventListener(disallowInterceptListener);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }


    protected abstract int getReallyHeight();

    protected abstract BannerBasePagerAdapter createAdapter();

    /**
     * Runs from the base constructor, once the layout is in: the pager gets the adapter, at the
     * height getReallyHeight gives, and this banner hears its page changes and item clicks.
     */
    @Override
    protected void initViews2() {
        viewPager = (InkeViewPager) findViewById(R.id.viewpager);
        indicator = (SlidingIndicator) findViewById(R.id.indicator);
        viewPager.getLayoutParams().height = getReallyHeight();
        adapter = createAdapter();
        adapter.setOnItemClickListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * A touch that the banner's host hands over: the pager pages with it.
     */
    public boolean handleTouch(MotionEvent event) {
        return viewPager != null && viewPager.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The indicator follows the page, and the loop goes on from it.
     */
    @Override
    public void onPageSelected(int position) {
        indicator.setSelectedPosition(adapter.getRealPosition(position));
        // The pager position, not the real one, is passed, so the next tick counts on from the
        // page where the user or the loop landed.
        Message message = loopHandler.obtainMessage(LoopHandler.MSG_CURRENT);
        message.arg1 = position;
        loopHandler.sendMessage(message);
    }

    /**
     * A drag restarts the wait before the next automatic page.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // handleMessage drops the pending tick for any message other than MSG_CURRENT, so each
            // drag resets the wait to a full five seconds.
            loopHandler.sendEmptyMessage(LoopHandler.MSG_SCROLL);
        }
    }


    public void setData(List<T> data) {
        Log.d(logTag, "setData():" + data);
        adapter.setData(data);
        // A null or empty list hides the whole banner and stops the loop.
        if (data != null && data.size() > 0) {
            this.setVisibility(View.VISIBLE);
            int size = data.size();
            indicator.setCount(size);
            int current = viewPager.getCurrentItem();
            // The start page is moved only while the pager sits at item 0 with two or more items,
            // so later setData calls keep the page being shown. It goes to the middle of the int
            // range, rounded down to a multiple of size: with 4 items, 1073741823 has its
            // remainder 3 taken off, and the pager starts at 1073741820.
            if (current == 0 && size > 1) {
                current = (Integer.MAX_VALUE / 2);
                int mod = current % size;
                if (mod != 0) {
                    current = current - mod;
                }
                viewPager.setCurrentItem(current);
            }
            int realPosition = adapter.getRealPosition(current);
            indicator.setSelectedPosition(realPosition);
            Log.d(logTag, "setData() size:" + size + " current=" + current + "  real dis_slt=" + realPosition);
            if (size < 2) {
                indicator.setVisibility(View.GONE);
                stopLoop();
            } else {
                indicator.setVisibility(View.VISIBLE);
                startLoop();
            }
        } else {
            stopLoop();
            this.setVisibility(View.GONE);
        }
    }

    public void startLoop() {
        Log.d(logTag, "startLoop()===");
        if (loopHandler != null) {
            loopHandler.resume();
            // Calling this twice queues two ticks, but the first one handled removes the other
            // before it schedules its own.
            loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP, LoopHandler.DELAY);
        }
    }


    public void stopLoop() {
        Log.d(logTag, "stopLoop()===");
        if (loopHandler != null) {
            loopHandler.pause();
            // A pending MSG_SCROLL would post a new tick, and the pause flag is what makes that
            // message do nothing.
            loopHandler.removeMessages(LoopHandler.MSG_LOOP);
        }
    }


    public void setIndicator(View indicator) {
        this.indicator = (SlidingIndicator) indicator;
    }


    /**
     * Static, and holds the banner through a WeakReference, so queued delayed messages do not keep
     * a detached banner alive; once the banner is collected, every message is ignored.
     */
    private static class LoopHandler extends Handler {

        protected LoopHandler(WeakReference<UserBaseBannerView> wk) {
            this.bannerRef = wk;
        }

        private WeakReference<UserBaseBannerView> bannerRef;

        public static final int MSG_LOOP = 1;
        public static final int MSG_SCROLL = 3;
        public static final int MSG_CURRENT = 4; // 更换当前页面下标
        private static final String TAG = LoopHandler.class.getSimpleName();
        public static final long DELAY = 5000;
        private int currentPosition = 0;
        private boolean pause = false;

        public void pause() {
            pause = true;

        }

        public void resume() {
            pause = false;

        }

        @Override
        public void handleMessage(Message m) {
            if (pause) {
                return;
            }

            UserBaseBannerView baseBannerView = bannerRef.get();
            Log.d(TAG, "receive message " + m.what);
            if (baseBannerView == null) {
                Log.d(TAG, "baseBannerView == null,return"); // 弱引用被回收
                return;
            }
            // Clearing pending ticks first leaves at most one tick queued after any MSG_LOOP or
            // MSG_SCROLL is handled.
            if (m.what != MSG_CURRENT && baseBannerView.loopHandler.hasMessages(MSG_LOOP)) {
                baseBannerView.loopHandler.removeMessages(MSG_LOOP);
            }
            switch (m.what) {
                case MSG_LOOP:
                    currentPosition = currentPosition + 1;
                    int count = baseBannerView.adapter.getCount();
                    // With fewer than two pages, the loop ends here without scheduling another
                    // tick.
                    if (count < 2) {
                        return;
                    }
                    // Wraps against the adapter's count, not the data size: with a count of 5 and
                    // a position of 5, it becomes 0.
                    if (currentPosition >= count) {
                        currentPosition = currentPosition % count;
                    }
                    if (baseBannerView.viewPager != null) {
                        baseBannerView.viewPager.setCurrentItem(currentPosition, true);
                    }
                    baseBannerView.loopHandler.sendEmptyMessageDelayed(MSG_LOOP, DELAY);

                    break;
                case MSG_SCROLL:
                    
                    baseBannerView.loopHandler.sendEmptyMessageDelayed(MSG_LOOP, DELAY);
                    break;
                case MSG_CURRENT:
                    
                    currentPosition = m.arg1;
                default:
                    break;
            }
        }

    }
}
