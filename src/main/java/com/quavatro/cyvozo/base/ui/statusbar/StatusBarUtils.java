package com.quavatro.cyvozo.base.ui.statusbar;

/**
 * Status bar height, with the conversions and screen sizes of
 * {@link com.quavatro.cyvozo.base.ui.dimens.DensityUtils}.
 */
public class StatusBarUtils extends com.quavatro.cyvozo.base.ui.dimens.DensityUtils {

    private StatusBarUtils() {
    }
}
