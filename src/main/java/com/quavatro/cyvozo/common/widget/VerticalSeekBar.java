/*
 * A vertical slider view drawn by hand: a thin background bar, a fill from the bottom up to the
 * current value, and a thumb drawable on top. Progress runs from 0 to max, with max at the top.
 * setProgress and setMax clamp into that range, and onTouchEvent maps the finger's y to a value
 * during vertical drags. savedProgress holds the last value handed out, so the change listener
 * fires only when the value moves, and the stop listener gets the final value when the finger
 * lifts. While disabled, touches are refused and a tap on the thumb shows a tip string.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;

/**
 * 垂直SeekBar 
 */
public class VerticalSeekBar extends View {
    
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
	private Drawable backgroundDrawable;
    private int  progress;
    private int max = 100;
	/**
	 * Last value handed out; a move that lands on the same value calls no listener.
	 */
	private int savedProgress;
    
    /**
     * Previous touch point, used only to tell a vertical move from a horizontal one.
     */
    private float lastX;
    private float lastY;

    /**
     * Kept in its own field: setEnabled below stores here, and onTouchEvent checks only this flag.
     */
    private boolean enabled = true;
    
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbDrawable = getResources().getDrawable( R.drawable.pops_effects_control);               
        progressDrawable = new ColorDrawable(getResources().getColor(R.color.inke_color_1));
        backgroundDrawable = new ColorDrawable(getResources().getColor(com.quavatro.cyvozo.common.R.color.inke_color_62));
    }    
    
	/**
	 * Clamps into 0..max, so with max 100 a value of 130 becomes 100 and -5 becomes 0. No listener
	 * is called. postInvalidate allows calls from threads other than the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		this.progress = Math.max(0, this.progress);
		this.progress = Math.min(max, this.progress);
		savedProgress = this.progress;
		postInvalidate();
	}

    /**
     * Re-clamps the current value against the new max, so a lower max pulls progress down with it:
     * progress 80 with max 50 gives 50.
     */
    public synchronized void setMax(int max) {
        this.max = max;
        progress = Math.max(0, progress);
        progress = Math.min(max, progress);
		savedProgress = progress;
        postInvalidate();
    }

	boolean touching = false;//是否处于触摸中
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        // Returning false while disabled also means the later events of that gesture are not sent
        // here.
        if(!enabled) {
	     	if(isPointOnThumb(x, y)){
		    ToastUtil.show(getContext().getString(R.string.eq_open_tip));
	     	}	
            return false;
        }
        
        switch (action) {
        // A down event alone does not change the value; the thumb moves only on later vertical
        // moves.
        case MotionEvent.ACTION_DOWN:
		  touching = true;
	     break;
        // Reports the value on release even if it did not change during the drag.
        case MotionEvent.ACTION_UP:
		  if(touching){ 	    
	         touching = false;
                  savedProgress = progress;
                  if(progressStopListener != null){
                      progressStopListener.onProgressStop(this, savedProgress);
                  }
                  invalidate();
              }
			
            break;

        case MotionEvent.ACTION_MOVE:
              if(touching){        	
                  // lastX and lastY are updated only at the end of this method, so a move that
                  // returns early leaves the older point in place for the next comparison.
                  float dx = Math.abs(event.getX() - lastX);
                  float dy = Math.abs(event.getY() - lastY);

		     if(dy > dx){
			 // The top of the view maps to max and the bottom to 0. With max 100 and height 200, y
			 // 50 gives 100 - 25 = 75. A finger above or below the view gives a value outside the
			 // range, which the next two lines clamp.
			 progress = (int) (max - max * y / getHeight());
	                progress = Math.max(0, progress);
	                progress = Math.min(max, progress);	
			 
		     }else{
			 return true;//不是垂直滑动,不做处理
		     }

                  if (savedProgress != progress) {
                      savedProgress = progress;
                      if (progressChangeListener != null) {
                          progressChangeListener.onProgressChanged(this, progress);
                      }
                      invalidate();
                  }				
              }
			
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture clears touching, so no stop callback runs and a later up event
            // reports nothing.
            touching = false;
            break;
        default:
            break;
        }

        lastX = x;
        lastY = y;
        return true;
    }
   @Override
   protected void onDraw(Canvas canvas) {
     super.onDraw(canvas);
     	
       //绘制背景
     int width = getWidth();
     int height = getHeight();
	 Drawable backgroud = backgroundDrawable;
	 // The bar width comes from a dimension resource; left and right centre the bar horizontally.
	 int barWidth = getResources().getDimensionPixelSize(com.quavatro.cyvozo.common.R.dimen.dimens_dip_3);
	 int left = (width - barWidth) / 2;		 
	 int right = left + barWidth;
	 int top = 0;
	 int bottom = height;
	 
   	   //绘制滑动块
        Drawable thumb = thumbDrawable;        
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int thumbLeft = (width - thumbWidth) / 2;
        int thumbRight = thumbLeft + thumbWidth;
        // The thumb travels within height - thumbHeight so it stays inside the view. With max 100,
        // progress 75, height 200 and a 40 px thumb: (25/100) * 160 = 40.
        int thumbTop = (int)( (float)(max - progress)/max * (height - thumbHeight) );
        int thumbBottom = thumbTop + thumbHeight;   
        
		// The fill uses the full height instead, so with the same numbers it starts at 50 and runs
		// to the bottom.
		int progressTop = (int) (((float) (max - progress) / max) * height);
        // Drawn in order: background, then fill, then thumb, so the thumb sits on top.
        backgroud.setBounds(left, top, right, bottom);
        backgroud.draw(canvas);
        
        Drawable progressDrawable = this.progressDrawable;
        progressDrawable.setBounds(left, progressTop, right, bottom);
        progressDrawable.draw(canvas);


        thumb.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);        
        thumb.draw(canvas);	
        
	 
   }
   
    /**
     * Repeats onDraw's thumb geometry using the measured size. The strict comparisons leave the
     * thumb's edges out.
     */
    boolean isPointOnThumb(float x, float y){
        Drawable thumb = thumbDrawable; 
        int barWidth = thumb.getIntrinsicWidth();
        int barHeight = thumb.getIntrinsicHeight();
        int l = (getMeasuredWidth() - barWidth) / 2;
        int r = l + barWidth;
        int t = (int)( (float)(max - progress)/max * (getMeasuredHeight() - barHeight) );
        int b = t + barHeight;     
        
        if(x > l && x < r && y > t && y < b)  return true;
        
        return false;        
    }
    
    public int getProgress(){
        return progress;
    }

    public int getMax() {
        return max;
    }

    public static interface ProgressStopListener{
        public void onProgressStop(VerticalSeekBar verticalSeekBar, int progress);
    }
    public static interface ProgressChangeListener{
        public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress);
    }
    
    /**
     * Either listener may be unset; its callback is then skipped.
     */
    private ProgressStopListener progressStopListener;
    private ProgressChangeListener progressChangeListener;
    public void setOnProgressChangeListener(ProgressChangeListener onProgressChangeListener){
        this.progressChangeListener = onProgressChangeListener;
    }
    
    public void setOnProgressStopListener(ProgressStopListener onProgressStopListener){
        this.progressStopListener = onProgressStopListener;
    }
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }    
    
    
}
