/*
 * Checks ImageUrlBuilder's string rules. Sized and square URLs wrap the URL-encoded source with
 * size parameters. Relative paths are prefixed with the IMAGE host from ServiceInfoManager, and
 * null becomes "". Portrait wrapping applies to absolute URLs only and happens once.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUrlBuilderTest {

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSizedUrlAsksTheScalerForTheEncodedPicture() throws Exception {
        // The space in the source shows that the picture address is URL-encoded ("a b" becomes
        // "a+b") inside the result.
        String url = ImageUrlBuilder.buildSizedUrl("http://img.example/a b.jpg", 100, 120);

        assertTrue(url, url.contains(URLEncoder.encode("http://img.example/a b.jpg", "UTF-8")));
        assertTrue(url, url.contains("&w=100&h=120&s=80&c=0&o=0&t="));
        // For these arguments the square-scale builder gives the same URL as the sized one.
        assertEquals(url, ImageUrlBuilder.buildSquareScaleUrl("http://img.example/a b.jpg", 100, 120));
    }

    @Test
    public void relativePathsGetTheImageHostAndAbsoluteOnesStay() {
        String imageHost = ServiceInfoManager.getInstance().getServerUrl("IMAGE");

        // The host is joined to the path directly, with no separator added.
        assertEquals(imageHost + "MTU0.jpg", ImageUrlBuilder.resolveUrl("MTU0.jpg"));
        assertEquals("https://cdn.example/p.png", ImageUrlBuilder.resolveUrl("https://cdn.example/p.png"));
        assertEquals("", ImageUrlBuilder.resolveUrl(null));
    }

    @Test
    public void portraitsAreWrappedOnce() {
        String wrapped = ImageUrlBuilder.wrapPortraitUrl("http://img.example/p.jpg");

        assertTrue(wrapped, wrapped.endsWith("&w=400&h=400&s=100&t=4"));
        // Wrapping an already wrapped URL returns it unchanged.
        assertEquals(wrapped, ImageUrlBuilder.wrapPortraitUrl(wrapped));
        // A relative path is returned as given, without the portrait parameters.
        assertEquals("p.jpg", ImageUrlBuilder.wrapPortraitUrl("p.jpg"));
    }
}
