/*
 * Hosts the looping banner: initViews finds the pager and indicator, takes the adapter from
 * createAdapter, sizes the pager to getReallyHeight and listens to its page changes. setData fills
 * the adapter, centres the pager on a page whose list index is 0, and starts or stops
 * auto-advance. Auto-advance is a chain of delayed WHAT_VALUE messages on LoopHandler, each moving
 * the pager one page on. Dragging cancels the pending step, settling queues a new one, and each
 * page selection tells the handler the current pager position.
 */
package com.quavatro.cyvozo.base.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseBannerView<T> extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, BannerBasePagerAdapter.OnItemClickListener {
    
    protected InkeViewPager viewPager;
    protected SlidingIndicator indicator;
    // set by initViews, which runs from the base constructor: an initializer here would clear it
    protected BannerBasePagerAdapter<T> adapter;
    
    private final String tag = BaseBannerView.class.getSimpleName();
    
    /**
     * Handler created with no looper argument, so it is bound to the looper of the thread that
     * builds the view.
     */
    private LoopHandler loopHandler = new LoopHandler(new WeakReference<BaseBannerView> (BaseBannerView.this));
    
    
    public BaseBannerView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        viewPager = (InkeViewPager) this.findViewById(R.id.view_pager);

        int height = this.getReallyHeight();
        
        adapter = this.createAdapter();
        // A subclass must return an adapter; returning null fails here, inside initViews.
        if (null == adapter)
            throw new NullPointerException("BaseBannerView adapter is null");

        // A listener already set on the subclass's adapter is kept; otherwise clicks go to
        // onItemClick and from there to onBannerItemClick.
        if (adapter.getOnItemClickListener() == null) {
            adapter.setOnItemClickListener(this);
        }

        viewPager.setAdapter(adapter);

        indicator = (SlidingIndicator) this.findViewById(R.id.gallery_indicator);

        Log.d(tag, "initView:getReallyHeight:" + height);

        // The cast needs the pager's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.height       = height;
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(1); // 修改viewPager缓存页数
        
    }
    
    protected abstract BannerBasePagerAdapter<T> createAdapter();
    
    public void setOnRequestDisallowInterceptTouchEventListener(InkeViewPager.DisallowInterceptListener listener) {
        viewPager.setOnRequestDisallowInterceptTouchEventListener(listener);
    }
    
    @Override
    public boolean hasFocusable() {
        // Reports that the banner holds nothing focusable, whatever its children are.
        return false;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

        switch (arg0) {
            
            case ViewPager.SCROLL_STATE_DRAGGING:
                // LoopHandler has no case for WHAT_STOP. The message matters only through
                // handleMessage's check that removes queued advances while the handler's position
                // is non-zero.
                loopHandler.sendEmptyMessage(LoopHandler.WHAT_STOP);
                break;
                
            case ViewPager.SCROLL_STATE_IDLE:
                // Queues the next advance 5 seconds after the pager settles, whether the scroll
                // came from a drag or from the handler itself.
                loopHandler.sendEmptyMessageDelayed(LoopHandler.WHAT_VALUE, LoopHandler.POSITION_INCREASE_INTERVAL);
                Log.d("ViewPagerHandler", "onPageScrollStateChanged() sendMsg " + 1 );
                break;
                
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
                
            default:
                break;
        }

    }

    @Override
    public void onPageSelected(int position) {
        if (adapter != null) {
            
            int realPos = adapter.getRealPosition(position);
            
            indicator.selectPosition(realPos);
            // The literal 4 is LoopHandler.WHAT_SET_NUMBER. It hands the raw pager position to the
            // handler, so the next advance counts on from the page now shown.
            loopHandler.sendMessage(Message.obtain(loopHandler, 4, position, 0));
            Log.d("ViewPagerHandler", "onPageSelected() sendMsg "+ 4);

        }
    }

    public void setData(List<T> dataList) {
        Log.d(tag, "setData():"+dataList);
        
        adapter.setData(dataList);
        
        if (null != dataList && dataList.size() > 0) {
            this.setVisibility(View.VISIBLE);
            int size = dataList.size();
            indicator.setCount(size);
            int current = viewPager.getCurrentItem();

            if ((current == 0) && (size > 1)) {
                // A fresh pager with several items starts near the middle of its Integer.MAX_VALUE
                // pages, so it can be swiped either way. The start is moved down to a multiple of
                // size so the first item shows: with 4 items, 1073741823 has remainder 3, and the
                // pager goes to 1073741820, list index 0.
                current = Integer.MAX_VALUE / 2;
                int delta = (current % size);
                if (delta != 0) {
                    current = current - delta;
                }
                viewPager.setCurrentItem(current);
            }

            int realPosition = adapter.getRealPosition(current);

            indicator.selectPosition(realPosition);
            Log.d(tag, "setData() size:" + size + " current="+current +"  real position=" + realPosition);
            // One item gives a non-looping pager (getCount is 1), so the indicator is hidden and
            // auto-advance stops.
            if (size < 2) {
                indicator.setVisibility(View.GONE);
                stopLoop2();
            } else {
                indicator.setVisibility(View.VISIBLE);
                startLoop2();
            }

        } else {
            // With no items the whole banner is hidden, and stopping first keeps the handler from
            // stepping an empty pager.
            stopLoop2();
            this.setVisibility(View.GONE);
        }
        
    }
    
    public void startLoop2() {
        Log.d(tag, "startLoop()===");
        if (loopHandler != null) {
            // The pause flag is cleared before queuing, because a paused handler drops every
            // message it receives.
            loopHandler.resume();
            loopHandler.sendEmptyMessageDelayed(LoopHandler.WHAT_VALUE, LoopHandler.POSITION_INCREASE_INTERVAL);
        }
    }
    
    public void stopLoop2() {
        Log.d(tag, "stopLoop()===");
        if (loopHandler != null) {
            // Pausing also resets the handler's position to 0 and makes it ignore page-selection
            // messages until startLoop2.
            loopHandler.pause();
            loopHandler.removeMessages(LoopHandler.WHAT_VALUE);
        }
    }

    /**
     * A banner item was clicked, at its list index; handed over to onBannerItemClick, the name some
     * banners give the hook.
     */
    @Override
    public void onItemClick(View v, int pagerPos) {
        onBannerItemClick(v, pagerPos);
    }

    public void onBannerItemClick(View view, int position) {
    }

    /**
     * Stops the loop and drops every pending message, before the view is taken away.
     */
    public void release() {
        stopLoop2();
        if (loopHandler != null) {
            loopHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static, and holding the view only through a WeakReference, so queued delayed messages do not
     * keep the view reachable. Once the view is collected, each message is dropped.
     */
    private static class LoopHandler extends Handler {
        
        private static final String TAG = LoopHandler.class.getSimpleName();
        
        public static final int WHAT_VALUE = 1;
        public static final int WHAT_STOP  = 2;
        public static final int WHAT_START = 3;
        public static final int WHAT_SET_NUMBER            = 4;
        /**
         * Delay between advances, in milliseconds.
         */
        public static final int POSITION_INCREASE_INTERVAL = 5 * 1000;
        private static final int NEXT_STEP = 1;

        private WeakReference<BaseBannerView> ownerRef;

        /**
         * Last pager position the handler knows; WHAT_SET_NUMBER sets it and WHAT_VALUE steps it.
         */
        private int position = 0;

        private boolean paused = false;

        protected LoopHandler(WeakReference<BaseBannerView> ownerRef) {
            this.ownerRef = ownerRef;
        }

        public void resume() {
            this.paused = false;
        }

        public void pause() {
            this.paused   = true;
            this.position = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            
            if (this.paused) {
                return;
            }
            
            BaseBannerView baseBannerView = this.ownerRef.get();

            Log.d(TAG, "receive message "+msg.what);

            if (null == baseBannerView) {
                Log.d(TAG,"baseBannerView == null,return");
                return;
            }

            // Runs before the switch for every message type. Once a position is known, any queued
            // advance is cancelled, so a WHAT_STOP or a page selection (including one caused by an
            // advance) drops the queued step. The next step then comes from the idle case of
            // onPageScrollStateChanged.
            if (this.position != 0 && this.hasMessages(WHAT_VALUE)) {
                this.removeMessages(WHAT_VALUE);
            }

            switch (msg.what) {
               
                case WHAT_VALUE:
                    
                    position += NEXT_STEP;

                    // This is Integer.MAX_VALUE once the adapter has two or more items; with
                    // fewer, the chain ends here without re-queuing. The wrap keeps position below
                    // count, so Integer.MAX_VALUE - 1 steps to 0.
                    int count = baseBannerView.adapter.getCount();
                    if (count >= 2) {
                        
                        if (position >= count) {
                            position = position % count;
                        }
                        if (baseBannerView.viewPager != null) {
                            // Smooth scroll; this fires onPageSelected and, once the scroll
                            // settles, the idle callback.
                            baseBannerView.viewPager.setCurrentItem(position, true);
                        }
                        this.sendEmptyMessageDelayed(WHAT_VALUE, POSITION_INCREASE_INTERVAL);
                    }
                    
                    break;
                    
                case WHAT_SET_NUMBER:
                    
                    this.position = msg.arg1;
                    
                    break;
                    
                case WHAT_START:
                    
                    this.sendEmptyMessageDelayed(WHAT_VALUE, POSITION_INCREASE_INTERVAL);
                    break;
                    
                default:
                    break;
            }
        }
    }

    /**
     * @return height applied to the view pager
     */
    protected abstract int getReallyHeight();

    
}
