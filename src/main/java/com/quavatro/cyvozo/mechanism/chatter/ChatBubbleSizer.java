/*
 * Sizes chat bubbles from the shorter side of the display times a scale factor, where the factor
 * becomes 1 whenever CreateRoomFragment.fullWidthChat is set.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;

public class ChatBubbleSizer {
    private static float scaleFactor = .66f;

    public static int getBubbleSize() {
        // Takes the shorter display side, so orientation does not matter: a 1080x2340 screen gives
        // 1080, and 1080 * 0.66 = 712.8 truncates to 712.
        int base = ResourceUtils.getDisplayMetrics().widthPixels > ResourceUtils.getDisplayMetrics().heightPixels ? ResourceUtils.getDisplayMetrics().heightPixels : ResourceUtils.getDisplayMetrics().widthPixels;
        return (int) (base * getScaleFactor());
    }

    public static float getScaleFactor() {
        return CreateRoomFragment.fullWidthChat ? 1f : scaleFactor;
    }

    /**
     * The stored factor has no effect while fullWidthChat is true.
     */
    public static void setScaleFactor(float factor) {
        ChatBubbleSizer.scaleFactor = factor;
    }
}
