/*
 * Records one eraser stroke as a smoothed Path and draws it with a DST_OUT paint, which clears the
 * destination pixels under the stroke instead of painting colour. The path is built as in PenTool:
 * startStroke resets it, moveStroke adds quadratic curves through midpoints, and endStroke adds a
 * final straight segment.
 */
package com.quavatro.panel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.quavatro.panel.callback.StrokeHandler;

public class EraserTool implements StrokeHandler {

	private float lastX = 0;
	private float lastY = 0;
	
	private boolean mDrawn = false;
	private Paint mPaint = null;
	private Path mPath = new Path();

	public EraserTool(int eraserSize) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// DST_OUT reads only the source alpha, so fully opaque black removes the covered pixels
		// completely, whatever the colour channels hold.
		mPaint.setColor(0xff000000);
		mPaint.setStrokeWidth(eraserSize);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	public void drawStroke(Canvas canvas) {
		if (canvas != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean isActive() {
		return mDrawn;
	}

	@Override
	public void startStroke(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	@Override
	public void moveStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 0 || dy >= 0) {
			mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			mDrawn = true;
			lastX = x;
			lastY = y;
		}
	}

	@Override
	public void endStroke(float x, float y) {
		mPath.lineTo(x, y);
	}
}
