/*
 * Hosts one TextureView for video, lays it out to a target height-to-width ratio and can clip the
 * whole container to a rounded rectangle. setTextureView replaces the child and records the video
 * size and type. Each layout pass rebuilds the rounded path from the current size and repositions
 * the texture using the sizes captured in onMeasure. Only type 1 gets the rounded clip when
 * drawing.
 */
package com.quavatro.cyvozo.business.tab.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.log.Logger;

public class SurfaceControlPreview extends RelativeLayout {

    private TextureView textureView;
    private int videoWidth, videoHeight;
    private int measuredWidth, measuredHeight;
    private int type;
    private Path roundPath;
    private RectF roundRect;
    private float roundRadius = 10;
    /**
     * Target height-to-width ratio, about 1.739 by default; resetHwRadio restores it.
     */
    private float hwRadio = 920f / 529f;

    public SurfaceControlPreview(Context context) {
        super(context);
        init();
    }

    public SurfaceControlPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without this a ViewGroup may skip draw, and the rounded clip would never be applied.
        setWillNotDraw(false);
        roundPath = new Path();
        roundRect = new RectF();
    }

    private void updateRoundPath() {
        roundPath.reset();
        roundPath.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
    }

    public void setRoundLayoutRadius(float radius) {
        roundRadius = radius;
        updateRoundPath();
        SurfaceControlPreview.this.postInvalidate();
    }

    public void setTextureView(TextureView view, int width,
                               int height, int type) {

        this.videoWidth = width;
        this.videoHeight = height;
        this.type = type;
        this.textureView = view;
        // Any previous child is removed first; types other than 0 and 1 leave the container empty
        // while still keeping the view for layout.
        clearViews();
        switch (this.type) {
            case 0:
                addView(textureView);
                break;
            case 1:
                addView(textureView);
                break;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        roundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateRoundPath();
        if (this.textureView != null) {
            // Runs after super.onLayout so the explicit bounds set there override the
            // RelativeLayout placement.
            layoutTexture(this.textureView, this.videoWidth, this.videoHeight);
        }
    }

    public void setHwRadio(float hwRadio) {
        this.hwRadio = hwRadio;
    }

    public void resetHwRadio() {
        hwRadio = 920f / 529f;
    }

    private void layoutTexture(TextureView surfaceView, float videowidth, float videoHeight) {
        if (surfaceView == null) {
            return;
        }
        // Skipped until a measure pass has produced a non-zero size.
        if (measuredWidth == 0 || measuredHeight == 0) {
            return;
        }
        // Example with the default ratio: a 720x1280 video has ratio 1.778, so width becomes 1280
        // x 529 / 920 = 736; a 1280x720 video instead gets height 1280 x 1.739, about 2226.
        if (videoHeight / videowidth > hwRadio) {//高的比例大,以高作为基准
            videowidth = videoHeight / hwRadio;
        } else {
            videoHeight = videowidth * hwRadio;
        }
        Logger.info("initPlayer---> hwRadio--" + hwRadio + "--videowidth--" + videowidth + "--videoHeight--" + videoHeight
                + "--measureWidth--" + measuredWidth + "--measureHeight--" + measuredHeight);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) videowidth, (int) videoHeight);

        // When the adjusted width covers the container the texture is laid out from the top-left
        // corner; otherwise it is pinned to the bottom-right, e.g. 600 wide in a 720 container
        // starts at x = 120.
        if (videowidth >= measuredWidth) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(lp);
            surfaceView.setKeepScreenOn(true);
            surfaceView.layout(0, 0, (int) videowidth, (int) videoHeight);

        } else {
            surfaceView.setLayoutParams(lp);
            surfaceView.setKeepScreenOn(true);
            surfaceView.layout((int) (measuredWidth - videowidth), (int) (measuredHeight - videoHeight), measuredWidth, measuredHeight);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (type == 1 && roundRadius > 0) {
            try {
                canvas.clipPath(roundPath);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        super.draw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void clearViews() {
        removeAllViews();
    }

}
