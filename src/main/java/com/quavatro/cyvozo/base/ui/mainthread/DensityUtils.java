package com.quavatro.cyvozo.base.ui.mainthread;

/**
 * The same as the conversions and screen sizes of
 * {@link com.quavatro.cyvozo.base.ui.dimens.DensityUtils}.
 */
public class DensityUtils extends com.quavatro.cyvozo.base.ui.dimens.DensityUtils {

    private DensityUtils() {
    }
}
