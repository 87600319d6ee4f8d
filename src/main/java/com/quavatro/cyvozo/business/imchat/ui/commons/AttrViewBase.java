/*
 * Base for helpers built from a view's context and XML attribute set that look up colors, sizes
 * and drawables. The constructor caches the context's Resources, which only the dimension lookup
 * uses; the other lookups go through the context itself.
 */
package com.quavatro.cyvozo.business.imchat.ui.commons;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quavatro.cyvozo.R;

public abstract class AttrViewBase {

    protected Context context;
    protected Resources resources;
    /**
     * Kept for subclasses; no method here reads it.
     */
    protected AttributeSet attrs;

    protected AttrViewBase(Context context, AttributeSet attrs) {
        this.context = context;
        this.resources = context.getResources();
        this.attrs = attrs;
    }

    protected final int getAccentColor() {
        return getAttrColor(R.attr.colorAccent);
    }

    /**
     * Resolves a color attribute through the context's theme, and gives getColor's default of 0
     * when the attribute isn't set. The TypedArray is recycled straight after the read, so it must
     * not be used later.
     */
    protected final int getAttrColor(@AttrRes int attr) {
        TypedValue value = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(value.data, new int[]{attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    protected final int getDimenPixelSize(@DimenRes int id) {
        return resources.getDimensionPixelSize(id);
    }

    protected final int getColor(@ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    protected final Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    protected final Drawable getDrawableRes(@DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
