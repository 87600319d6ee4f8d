/*
 * Runs the whole app (InKeApplication) against a back end with all its parts, opened by
 * FromStart.main for a logged-in account, and walks from the me tab through the settings to the
 * logout. MainFrames.until waits for a condition across frames, and its result is asserted, so a
 * timeout fails the test; FromStart.opened yields the activity that a click started. The me tab's
 * view and its id field are looked up once, before the logout, and read again after it, so the
 * test sees that fragment update in place.
 */
package com.quavatro.cyvozo.business.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging out as a user does it: the me tab's settings entry opens the settings, whose logout ends
 * the session and opens the login dialog; the me tab then shows the logged-out state, without the
 * old user's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class SettingsLogoutTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // startAll brings up every back end part; each is reached later through part(...).
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void logoutFromTheMeTabsSettingsShowsTheLoggedOutMeTab() throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800022401", "leaver");
        // Starts the app at its main screen with the account already logged in.
        MainActivity main = FromStart.main(users, me);
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        // The tab host's child at index 2 is clicked for the me tab, whose fragment appears later
        // under the tag fragment_my.
        assertTrue(MainFrames.until(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_my") != null));
        View mine = main.getSupportFragmentManager().findFragmentByTag("fragment_my").getView();
        TextView id = (TextView) mine.findViewById(R.id.tv_id);
        // Before the logout the id text holds the account's id, which shows the tab was bound to
        // the logged-in user.
        assertTrue("the me tab shows no id", MainFrames.until(() -> id.getText().toString().contains(String.valueOf(me.id))));

        mine.findViewById(R.id.btn_my_setting).performClick();
        // The settings entry starts UserSettingActivity, which FromStart.opened hands back as a
        // built activity.
        UserSettingActivity settings = FromStart.opened(UserSettingActivity.class);
        assertNotNull("the entry opened no settings", settings);
        // The logout both ends the session and starts the login dialog, and both are checked
        // below.
        settings.findViewById(R.id.btn_logout).performClick();
        assertNotNull(FromStart.opened(LoginDialogActivity.class));
        assertFalse(UserManager.getInstance().isLoggedIn());

        // Lets one frame pass so the me tab can react to the logout before its texts are read.
        MainFrames.next();
        assertEquals(AppContexts.getString4(R.string.userhome_please_login),
                ((TextView) mine.findViewById(R.id.tv_username)).getText().toString());
        // The same TextView fetched before the logout no longer holds the old id.
        assertFalse(id.getText().toString().contains(String.valueOf(me.id)));
    }
}
