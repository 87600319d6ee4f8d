/*
 * Returns true only on the first check, using a stored flag that defaults to true and is set to
 * false when first read as true.
 */
package com.quavatro.cyvozo.business.shortvideo.clipping.tip;

import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

public class FirstTimeClipTip implements ClipTipChecker {
    /**
     * Lets this instance return false without reading preferences after it has returned true.
     */
    private boolean shown = false;

    @Override
    public boolean shouldShowTip() {
        if (shown) {
            return false;
        }
        // A missing key counts as true; reading true writes false and commits, so later checks,
        // even from new instances, return false.
        boolean value = PreferenceManager.getInstance().getBoolean("FIRST_IN_SHORT_VIDEO_SHOW_CLIPPING_TIP", true);
        if (value) {
            PreferenceManager.getInstance().putBoolean("FIRST_IN_SHORT_VIDEO_SHOW_CLIPPING_TIP", false);
            PreferenceManager.getInstance().commit();
            shown = true;
        } else {
            shown = false;
        }
        return value;
    }
}
