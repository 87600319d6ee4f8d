package com.quavatro.cyvozo.base.ui.dimens;

/**
 * The same as the conversions and screen sizes of
 * {@link com.quavatro.cyvozo.base.ui.dimens.DensityUtils}.
 */
public class DimenUtils extends com.quavatro.cyvozo.base.ui.dimens.DensityUtils {

    private DimenUtils() {
    }
}
