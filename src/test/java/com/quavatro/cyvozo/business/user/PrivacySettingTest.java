/*
 * Robolectric test of PrivacyActivity against a local Backend with Users. The user's privacy
 * values are set on the back end and the page is built after login. The test checks the distance
 * and active switches, then turns active off through its confirm dialog and waits for the back end
 * to store it. idleUntil idles the main looper between checks while requests finish.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.app.Dialog;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.ui.PrivacyActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The privacy settings: the page shows the switches as the back end keeps them, and turning
 * "active" off (after its confirm dialog) reaches the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacySettingTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Checks done, then idles the main looper and sleeps 10 ms, for up to 30 seconds; a timeout
     * returns quietly and leaves the failure to the assertions that follow.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void theSwitchesShowTheBackEndsStateAndClosingActiveReachesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        Users.Account me = users.addUser("8613800012121", "quiet");
        // Index 0 is set to 0 before the page loads. The distance switch is expected off after
        // this, and index 1, left as the back end has it, is expected to show active on.
        users.privacyOf(me.id)[0] = 0;
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("NEAR_VISIBLE_STATUS");

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ToggleButton distance = (ToggleButton) activity.findViewById(R.id.togglebtn_distance);
        ToggleButton active = (ToggleButton) activity.findViewById(R.id.togglebtn_active);
        // Only active is waited for; distance is read once active has been set from the back end.
        idleUntil(() -> active.isChecked());
        assertFalse(distance.isChecked());
        assertTrue(active.isChecked());

        // the user taps "active" off and confirms
        active.setPressed(true);
        // The click runs while the switch reports itself pressed, as it would under a finger, and
        // it opens a confirm dialog instead of saving at once.
        active.performClick();
        active.setPressed(false);
        // The latest dialog is the confirm dialog the click just opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Index 1 dropping to 0 marks the confirmed change as stored on the back end.
        idleUntil(() -> users.privacyOf(me.id)[1] == 0);

        assertFalse(active.isChecked());
        assertEquals(0, users.privacyOf(me.id)[1]);
        // Closing active leaves index 0 as it was.
        assertEquals(0, users.privacyOf(me.id)[0]);
    }
}
