/*
 * Hosts a TextureView and, once real video sizes are known, enlarges it to cover the view while
 * keeping the video's height-to-width ratio, centring it by offsetting its layout. setTextureView
 * clears and adds the texture, setRealHW supplies the sizes and requests layout, onMeasure
 * rebuilds the rounded clip path, and onLayout resizes the first child. The rounded clip is
 * applied only for type 1.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.tab.view.SurfaceControlPreview;

public class ChannelRoundView extends RelativeLayout {
    private static final String TAG = SurfaceControlPreview.class.getSimpleName();

    public ChannelRoundView(Context context) {
        super(context);
        init();
    }

    public ChannelRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int videoWidth;
    private int videoHeight;

    private int measuredWidth;
    private int measuredHeight;
    private TextureView textureView;
    private int type;


    private int realVideoWidth;
    private int realVideoHeight;

    private Path roundPath;
    private RectF roundRect;
    private float roundRadius = 10;

    private float hwRadio = 1.7391304f;

    private void init() {
        // A ViewGroup is flagged as not drawing by default, which skips draw(); clearing the flag
        // lets the clipping override run.
        setWillNotDraw(false);
        roundPath = new Path();
        roundRect = new RectF();
    }

    private void updateRoundPath() {
        // Rebuilds roundPath from roundRect and the current radius.
        roundPath.reset();
        roundPath.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
    }

    public void setRoundLayoutRadius(float roundLayoutRadius) {
        this.roundRadius = roundLayoutRadius;
        updateRoundPath();
        postInvalidate();
    }


    /**
     * Both types add the texture after removing earlier children, so it becomes child 0, the child
     * onLayout resizes; the type is kept for draw.
     */
    public void setTextureView(TextureView textureView, int aspectW, int aspectH, int type) {
        this.videoWidth = aspectW;
        this.videoHeight = aspectH;
        this.type = type;
        this.textureView = textureView;
        clearViews();
        switch (type) {
            case 0:
                addView(this.textureView);
                break;
            case 1:
                addView(this.textureView);
                break;
        }
    }

    public void setRealHW(int aspectW, int aspectH, int videoWidth, int videoHeight) {
        this.videoWidth = aspectW;
        this.videoHeight = aspectH;
        this.realVideoWidth = videoWidth;
        this.realVideoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // The clip rectangle follows the measured size, so the path is rebuilt on every measure.
        roundRect.set(0, 0, measuredWidth, measuredHeight);
        updateRoundPath();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() >= 1) {
            View child = getChildAt(0);
            if (child instanceof TextureView) {
                layoutTexture((TextureView) child, videoWidth, videoHeight);
            }
        }
    }

    public void setHwRadio(float hwRadio) {
        this.hwRadio = hwRadio;
    }

    /**
     * Example: aspect 360x640 with real 1280x720 gives a ratio of 0.5625; 640/360 is larger, so
     * the width becomes 640/0.5625 = 1137.8. In a 360x640 view, left = 388 and right = 1137 - 388
     * = 749, so the texture is laid out from -388 to 749, centred horizontally.
     */
    private void layoutTexture(TextureView view,
                               float aspectW, float aspectH) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        if (view == null || w == 0 || h == 0 || realVideoHeight == 0 || realVideoWidth == 0) {
            return;
        }
        float hwRadio = (float) realVideoHeight / (float) realVideoWidth;
        // Ratios within 0.05 of each other leave the texture's current layout unchanged.
        if (Math.abs(hwRadio - aspectH / aspectW) < 0.05) {
            return;
        }

        if (aspectH / aspectW > hwRadio) {
            aspectW = aspectH / hwRadio;
        } else {
            aspectH = aspectW * hwRadio;
        }

        LayoutParams lp = new LayoutParams((int) aspectW, (int) aspectH);
        view.setLayoutParams(lp);
        view.setKeepScreenOn(true);

        int left = (int) ((aspectW - w) / 2.0f);
        int top = (int) ((aspectH - h) / 2.0f);
        int right = (int) aspectW - left;
        int bottom = (int) aspectH - top;
        view.layout(-left, -top, right, bottom);
    }


    @Override
    public void draw(Canvas canvas) {
        // Clipping applies only to type 1 with a positive radius; if clipPath throws, the
        // exception is printed and the view draws unclipped.
        if (this.type == 1 && roundRadius > 0) {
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
