/*
 * Runs ToastUtils against Robolectric's paused main looper, advancing the looper's clock by hand
 * and counting shown toasts through ShadowToast. setUp hands the UI code the application before
 * each test.
 */
package com.quavatro.cyvozo.base.ui;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A toast waits 200 ms on the main looper; a newer text replaces one still waiting, and an empty
 * text shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilsTest {

    @Before
    public void setUp() {
        // Each test calls ToastUtils only after this initialization.
        UiInitializer.init(RuntimeEnvironment.getApplication());
    }

    private static String textOf(Toast toast) {
        // Reads the text from the toast's custom view through the toast_text id, not from a plain
        // toast message.
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void latestTextReplacesOneStillWaiting() {
        ToastUtils.show("first");
        // 100 ms is short of the 200 ms wait, so nothing has been shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(0, ShadowToast.shownToastCount());

        ToastUtils.show("second");
        // This is 200 ms after the second call and 300 ms after the first, and exactly one toast
        // appears, carrying the later text.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("second", textOf(ShadowToast.getLatestToast()));
    }

    @Test
    public void emptyOrNullTextShowsNothing() {
        ToastUtils.show("");
        ToastUtils.showToast(null);
        // 500 ms is well past the wait, so any toast that had been scheduled would have shown by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertNull(ShadowToast.getLatestToast());
    }
}
