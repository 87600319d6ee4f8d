/*
 * Zooms a drawee view by setting the view's own scaleX and scaleY around a pivot, not by
 * transforming the image inside it. Every touch goes to a pinch detector and a gesture detector:
 * pinches multiply the stored scale, double taps toggle it, and single taps go to the two tap
 * listeners. setScale is the one path that clamps and applies a scale, so scale always matches
 * what was last applied.
 */
package com.quavatro.cyvozo.common.widget.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A photo that can be zoomed between its minimum and maximum scale by pinching, and double-tapped
 * between the minimum and the medium scale.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private final float minimumScale = 1.0f;

    private float mediumScale = 1.75f;

    private float maximumScale = 3.0f;

    /**
     * Holds the target even while an animation runs, so a pinch during it starts from the target.
     */
    private float scale = 1.0f;

    private int imageWidth;

    private int imageHeight;

    private OnPhotoTapListener photoTapListener;

    private OnViewTapListener viewTapListener;

    private final ScaleGestureDetector scaleDetector;

    private final GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Not animated, so the view follows the fingers; e.g. scale 2.0 and factor 1.1 ask
                // for 2.2, later clamped to maximumScale.
                setScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                if (photoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                    // Divided by the view's size, so a tap at (540, 960) on a 1080x1920 view gives
                    // (0.5, 0.5); skipped while the view has no size, which would divide by zero.
                    photoTapListener.onPhotoTap(PhotoDraweeView.this, e.getX() / getWidth(), e.getY() / getHeight());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below medium goes to medium, at or above it back to 1.0; e.g. after pinching to
                // 2.5 a double tap resets to 1.0.
                setScale(scale < mediumScale ? mediumScale : minimumScale, e.getX(), e.getY(), true);
                return true;
            }
        });
    }

    /**
     * Not checked against the minimum or maximum; a medium above maximumScale ends up clamped
     * there by setScale.
     */
    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /**
     * Zooms to scale (kept between the minimum and maximum) around the focus point.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // E.g. 4.0 with a maximum of 3.0 gives 3.0, and 0.5 gives 1.0.
        float target = Math.max(minimumScale, Math.min(maximumScale, scale));
        this.scale = target;
        // The pivot is in view pixels, so the focus point stays in place while the view grows.
        setPivotX(focalX);
        setPivotY(focalY);
        if (animate) {
            animate().scaleX(target).scaleY(target).setDuration(200).start();
        } else {
            setScaleX(target);
            setScaleY(target);
        }
    }

    /** The size of the loaded image, once known. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        this.imageWidth = imageInfoWidth;
        this.imageHeight = imageInfoHeight;
        requestLayout();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector sits before the "||", so it sees every event even when the pinch
        // detector already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        // The drawee's own handling runs only when neither detector took the event.
        return handled || super.onTouchEvent(event);
    }
}
