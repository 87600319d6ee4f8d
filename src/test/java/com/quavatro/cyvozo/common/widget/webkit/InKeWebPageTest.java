/*
 * Robolectric tests of InKeWebActivity, which they reach through openLink, against a Backend
 * started once per class that serves a small HTML page. Robolectric's WebView runs no script, so
 * pageSends plays the page's part: it calls the registered bliveJs object by reflection. The
 * activity answers by loading javascript: URLs, and lastLoaded reads the last one that
 * ShadowWebView recorded. The bridge works asynchronously, so waitFor runs the main looper until a
 * condition holds or 5 s pass.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page: opened by its link, InKeWebActivity loads the page that the back end serves, and
 * the page's calls through its JS object (bliveJs) are answered by the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InKeWebPageTest {

    /**
     * Shared by both tests, together with pageUrl. It is started in startBackend and stopped in
     * stopBackend.
     */
    private static Backend backend;

    private static String pageUrl;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        // The page's script shows the call a real page would make. The tests send that same JSON
        // themselves.
        pageUrl = backend.putFile("help.html",
                "<html><body><script>bliveJs.sendInkeNativeInfo('{\"action\":\"isAlipayInstalled\"}')</script></body></html>"
                        .getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
    }

    /** Opens the page the way the app does (openLink), and builds the activity it starts. */
    private InKeWebActivity openPage() {
        Application app = RuntimeEnvironment.getApplication();
        // openLink starts the activity from the application context. The shadow catches the
        // intent, and setup() then creates, starts and resumes the activity from it.
        InKeWebActivity.openLink(app, new WebKitParam(pageUrl));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(InKeWebActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InKeWebActivity.class, started).setup().get();
    }

    private static String lastLoaded(InKeWebView webView) {
        // ShadowWebView records the last URL passed to loadUrl, so both the page load and each
        // javascript: answer show up here.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the page's script does: hands a message to the native object it sees as bliveJs. */
    private static void pageSends(InKeWebView webView, String json) throws Exception {
        // Looked up under the name that the page's script uses. The method is called by reflection
        // with the JSON string, as the WebView would call it from script.
        Object js = shadowOf(webView).getJavascriptInterface("bliveJs");
        assertNotNull(js);
        js.getClass().getMethod("sendInkeNativeInfo", String.class).invoke(js, json);
    }

    /** The bridge parses off the main thread and acts on it: wait for that, running the main looper. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 5 s. On timeout it idles once more and returns without
        // failing, so the assertion that follows reports the failure.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLinkOpensThePageServedByTheBackEndAndItsBridgeAnswers() throws Exception {
        InKeWebActivity activity = openPage();
        final InKeWebView webView = activity.findViewById(R.id.webview);

        // The failure message shows the URL that was actually loaded.
        assertTrue(lastLoaded(webView), lastLoaded(webView).startsWith(pageUrl));

        pageSends(webView, "{\"action\":\"isAlipayInstalled\"}");
        // The expected answer calls sendInkeJsInfo with the same action and a data code of 0. The
        // test waits until this is the last URL loaded.
        final String answer = "javascript:sendInkeJsInfo('{\"action\":\"isAlipayInstalled\",\"data\":{\"code\":0}}')";
        waitFor(() -> answer.equals(lastLoaded(webView)));
        assertEquals(answer, lastLoaded(webView));
    }

    @Test
    public void thePageSetsTheTitleAndUnknownActionsAreIgnored() throws Exception {
        InKeWebActivity activity = openPage();
        final InKeWebView webView = activity.findViewById(R.id.webview);
        final TextView title = activity.findViewById(R.id.title);
        String loaded = lastLoaded(webView);

        pageSends(webView, "{\"action\":\"noSuchAction\",\"data\":{}}");
        // setTitle gives a visible result to wait for, after the unknown action has been sent.
        pageSends(webView, "{\"action\":\"setTitle\",\"data\":{\"title\":\"My wallet\"}}");
        waitFor(() -> "My wallet".contentEquals(title.getText()));

        assertEquals("My wallet", title.getText().toString());
        // An unchanged last URL shows that neither message made the activity call back into the
        // page.
        assertEquals(loaded, lastLoaded(webView));
    }
}
