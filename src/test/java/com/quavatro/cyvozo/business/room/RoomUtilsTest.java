/*
 * Checks how RoomUtils.parseRoomParams turns a popup link into a flag and a height share of the
 * screen, comparing against values computed from the test environment's own display size and
 * density. The tests show enabled true with share 1.0 for full screen, and enabled false with the
 * derived share whenever the link gives a usable size.
 */
package com.quavatro.cyvozo.business.room;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.ValueFlag;
import com.quavatro.cyvozo.business.room.util.RoomUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The size of an H5 popup that a room button opens, read from its link: full screen unless the
 * link gives a width-to-height ratio (whr) or a height in dp (ah), and never taller than the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomUtilsTest {

    /**
     * Width and height are the default display's size in pixels and density its scale factor; each
     * expected value is computed from these, so the assertions hold whatever screen Robolectric
     * provides.
     */
    private int width;
    private int height;
    private float density;

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        android.graphics.Point size = new android.graphics.Point();
        wm.getDefaultDisplay().getSize(size);
        width = size.x;
        height = size.y;
        density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    @Test
    public void linkWithoutSizeOpensFullScreen() {
        ValueFlag flag = RoomUtils.parseRoomParams("https://h5.example/vote");
        assertTrue(flag.enabled);
        assertEquals(1.0, flag.amount, 1e-9);
    }

    @Test
    public void ratioSetsHeightShareFromScreenWidth() {
        // Example: whr 0.5 on a 320 by 480 px screen gives a popup 160 px tall, a share of 160 /
        // 480, about 0.333.
        ValueFlag flag = RoomUtils.parseRoomParams("https://h5.example/vote?whr=0.5");
        assertFalse(flag.enabled);
        assertEquals(width * 0.5 / height, flag.amount, 1e-9);
    }

    @Test
    public void heightInDpIsTakenAsShareOfScreenHeight() {
        ValueFlag flag = RoomUtils.parseRoomParams("https://h5.example/vote?ah=100");
        assertFalse(flag.enabled);
        // The dp value is rounded to whole pixels, hence the 0.01 tolerance; at density 1.5, 100
        // dp is 150 px, a share of 0.1875 on an 800 px tall screen.
        assertEquals(Math.round(100 * density) / (double) height, flag.amount, 0.01);
    }

    @Test
    public void tooTallIsCappedAtTheScreen() {
        // whr 50 on a 320 px wide screen asks for 16000 px of height, far past the screen, so the
        // share is held at 1.0.
        ValueFlag flag = RoomUtils.parseRoomParams("https://h5.example/vote?whr=50");
        assertFalse(flag.enabled);
        assertEquals(1.0, flag.amount, 1e-9);
    }

    @Test
    public void malformedRatioKeepsFullScreen() {
        // A ratio that is not a number gives the same result as a link with no size at all.
        ValueFlag flag = RoomUtils.parseRoomParams("https://h5.example/vote?whr=tall");
        assertTrue(flag.enabled);
        assertEquals(1.0, flag.amount, 1e-9);
    }
}
