/*
 * Draws a bitmap tiled across the view's width and scrolls it one step per frame, clipped to a
 * rounded rectangle. Every constructor loads the same matching drawable through setImageResource.
 * That call clears the decoded bitmap and, the first time, sets scrolling and posts a redraw.
 * onLayout sets the corner radius to the view's height and adds the rounded bounds to the clip
 * path. Each onDraw wraps the offset, draws enough tiles to reach the right edge, then lowers the
 * offset by the absolute speed and schedules the next frame. No shown method sets scrolling back
 * to false.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.log.Logger;

/**
 * 匹配滚动控件
 */
public class ScrollingImageView extends View {
	private final String logTag = ScrollingImageView.class.getName();
	public final float minScale = 1.0f;
	public final float gapWidth = 3.0f;
	/**
	 * Gap in pixels inserted before each tile that starts inside the view.
	 */
	public final float spacing = 10.0f;

	private Bitmap bitmap;
	private int imageResId = 0;

	/**
	 * Pixels moved per frame. The sign only chooses mirrored placement in mirrorOffset.
	 */
	private float speed = 10.0f;

	private boolean scrolling;
	private float cornerRadius;
	private RectF viewBounds = new RectF();
	/**
	 * Left edge of the first tile. It only decreases and is wrapped back by whole bitmap widths
	 * when drawn.
	 */
	private float offset = 0.0f;

	private Path clipPath;

	public ScrollingImageView(Context context) {
		// Delegates to the three-argument constructor, which already builds a path and sets the
		// image. The repeat replaces the path with a new empty one and clears the bitmap again.
		// The second invalidateView posts nothing, since scrolling is already true.
		this(context, null, 0);
		initPath();
		setImageResource(R.drawable.matching_btn_bg);
	}

	public ScrollingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initPath();
		setImageResource(R.drawable.matching_btn_bg);
	}

	public ScrollingImageView(Context context, AttributeSet attrs, int styleID) {
		super(context, attrs, styleID);
		// Used until the first layout replaces it with the view's height.
		this.cornerRadius = 100f;
		initPath();
		setImageResource(R.drawable.matching_btn_bg);
	}

	private void initPath() {
		clipPath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The radius equals the full height, for example 60 for a view 60 px tall.
		cornerRadius = bottom - top;
		viewBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		updateClipPath();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas == null) {
			return;
		}
		Bitmap bitmap = getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		if (cornerRadius > 0) {//这里实现背景图片截取为圆角
			try {
				canvas.clipPath(clipPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//进行滚动
		float layerWidth = bitmap.getWidth();
		// Brings the offset above minus one bitmap width. With width 200, an offset of -450
		// becomes -250, then -50.
		while (offset <= -layerWidth) {
			offset += layerWidth;
		}
		float left = offset;
		while (left < viewBounds.width()) {//一次性绘制多张图片为了防止不足以填满区域
			// Only a tile starting inside the view is shifted by spacing, and the offset moves
			// with it. With view width 300, bitmap width 200 and offset -50, the first tile is
			// drawn at -50. The second moves from 150 to 160 and the offset becomes -60. The loop
			// stops at 360.
			if (left < 0 || left >= viewBounds.width()) {
			} else {
				left += spacing;
				offset -= spacing;
			}
			canvas.drawBitmap(bitmap, mirrorOffset(layerWidth, left), 0, null);
			Logger.info(logTag, "bitmap" + bitmap + ";left:"+ left + ";clipBounds.width():" + viewBounds.width());
			left += layerWidth;
		}

		if (scrolling) {
			// A zero speed stops scheduling frames while scrolling stays true. setSpeed posts a
			// new frame when the speed changes.
			if (speed == 0)
				return;

			// The absolute value always scrolls the same way, whatever the sign of speed.
			offset -= Math.abs(speed);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				postInvalidateOnAnimation();
			else
				postInvalidate();
		}
	}

	/**
	 * The bitmap is decoded on first draw. A later setImageResource clears it so the new image
	 * is decoded on the next draw.
	 */
	private Bitmap getBitmap() {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
		}
		return bitmap;
	}

	/**
	 * For negative speed, the tile is placed mirrored across the view. With view width 300, bitmap
	 * width 200 and left 160, it is drawn at (300 - 200) - 160 = -60.
	 */
	private float mirrorOffset(float layerWidth, float left) {
		if (speed >= 0.0f) {
			return left;
		}
		return (viewBounds.width() - layerWidth) - left;
	}

	public void setImageResource(int imageID) {
		// Non-positive ids are ignored and the current image stays.
		if (imageID <= 0) {
			return;
		}
		imageResId = imageID;
		bitmap = null;
		invalidateView();
	}

	private void invalidateView() {
		// Only the first call posts a frame. After that, onDraw keeps scheduling itself.
		if (!scrolling) {
			scrolling = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				postInvalidate();
			}
		}
	}

	public void setSpeed(float speed) {
		this.speed = speed;

		// A redraw is posted only while scrolling, so the new speed takes effect on the next
		// frame.
		if (scrolling) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				postInvalidate();
			}
		}
	}

	/**
	 * 获取滚动速度，返回的数值应该使用Math.abs().
	 *
	 * @return float
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * 判断滚动是否启动了。
	 *
	 * @return boolean
	 */
	public boolean getIsScrolling() {
		return scrolling;
	}

	private void updateClipPath() {
		// The path is not reset here, so each layout adds another rounded rectangle to it.
		clipPath.addRoundRect(viewBounds, cornerRadius, cornerRadius, Path.Direction.CW);
	}

}
