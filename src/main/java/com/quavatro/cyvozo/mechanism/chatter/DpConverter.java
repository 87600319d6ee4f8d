/*
 * Converts dp to pixels with DensityUtils, using the application context.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;

public class DpConverter {
    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(AppContexts.getAppContext(),dp);
    }
}
