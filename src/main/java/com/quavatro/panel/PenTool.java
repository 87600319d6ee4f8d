/*
 * Records one pen stroke as a smoothed Path and draws it with an anti-aliased, round-capped line
 * of the given width and colour. startStroke resets the path at the touch point, moveStroke adds
 * curves, endStroke adds a final straight segment, and drawStroke paints the whole path.
 */
package com.quavatro.panel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.quavatro.panel.callback.StrokeHandler;

public class PenTool implements StrokeHandler {

	private float lastX = 0;
	private float lastY = 0;
	
	private boolean mDrawn = false;
	private Paint mPaint = null;
	private Path mPath = new Path();

	public PenTool(int penSize, int penColor) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(penColor);
		mPaint.setStrokeWidth(penSize);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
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
		// Moves of under 4 pixels on both axes are skipped without updating the last point, so
		// jitter adds up. For example, from (10,10) a move to (12,13) is ignored, and a later move
		// to (14,13) adds a segment.
		if (dx >= 4 || dy >= 4) {
			// The last point serves as the control point and the midpoint as the end point. From
			// (0,0) to (8,4), the curve ends at (4,2).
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
