/*
 * Converts dp to pixels through DimenUtils with the application context, so callers need no
 * Context.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.base.ui.dimens.DimenUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

/* package */ class DensityUtils {
    public static int dpToPx(float dp) {
        return DimenUtils.dp2px(ResourceUtils.getAppContext(), dp);
    }
}
