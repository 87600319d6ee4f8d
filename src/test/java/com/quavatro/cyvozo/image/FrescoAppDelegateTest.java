/*
 * Robolectric test that runs FrescoAppDelegate.onAppCreate and then decodes an 8x6 PNG from the
 * files directory through Fresco's image pipeline. It checks that Fresco reports itself
 * initialized and that the decoded bitmap is 8 pixels wide.
 */
package com.quavatro.cyvozo.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start's image module sets Fresco up on this host (no native library folder): the start goes
 * on, and an image then loads through the app's pipeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoAppDelegateTest {

    /**
     * NATIVE graphics mode makes Bitmap compress and decode real pixels. The 60 s timeout limits
     * the blocking wait for the decode.
     */
    @Test(timeout = 60000)
    public void startSetsUpFrescoAndAnImageLoads() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        new FrescoAppDelegate().onAppCreate(app);
        assertTrue(Fresco.hasBeenInitialized());

        File png = new File(app.getFilesDir(), "portrait.png");
        // A width of 8 and a height of 6 differ, so a decoded image with its sides swapped would
        // fail the width check.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.fromFile(png)), null);
        // Blocks until the fetch finishes. On failure the result is null, and the failure cause
        // goes into the assertion message.
        CloseableReference<CloseableImage> image = DataSources.waitForFinalResult(source);
        try {
            assertNotNull("failed: " + source.getFailureCause(), image);
            assertEquals(8, ((CloseableBitmap) image.get()).getUnderlyingBitmap().getWidth());
        } finally {
            // Closing the reference releases the decoded bitmap even when an assertion fails.
            CloseableReference.closeSafely(image);
        }
    }
}
