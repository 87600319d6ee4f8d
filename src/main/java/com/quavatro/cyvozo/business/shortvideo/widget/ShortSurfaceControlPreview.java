/*
 * Sizes and centres the first child, when it is a TextureView, so the video covers this layout at
 * the transcoded video's aspect ratio; any overflow is cropped by laying the child out at negative
 * offsets. onMeasure records the layout's own size, and setRealHW stores the preview box, the real
 * video size and an optional rotation. Both setRealHW and the normal layout pass run layoutVideo
 * from onLayout, and layoutVideo does nothing until the measured size and the real video size are
 * all non-zero. Drawing is suppressed while setStopped(true) is in effect or while the view is
 * detached.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 视频预览View
 */
public class ShortSurfaceControlPreview extends RelativeLayout {
    /**
     * Preview box from setRealHW; layoutVideo widens or heightens it to the real aspect ratio
     * before laying out the child.
     */
    private int videoHeight;
    private int videoWidth;
    private int viewHeight;
    /**
     * Measured size of this layout, updated on each onMeasure; the child is centred against it.
     */
    private int viewWidth;
    /**
     * Transcoded video size; only the ratio height/width is used.
     */
    private int realVideoWidth;
    private int realVideoHeight;
    private int rotation;//视频的角度
    /**
     * While either flag is true, draw returns early and nothing in this view, children included,
     * is drawn.
     */
    private boolean stopped = false;
    private boolean detached = false;

    public ShortSurfaceControlPreview(Context context) {
        super(context);
        initView();
    }

    public ShortSurfaceControlPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Clears the will-not-draw flag that ViewGroups start with, so this layout's own drawing
        // runs; draw below still decides per frame whether to draw at all.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first child is sized, and only if it is a TextureView; other children keep the
        // size RelativeLayout gave them.
        if (getChildCount() >= 1) {
            View view = getChildAt(0);
            if (view instanceof TextureView) {
                layoutVideo((TextureView) view, videoWidth, videoHeight);
            }
        }
    }

    /**
     * 设置真实的宽高
     *
     * @param videoWidth  预览的宽
     * @param videoHeight 预览的高
     * @param realWidth   转码视频的宽
     * @param realHeight  转码视频的高
     */
    public void setRealHW(int videoWidth, int videoHeight, int realWidth, int realHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.realVideoWidth = realWidth;
        this.realVideoHeight = realHeight;
        // Resets rotation so the rotated-video branch in layoutVideo is skipped.
        this.rotation = 0;
        // Runs the layout step at once so the child is resized without waiting for a new layout
        // pass; if the layout has not been measured yet, layoutVideo returns early and the sizing
        // happens on the next onLayout.
        onLayout(true, 0, 0, videoWidth, videoHeight);
    }

    /**
     * 设置真实的宽高
     *
     * @param videoWidth  预览的宽
     * @param videoHeight 预览的高
     * @param realWidth   转码视频的宽
     * @param realHeight  转码视频的高
     * @param rotation    转码视频的角度
     */
    public void setRealHW(int videoWidth, int videoHeight, int realWidth, int realHeight, int rotation) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.realVideoWidth = realWidth;
        this.realVideoHeight = realHeight;
        this.rotation = rotation;
        // Same immediate relayout as the four-argument overload, with the given rotation now
        // taking part in layoutVideo.
        onLayout(true, 0, 0, videoWidth, videoHeight);
    }

    private void layoutVideo(TextureView surfaceView, float videoWidth, float videoHeight) {
        if (surfaceView == null) {
            return;
        }

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (realVideoHeight == 0 || realVideoWidth == 0) {
            return;
        }

        // Example: real 720x1280 gives realRatio 1.778; a 1080x2340 box gives sizeRatio 2.167,
        // which is larger, so the width becomes 2340 / 1.778 = 1316 and the height stays. A
        // 1080x1920 box has equal ratios and keeps width 1080 with height 1920.
        float realRatio = (float) realVideoHeight / realVideoWidth;
        float sizeRatio = videoHeight / videoWidth;
        if (sizeRatio > realRatio) {//预览框使用的视频比例 大于 转码视频比例，以高为基准
            videoWidth = videoHeight / realRatio;//可以得出预览的视频的宽度。
        } else {//预览框使用的视频比例 小于或等于 转码视频比例，以宽为基准
            videoHeight = videoWidth * realRatio;
        }

        // With a non-zero rotation the width must reach the layout's height: for example, width
        // 1080 with viewHeight 1920 becomes 1920 by 1920 * realRatio.
        if (rotation != 0 && videoWidth < viewHeight) { //转码视频有角度
            float mvideoWidth = viewHeight;
            float mvideoHeight = mvideoWidth * realRatio;
            videoWidth = mvideoWidth;
            videoHeight = mvideoHeight;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) videoWidth, (int) videoHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setKeepScreenOn(true);

        // Half of the overflow on each axis; laying out at -dw, -dh centres the oversized child.
        // Example: width 1316 in a 1080-wide layout gives dw 118, so the child spans -118 to 1198.
        int dw = (int) ((videoWidth - viewWidth) / 2.f);
        int dh = (int) ((videoHeight - viewHeight) / 2.f);
        surfaceView.layout(-dw, -dh, (int) videoWidth - dw, (int) videoHeight - dh);

    }

    @Override
    public void draw(Canvas canvas) {
        // Skipping super.draw leaves this view undrawn for the frame, including the TextureView
        // child.
        if (stopped || detached) return;
        super.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * 设置是否停止绘制
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
