/*
 * Follows the camera path of the ID-card upload page up to the card engine's capture screen, and
 * expects creating that screen to throw from its checkExpiry step. Setup initialises resources and
 * the image library and grants camera and storage permissions. The test opens the page through the
 * router, taps the card front and then the dialog's take-photo button, and reads the intent the
 * page started. The refusal is accepted only when a stack frame is CaptureActivity.checkExpiry, so
 * an exception from anywhere else fails the test.
 */
package com.quavatro.cyvozo.business.commercial.gain;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.ui.UploadAuthActivity;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dalravex.cardrec.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading an ID card by the camera: the upload page (DMGT.openUploadAuth) hands a tap on the
 * card's front, then "take photo", to the card engine's capture screen. That screen stays behind
 * the engine's licence and expiry check, which the engine's stand-in never passes: the screen
 * refuses to come up, so no card image reaches the upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdCardScanTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Granted up front, so the app's permission checks pass without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void theCaptureScreenRefusesWithoutALicensedEngine() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DMGT.openUploadAuth(from);
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(UploadAuthActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<UploadAuthActivity> page = Robolectric.buildActivity(UploadAuthActivity.class, open).setup();
        page.get().findViewById(R.id.mFacadeContainer).performClick();
        // Runs pending main-looper work, so the choice dialog is showing before its button is
        // looked up.
        ShadowLooper.idleMainLooper();
        View takePhoto = ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo);
        takePhoto.performClick();
        ShadowLooper.idleMainLooper();

        // The capture intent is recorded on the upload page's shadow, not on the host that opened
        // the page.
        Intent capture = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull("the tap asks for the capture screen", capture);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        try {
            // setup runs create, start and resume, so the refusal can surface from any of them.
            Robolectric.buildActivity(CaptureActivity.class, capture).setup();
            fail("the capture screen came up without a licensed engine");
        } catch (RuntimeException refused) {
            boolean atExpiryCheck = false;
            // Checks every frame. The |= keeps the flag true once a checkExpiry frame of
            // CaptureActivity has been found.
            for (StackTraceElement frame : refused.getStackTrace()) {
                atExpiryCheck |= frame.getClassName().equals(CaptureActivity.class.getName())
                        && frame.getMethodName().equals("checkExpiry");
            }
            assertTrue("refused elsewhere: " + refused, atExpiryCheck);
        }
        // Ends the upload page's lifecycle, because the capture screen never came up.
        page.pause().stop().destroy();
    }
}
