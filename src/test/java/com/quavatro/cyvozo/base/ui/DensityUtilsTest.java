package com.quavatro.cyvozo.base.ui;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Conversions follow the display metrics: at xxhdpi one dp is three pixels, rounded to the nearest
 * pixel on either side of zero.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class DensityUtilsTest {

    @Test
    public void dpAndSpFollowTheDisplayDensity() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(30, DensityUtils.dp2px(context, 10));
        assertEquals(5, DensityUtils.dp2px(context, 1.5f));
        assertEquals(-5, DensityUtils.dp2px(context, -1.5f));
        assertEquals(42, DensityUtils.sp2px(context, 14));
        assertEquals(10, DensityUtils.px2dp(context, 31));
        assertEquals(1080, DensityUtils.getScreenWidth(context));
    }
}
