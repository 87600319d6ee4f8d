package com.quavatro.cyvozo.fresco.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView that does not take the app down when Fresco cannot serve it: a failure while
 * drawing (such as a bitmap recycled under it) skips that frame, and a failure while setting the
 * image (such as Fresco not yet initialized) leaves the placeholder.
 */
public class SafetySimpleDraweeView extends SimpleDraweeView {

    private static final String TAG = "SafetySimpleDraweeView";

    public SafetySimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SafetySimpleDraweeView(Context context) {
        super(context);
    }

    public SafetySimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafetySimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            Log.w(TAG, "draw failed", e);
        }
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        try {
            super.setImageURI(uri, callerContext);
        } catch (RuntimeException e) {
            Log.w(TAG, "setImageURI failed: " + uri, e);
        }
    }
}
