package com.quavatro.cyvozo.router;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The router's "" handler, which the start's modules register: a web page that goes to the app's
 * link with an empty pname (the credit check's result) gets the link's values back on its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class UriEventLinkTest {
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
    public void aLinkWithAnEmptyPnameReachesTheWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        String page = backend.putFile("credit.html", "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
        InKeWebActivity.openLink(app, new WebKitParam(page));
        Intent started = shadowOf(app).getNextStartedActivity();
        InKeWebActivity activity = Robolectric.buildActivity(InKeWebActivity.class, started).setup().get();
        InKeWebView webView = activity.findViewById(R.id.webview);

        // the page goes to the app's link (its short form, as pages send it)
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "blive://pname=&passed=true");
        shadowOf(Looper.getMainLooper()).idle();

        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:sendInkeJsInfo(") && answer.contains("\"passed\":\"true\""));
    }
}
