/*
 * Thin wrapper that returns the screen height as reported by DensityUtils for the given context.
 */
package com.quavatro.cyvozo.common.widget.floatingview;

import android.content.Context;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;

/**
 * 功能：屏幕高度工具
 */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }

}
