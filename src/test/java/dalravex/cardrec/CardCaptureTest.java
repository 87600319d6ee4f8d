/*
 * Starts ID card recognition from a bare activity with the camera permission granted, takes the
 * intent it launches, and then tries to build CaptureActivity from that intent. The listener fails
 * the test if the camera is reported unavailable or an image is detected. Building the screen must
 * throw a RuntimeException whose stack trace passes through CaptureActivity.checkExpiry, which
 * pins where the screen is refused.
 */
package dalravex.cardrec;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dalravex.core.CardRecognitionListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * ID card capture: asking the card engine for an ID card opens its capture screen, which first
 * reads the engine's version for its licence expiry. The engine's stand-in is unlicensed and gives
 * none, so the screen refuses to come up at that check: no card is captured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardCaptureTest {

    @Test
    public void theCaptureScreenStopsAtTheEnginesExpiryCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so the refusal cannot come from a missing camera permission,
        // which would also trip onCameraUnavailable.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecCardManager.getInstance().startRecognition(new CardRecognitionListener() {
            @Override
            public void onStatusChanged(Status status) {
            }

            @Override
            public void onCameraUnavailable() {
                fail("the camera is there");
            }

            @Override
            public void onImageDetected(Bitmap detectedBitmap) {
                fail("no card can be detected without a licensed engine");
            }
        }, from, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        // This is the intent that startRecognition launched from the bare activity, or null if it
        // launched none.
        Intent capture = shadowOf(from).getNextStartedActivity();
        assertNotNull("the engine asks for its capture screen", capture);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());

        try {
            // setup drives the activity through create, start and resume, and the refusal is
            // expected somewhere in that sequence.
            Robolectric.buildActivity(CaptureActivity.class, capture).setup();
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below.
            fail("the capture screen came up without a licensed engine");
        } catch (RuntimeException refused) {
            boolean atExpiryCheck = false;
            // Any frame in CaptureActivity named checkExpiry is enough. The test checks where the
            // exception was thrown, not its type or message.
            for (StackTraceElement frame : refused.getStackTrace()) {
                atExpiryCheck |= frame.getClassName().equals(CaptureActivity.class.getName())
                        && frame.getMethodName().equals("checkExpiry");
            }
            assertTrue("refused elsewhere: " + refused, atExpiryCheck);
        }
    }
}
