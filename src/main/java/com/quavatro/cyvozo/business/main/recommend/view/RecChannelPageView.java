/*
 * Shows live models in a pager the user cannot move: every touch is intercepted here and then
 * declined. setData hides the view for an empty list; otherwise it jumps to a far page index that
 * maps to the first item. setLoopEnabled and the attach and detach callbacks start and stop a
 * handler that advances one page every 2300 ms. A reflected scroller makes each page animation
 * last twice as long.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.recommend.adapter.RecChannelPageViewAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public class RecChannelPageView extends CustomBaseViewLinear {

    protected RecChannelPageViewAdapter adapter;
    private NoScrollViewPager pager;
    private List<LiveModel> dataList;
    /**
     * Kept so that reattaching to a window restarts the loop.
     */
    private boolean needLoop = false;

    public RecChannelPageView(Context context) {
        super(context);
    }

    public RecChannelPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_rec_channel_holder_viewpager;
    }

    @Override
    protected void initViews() {
        pager = (NoScrollViewPager) findViewById(R.id.pager);
        // Example: on a 1080px screen at 3x density, 3 margins of 18px leave 1026px, halved to
        // 513. The adapter gets 256 for both values and the pager is 513px tall.
        int contentWidth = DensityUtils.getScreenWidth(ResourceUtils.getContext()) - DensityUtils.dp2px(ResourceUtils.getContext(), 6f) * 3;
        contentWidth /= 2;
        adapter = new RecChannelPageViewAdapter(getContext(), contentWidth / 2, contentWidth / 2);
        pager.setAdapter(adapter);
        setViewPagerScroller(2);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pager.getLayoutParams();
        layoutParams.height = contentWidth;
        pager.setLayoutParams(layoutParams);
    }

    public void setData(List<LiveModel> dataList) {
        this.dataList = dataList;
        adapter.setData(dataList);
        if (dataList != null && dataList.size() > 0) {
            setVisibility(VISIBLE);
            final int total = dataList.size();
            int currentItem = pager.getCurrentItem();
            // start in the middle of the virtual page range, aligned to the first item
            if ((currentItem == 0) && total > 1) {
                currentItem = 0x3FFFFFFF;
                int sub = currentItem % total;
                if (sub != 0) {
                    // Subtracting the remainder makes the index an exact multiple of the item
                    // count; with 4 items and a remainder of 2, the index drops by 2.
                    currentItem = currentItem - sub;
                }
                pager.setCurrentItem(currentItem);
            }
        } else {
            setVisibility(GONE);
        }
    }

    public int getRealPosition() {
        // Returns 0 for a null or one-item list and before the views or adapter exist.
        return dataList == null || dataList.size() <= 1 || adapter == null || pager == null ? 0 : adapter.getRealPosition(pager.getCurrentItem());
    }

    public void setLoopEnabled(boolean needLoop) {
        this.needLoop = needLoop;
        if (this.needLoop) {
            startLoop();
        } else {
            stopLoop();
        }
    }

    private void startLoop() {
        // A list of one item never loops.
        if ((dataList != null && dataList.size() > 1) && loopHandler != null) {
            // pause() clears the paused flag, which lets LOOP_CHANGE messages move pages; the
            // first move comes 2300 ms later.
            loopHandler.pause();
            loopHandler.sendEmptyMessageDelayed(ChannelLoopHandler.LOOP_CHANGE, 2300L);
        }
    }


    private void stopLoop() {
        if (loopHandler != null) {
            // resume() sets the paused flag, so a tick that is already running will not reschedule
            // itself; removeMessages drops any pending tick.
            loopHandler.resume();
            loopHandler.removeMessages(ChannelLoopHandler.LOOP_CHANGE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the pager, and onTouchEvent below returns false, so swipes
        // never move pages.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (needLoop) {
            startLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (needLoop) {
            stopLoop();
        }
        // The loop stops before the base detach runs.
        super.onDetachedFromWindow();
    }

    /**
     * The handler is static and holds the view weakly, so queued delayed messages keep no strong
     * link to it. Once the view is collected, handleMessage does nothing.
     */
    private ChannelLoopHandler loopHandler = new ChannelLoopHandler(new WeakReference<RecChannelPageView>(this));

    private static class ChannelLoopHandler extends Handler {
        private static final int LOOP_CHANGE = 1;
        private static final int LOOP_COUNT = 3;
        private int currentIndex = 0;
        private WeakReference<RecChannelPageView> viewRef;
        private boolean paused = true;

        protected ChannelLoopHandler(WeakReference<RecChannelPageView> ref) {
            this.viewRef = ref;
        }

        public void pause() {
            this.paused = false;
        }

        public void resume() {
            this.paused = true;
        }


        @Override
        public void handleMessage(Message msg) {
            RecChannelPageView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Clearing pending copies first keeps at most one LOOP_CHANGE queued after this
            // message reschedules.
            if (view.loopHandler.hasMessages(LOOP_CHANGE)) {
                view.loopHandler.removeMessages(LOOP_CHANGE);
            }
            switch (msg.what) {
                case LOOP_CHANGE:
                    if (!paused) {
                        if (view.pager != null) {
                            currentIndex = view.pager.getCurrentItem();
                            currentIndex = currentIndex + 1;
                            int size = view.adapter.getCount();
                            // Fewer than 2 pages ends the loop without rescheduling.
                            if (size < 2) {
                                return;
                            }
                            if (currentIndex >= size) {
                                // Example: with 10 pages, a current page of 9 becomes 10 and wraps
                                // to 0.
                                currentIndex = currentIndex % size;
                            }
                            view.pager.setCurrentItem(currentIndex, true);
                        }
                        // Rescheduled even when the pager is null, so the loop keeps ticking.
                        view.loopHandler.sendEmptyMessageDelayed(LOOP_CHANGE, 2300L);
                    }
                    break;
                case LOOP_COUNT:
                    // Only schedules the next page change; it does not move the pager itself.
                    view.loopHandler.sendEmptyMessageDelayed(LOOP_CHANGE, 2300L);
                    break;
            }
        }
    }


    // Replaces the ViewPager's scroller so page animations last `time` times longer.
    private void setViewPagerScroller(final int time) {

        // A time of 0 or less keeps the default scroller.
        if (time > 0) {
            try {
                // Both private ViewPager fields are looked up by name; if the lookup or access
                // fails, the exception is swallowed and the default scroller stays.
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
                interpolatorField.setAccessible(true);
                // Reuses the pager's own static interpolator, so only the duration changes and not
                // the motion curve.
                Scroller scroller = new Scroller(getContext(), (Interpolator) interpolatorField.get(null)) {
                    @Override
                    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                        // For example, a 250 ms scroll runs for 500 ms when time is 2.
                        super.startScroll(startX, startY, dx, dy, duration * time);
                    }
                };
                scrollerField.set(pager, scroller);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
}
