/*
 * Shows text in a horizontal scroller. When the text reaches 97dp, the scroller caps its width
 * there and, after 3 seconds, scrolls one pixel every 10 ms, looping back to the start. The view
 * posts itself as the Runnable, so one tick chain drives the scrolling.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkuser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

/**
 * 当文本过长时，自动滚动
 */
public class AudioHorizontalScorllTextView extends HorizontalScrollView implements Runnable {

    /**
     * Offset in pixels, raised by one each tick and reset to 0 on loop or restart.
     */
    private int scrollPosition = 0;
    private boolean paused = false;
    private TextView titleView,subtitleView;
    /**
     * 97dp in pixels; narrower text wraps and never scrolls.
     */
    private int maxTextWidth;

    private ViewGroup.LayoutParams layoutParams;


    public AudioHorizontalScorllTextView(Context context, AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public AudioHorizontalScorllTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AudioHorizontalScorllTextView(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallows drag moves so the user cannot scroll the text by hand.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    void initViews(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.audio_scroll_layout,null);
        titleView = (TextView) v.findViewById(R.id.title);
        subtitleView = (TextView) v.findViewById(R.id.title_2);
        this.maxTextWidth = DensityUtils.dpToPx(getContext(),97.0F);
        this.addView(v);
    }

    public void setText(AudioHorizontalScorllTextView scorllTextView, String content) {
        titleView.setText(content);
        subtitleView.setText(content);
        // Specs of 0 are UNSPECIFIED, giving the text's full single-line width.
        titleView.measure(0, 0);
        layoutParams = scorllTextView.getLayoutParams();
        // At density 2 the cap is 194 px: a 150 px title wraps, while a 300 px title fixes the
        // width at 194 and scrolls.
        if (titleView.getMeasuredWidth()<maxTextWidth){
            subtitleView.setVisibility(GONE);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            subtitleView.setVisibility(VISIBLE);
            layoutParams.width = maxTextWidth;
            startScroll();
        }
    }

    public void startScroll() {
        scrollPosition = 0;
        paused = false;
        // Clearing pending ticks first keeps repeated calls from starting a second chain.
        removeCallbacks(this);
        postDelayed(this, 3000);
    }

    public void stopScroll(){
        paused = true;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        // A tick after stopScroll still moves one pixel before it stops reposting.
        scrollPosition++;
        scrollTo(scrollPosition, 0);
        if (!paused){
            // With a 300 px title and a 194 px cap, the scroller resets at 397 px.
            if (scrollPosition >= titleView.getMeasuredWidth() + maxTextWidth / 2) {
                scrollTo(0, 0);
                scrollPosition = 0;
            }
            postDelayed(this, 10);
        }
    }
}
