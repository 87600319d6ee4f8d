/*
 * Robolectric checks of the notification guide, in two tests. The first turns the app's
 * notifications off, builds the guide screen and taps its open button. It then expects an intent
 * for the system's app notification settings carrying the app's package, and expects the screen to
 * be finishing. The second turns notifications on and expects showGuide to return false and start
 * nothing. setNotificationsEnabled must run before the screen is built or showGuide is called,
 * because both read that state.
 */
package com.quavatro.cyvozo.business.push.guide;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.push.guide.dialog.GuideNoticeDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide notice asks a user whose notifications are off to turn them on: its button opens the
 * system's notification settings for the app, and closing the dialog ends the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideNoticeTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test takes the Robolectric application and hands it to ResourceUtils before any
        // screen is built.
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
    }

    private void setNotificationsEnabled(boolean enabled) {
        // The shadow changes only what NotificationManager reports for this app, which lets each
        // test choose the on or off case.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
    }

    @Test
    public void openButtonLeadsToTheNotificationSettingsAndClosesTheScreen() {
        setNotificationsEnabled(false);
        GuideNoticeDialogActivity screen = Robolectric.buildActivity(GuideNoticeDialogActivity.class).setup().get();
        // The guide screen shows its content in a dialog, so the most recently shown dialog is the
        // one under test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        View open = dialog.findViewById(R.id.open_button);
        open.performClick();
        // Idling the main looper runs any work the click posted before the test reads the started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();

        // The application's shadow records each startActivity call, and this pops the oldest one
        // not yet read, or null if there is none.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guideIsNotShownWhileNotificationsAreOn() {
        setNotificationsEnabled(true);
        // With notifications on, showGuide returns false for the FEEDSENTSUCCESS guide.
        assertTrue(!PushGuideManager.showGuide(PushGuideManager.GuideType.FEEDSENTSUCCESS));
        // A null here means showGuide started no activity, not even the guide screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
