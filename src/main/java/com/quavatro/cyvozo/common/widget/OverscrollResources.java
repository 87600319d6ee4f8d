/*
 * Replaces the platform's internal overscroll edge and glow drawables with the app's own. The
 * internal ids are looked up by reflection when an instance is built, and each getDrawable call
 * compares the requested id against them. A match loads the app drawable through a
 * ContextWrapperEdgeEffect, and any other id goes to the platform.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.R;

public class OverscrollResources extends Resources{

    private ContextWrapperEdgeEffect edgeEffectContext;
    private int overscrollEdgeId = findInternalDrawableId("overscroll_edge");
    private int overscrollGlowId = findInternalDrawableId("overscroll_glow");

    @SuppressWarnings("deprecation")
    public OverscrollResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    /**
     * Reads the static int field of that name from the platform's internal drawable class. Any
     * lookup failure returns 0, so a request for id 0 would then be treated as an overscroll id.
     */
    private int findInternalDrawableId(String resourceName) {
        try {
            return ((Integer)Class.forName("com.android.internal.R$drawable").getField(resourceName).get(null)).intValue();
        } catch(ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
        return 0;
    }

    @Override
    public Drawable getDrawable(int id) {
        Drawable drawable = null;
        try {
            edgeEffectContext = new ContextWrapperEdgeEffect(ResourceUtils.getAppContext());
            if(id == overscrollEdgeId) {
                drawable = edgeEffectContext.getResources().getDrawable(R.drawable.overscroll_edge);
            } else if(id == overscrollGlowId) {
                drawable = edgeEffectContext.getResources().getDrawable(R.drawable.overscroll_glow);
            } else {
                drawable = super.getDrawable(id);
            }
        }catch (Resources.NotFoundException exception){
            // Only the two overscroll ids get a fallback, and any other missing id is rethrown.
            // Both fall back to the app's edge drawable, loaded from the plain app context.
            if(id != overscrollEdgeId && id != overscrollGlowId) {
                throw exception;
            }
            drawable =  ResourceUtils.getAppContext().getResources().getDrawable((R.drawable.overscroll_edge));
        }

        return drawable;
    }
}
