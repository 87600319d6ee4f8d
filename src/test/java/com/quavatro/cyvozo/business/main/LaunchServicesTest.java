package com.quavatro.cyvozo.business.main;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.StartTest;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.bzswitch.BzSwitchManager;
import com.quavatro.cyvozo.mechanism.LiveOperAuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Accompaniments;
import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertTrue;

/**
 * The main screen's start fetches the business switches and rights: with the sing switch on at
 * the back end, the app holds it on once the main screen is up (the host's function centre's sing
 * item reads it), and a user with live operation rights gets the manage page's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchServicesTest {

    @Test
    public void startFetchesSwitchesAndRights() throws Exception {
        Backend backend = Backend.startAll(0).install();
        try {
            backend.part(Accompaniments.class).setSwitch(true);
            backend.part(Users.class).operators.add(501);
            ActivityController<MainActivity> main = StartTest.launch(backend);
            assertTrue(MainFrames.until(() -> BzSwitchManager.getInstance().isSwitchOn()));
            assertTrue(MainFrames.until(() -> !LiveOperAuthManager.getInstance().addr.isEmpty()));
            assertTrue(backend.count("/api/user/verify/cfg") > 0);
            main.pause().stop().destroy();
        } finally {
            backend.stop();
        }
    }
}
