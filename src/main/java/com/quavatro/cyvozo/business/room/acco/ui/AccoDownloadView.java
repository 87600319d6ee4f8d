/*
 * Draws a circular download indicator: a full track ring, a progress arc over it starting at the
 * top, and a filled disc inside, with colours from resources. setProgress turns a percentage into
 * the arc's sweep and schedules a redraw.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;

/**
 * 下载伴奏的view.<br>
 * 可以展示下载百分比。
 * 
 *
 */
public class AccoDownloadView extends View {
	private Paint progressPaint;
	private Paint trackPaint;
	private Paint fillPaint;

	private int strokeWidth;

	/**
	 * Sweep in degrees; it starts at 360, so the ring shows complete until setProgress is called.
	 */
	private int sweepAngle = 360;
	/**
	 * Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
	 */
	private int startAngle = -90;

	private RectF outerRect;
	private RectF innerRect;

	public AccoDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		strokeWidth = getResources().getDimensionPixelSize(R.dimen.dimens_dip_1);
		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(getResources().getColor(R.color.inke_color_1));
		progressPaint.setAntiAlias(true);

		trackPaint = new Paint();
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(getResources().getColor(R.color.inke_color_12));
		trackPaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setColor(getResources().getColor(R.color.inke_color_29));
		fillPaint.setAntiAlias(true);

		outerRect = new RectF();
		innerRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The outer oval is inset by one stroke width and the inner disc by two, so the disc sits
		// inside the ring: for a 40 px view with a 3 px stroke, the outer oval spans 3 to 37 and
		// the inner one 6 to 34.
		outerRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
		innerRect.set(strokeWidth * 2, strokeWidth * 2, getWidth() - strokeWidth * 2, getHeight() - strokeWidth * 2);
		// Drawn in order: the track, then progress over it, then the disc, whose useCenter true
		// makes it a solid circle.
		canvas.drawArc(outerRect, 0, 360, false, trackPaint);
		canvas.drawArc(outerRect, startAngle, sweepAngle, false, progressPaint);
		canvas.drawArc(innerRect, 0, 360, true, fillPaint);
	}

	public void setProgress(int progress) {
		// 50 gives 180 degrees; 33 gives 118.8, truncated to 118. postInvalidate lets this be
		// called off the UI thread.
		sweepAngle = (int) (progress / 100f * 360);
		postInvalidate();
	}
}
