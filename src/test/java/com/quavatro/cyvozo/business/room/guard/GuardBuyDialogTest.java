package com.quavatro.cyvozo.business.room.guard;

import android.app.Dialog;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.StartTest;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.guard.dialog.GuardBuyDialog;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The guard purchase dialog that the app's link opens for a host (as the hall's and the room
 * chat's links open it): a tap on its portrait, the host's, opens the host's home page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class GuardBuyDialogTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void thePortraitOpensTheHostsHomePage() throws Exception {
        // the start's user (501) opens the guard link of host 602
        MainActivity main = StartTest.launch(backend).get();
        UrlRouter.openLink(main, "blive://pname=jumptoguardpurchase&user=602&live=L602", "hall");
        assertTrue("the link opened no guard dialog", MainFrames.until(() -> ShadowDialog.getLatestDialog() instanceof GuardBuyDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sd_portrait).performClick();

        OtherUserHomeActivity home = FromStart.opened(OtherUserHomeActivity.class);
        assertNotNull("the portrait opened no home page", home);
        assertEquals(602, home.getIntent().getIntExtra("user_id", 0));
    }
}
