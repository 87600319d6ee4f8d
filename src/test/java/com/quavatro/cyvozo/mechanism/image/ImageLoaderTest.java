/*
 * Checks the ImageLoader helpers on a Robolectric host with Fresco set up through
 * FrescoAppDelegate. One test loads a URL into a SimpleDraweeView and expects a pipeline
 * controller. The other copies a file into a folder that does not exist yet and expects false for
 * a missing source.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        // Fresco may already be set up from an earlier test in this sandbox.
        if (!Fresco.hasBeenInitialized()) {
            // As the start does: a bare Fresco.initialize fails on this host (no native library folder).
            new FrescoAppDelegate().onAppCreate(app);
        }
    }

    @Test
    public void aPictureUrlBecomesTheViewsImageRequest() {
        SimpleDraweeView view = new SimpleDraweeView(app);

        // The SMALL cache choice is passed through with the URL; only the controller type is
        // checked.
        ImageLoader.loadImage(view, "http://img.example/p.jpg", ImageRequest.CacheChoice.SMALL);

        assertNotNull(view.getController());
        assertTrue(view.getController() instanceof PipelineDraweeController);
    }

    @Test
    public void copyFileCopiesIntoANewFolderAndRefusesAMissingSource() throws Exception {
        File source = new File(app.getCacheDir(), "portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The "images" folder does not exist yet, so copyFile must create it.
        File target = new File(new File(app.getFilesDir(), "images"), "copy.jpg");

        assertTrue(ImageLoader.copyFile(source, target));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(target.toPath()));
        // With a missing source the result is false; the earlier copy at target is not checked
        // again.
        assertFalse(ImageLoader.copyFile(new File(app.getCacheDir(), "missing.jpg"), target));
    }
}
