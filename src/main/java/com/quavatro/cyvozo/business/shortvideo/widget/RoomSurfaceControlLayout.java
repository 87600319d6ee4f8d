/*
 * Positions the first child, when it is a TextureView, so the video covers a given layout box
 * while keeping the video's own aspect ratio, with any overflow falling outside this view.
 * setRealHW stores the box and video sizes and requests a layout. onLayout then calls
 * layoutSurface, which enlarges the box along one axis to match the video ratio, gives the surface
 * matching layout params, and places it centred or top-aligned. In each case the listener receives
 * the resulting height, the vertical offset and the video height.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class RoomSurfaceControlLayout extends FrameLayout {

	private static final String TAG = RoomSurfaceControlLayout.class.getSimpleName();

	public interface OnLayoutCompleteListener {
		public void onLayoutComplete(int viewHeight, int offset, int videoHeight);
	}

	private OnLayoutCompleteListener layoutCompleteListener;

	public void setOnLayoutCompleteListener(OnLayoutCompleteListener layoutCompleteListener) {
		this.layoutCompleteListener = layoutCompleteListener;
	}

	private int videoLayoutWidth;
	private int videoLayoutHeight;
	private int realVideoWidth;
	private int realVideoHeight;

	/**
	 * The four-argument setRealHW always resets this to false.
	 */
	private boolean alignTop = false;
	
	public RoomSurfaceControlLayout(Context context) {
		super(context);
		init();
	}
	
	public RoomSurfaceControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Lets this layout's own draw pass run.
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only child index 0 is considered; any other children keep the standard FrameLayout
		// placement.
		if(getChildCount() >= 1) {
			final View view = getChildAt(0);
			if(view instanceof TextureView) {
				TextureView surface = (TextureView) view;
				layoutSurface(surface, videoLayoutWidth, videoLayoutHeight);
			}
		}
	}

	/**
	 * 在layout时使用传入的参数来布局，不顶部对齐
	 * @param videoLayoutWidth 布局宽度
	 * @param videoLayoutHeight 布局高度
	 * @param realVideoWidth 视频宽度
	 * @param realVideoHeight 视频高度
	 */
	public void setRealHW(int videoLayoutWidth, int videoLayoutHeight, int realVideoWidth, int realVideoHeight) {
		this.alignTop = false;
		this.videoLayoutWidth = videoLayoutWidth;
		this.videoLayoutHeight = videoLayoutHeight;
		this.realVideoWidth = realVideoWidth;
		this.realVideoHeight = realVideoHeight;
		requestLayout();
	}

	/**
	 * 在layout时使用传入的参数来布局
	 * @param top 是否顶部对齐；如果为false，则和{@link #setRealHW(int, int, int, int)}
	 *            表现一致
	 * @param videoLayoutWidth 布局宽度
	 * @param videoLayoutHeight 布局高度
	 * @param realVideoWidth 视频宽度
	 * @param realVideoHeight 视频高度
	 */
	public void setRealHW(boolean top, int videoLayoutWidth, int videoLayoutHeight, int realVideoWidth, int realVideoHeight) {
		this.alignTop = top;
		this.videoLayoutWidth = videoLayoutWidth;
		this.videoLayoutHeight = videoLayoutHeight;
		this.realVideoWidth = realVideoWidth;
		this.realVideoHeight = realVideoHeight;
		requestLayout();
	}

	private void layoutSurface(TextureView surfaceView, float videoLayoutWidth, float videoLayoutHeight) {
		final int thisWidth = getMeasuredWidth();
		final int thisHeight = getMeasuredHeight();
		if(surfaceView != null) {
			final int surfaceviewW = surfaceView.getMeasuredWidth();
			final int surfaceviewH = surfaceView.getMeasuredHeight();
			// Nothing happens until this view has been measured and a video size has been set,
			// which also keeps realwh from dividing by zero.
			if(thisWidth != 0 && thisHeight != 0 && realVideoHeight != 0 && realVideoWidth != 0) {

				float videofixW = realVideoWidth;//视频本来的宽高
				float videofixH = realVideoHeight;
				// Ratios are height over width for both the video and the box.
				float realwh = videofixH / videofixW;//比例
				float viewwh = videoLayoutHeight / videoLayoutWidth;

				// If the ratios are within 0.05 and the surface is already measured at the exact
				// video pixel size, the surface is left alone and the listener gets the box height
				// with a zero offset.
				if(Math.abs(realwh - viewwh) < 0.05 && surfaceviewW == realVideoWidth && surfaceviewH == realVideoHeight) {
					// 无需重绘画面，但是需要通知外部当前画面高度发生变化
					if(layoutCompleteListener != null) {
						layoutCompleteListener.onLayoutComplete((int) videoLayoutHeight, 0, realVideoHeight);
					}
				} else {
					// A box taller than the video ratio is widened; otherwise it is made taller.
					// Example: for a 1080x1920 box and 1280x720 video (ratio 0.5625), the width
					// becomes 1920/0.5625, about 3413. For a 1080x1080 box and 720x1280 video
					// (ratio 1.78), the height becomes 1920.
					if(videoLayoutHeight / videoLayoutWidth > realwh) {

						videoLayoutWidth = (videoLayoutHeight / realwh);

					} else {

						videoLayoutHeight = (videoLayoutWidth * realwh);

					}

					// Fresh params with the scaled size make later measure passes size the surface
					// the same way.
					LayoutParams lp = new LayoutParams((int) videoLayoutWidth, (int) videoLayoutHeight);
					surfaceView.setLayoutParams(lp);
					surfaceView.setKeepScreenOn(true);

					// Each offset is half the overflow against this view's measured size, e.g. a
					// 3413-wide surface in a 1080-wide view gives offsetX 1166, so it spans -1166
					// to 2247.
					int offsetX = (int) ((videoLayoutWidth - thisWidth) / 2f);
					int offsetY = (int) ((videoLayoutHeight - thisHeight) / 2f);

					if (this.alignTop) {
						// 水平居中，顶部对齐
						surfaceView.layout(-offsetX, 0, (int)videoLayoutWidth-offsetX, (int)videoLayoutHeight);
						if(layoutCompleteListener != null) {
							layoutCompleteListener.onLayoutComplete((int) videoLayoutHeight, 0, realVideoHeight);
						}
					} else {
						// Centred placement shifts the surface up by offsetY, and the listener
						// receives that shift as a negative offset.
						surfaceView.layout(-offsetX, -offsetY, (int)videoLayoutWidth-offsetX, (int)videoLayoutHeight - offsetY);
						if(layoutCompleteListener != null) {
							layoutCompleteListener.onLayoutComplete((int) videoLayoutHeight, -offsetY, realVideoHeight);
						}
					}
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

}
