/*
 * Holds one process-wide width ratio and turns it into a pixel cap for chat bubbles, measured from
 * the shorter screen side so the cap stays the same when the device rotates.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.base.utils.AppContexts;

public class ChatterWidth {
    private static float widthRatio = 0.66F;

    public static int getMaxWidth() {
        // Example: on a 1080x1920 display the shorter side is 1080, and with the default ratio
        // 0.66 the cap is (int) 712.8 = 712 px.
        int screenWidth = AppContexts.getDisplayMetrics2().widthPixels > AppContexts.getDisplayMetrics2().heightPixels ? AppContexts.getDisplayMetrics2().heightPixels :
                AppContexts.getDisplayMetrics2().widthPixels;

        return (int) (screenWidth * getWidthRatio());
    }

    public static float getWidthRatio() {
        return widthRatio;
    }

    public static void setWidthRatio(float scaleFactor) {
        widthRatio = scaleFactor;
    }
}
