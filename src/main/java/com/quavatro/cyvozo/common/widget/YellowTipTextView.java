/*
 * A TextView that can draw a small filled red dot near its right edge, on top of its normal text.
 * The dot appears only when yellowTipVisibility is 1, a value set from the yellowTipsVisibility
 * XML attribute or through setTipVisibility.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.common.R;

public class YellowTipTextView extends TextView {

	/**
	 * 1 shows the dot; any other value hides it.
	 */
	public int yellowTipVisibility = 0;
	
	public YellowTipTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.readAttributes(attrs);
	}

	public YellowTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(attrs);
	}

	public YellowTipTextView(Context context) {
		super(context);
		this.readAttributes(null);
	}
	
	/**
	 * With no attributes, as from the one-argument constructor, the dot stays hidden.
	 */
	public void readAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.YellowTipTextView);
		yellowTipVisibility = array.getInt(R.styleable.YellowTipTextView_yellowTipsVisibility, 0);
		array.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(yellowTipVisibility==1){
			 int x = this.getWidth();
			 // The radius is half of 9dp, and the centre sits 32dp above the bottom and half the
			 // right padding in from the right edge. At density 2 that gives a 9 px radius centred
			 // at height - 64.
			 int r = DensityUtils.dpToPx(getContext(), 9F);
			int y = getHeight() - DensityUtils.dpToPx(getContext(), 32F) ;
			int pr= this.getPaddingRight();
			Paint p=new Paint();
			 p.setColor(Color.parseColor("#ff0000"));
			    p.setAntiAlias(true);// 设置画笔的锯齿效果
				    p.setDither(true); //防抖动
				    p.setStyle(Paint.Style.FILL_AND_STROKE);
			    canvas.drawCircle(x-pr/2, y, r/2, p);
		        
		}

	}
	
	public void setTipVisibility(int value){
		yellowTipVisibility = value;
		// invalidate makes onDraw run again so the change shows.
		invalidate();
	}

}
