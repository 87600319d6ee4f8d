/*
 * Robolectric tests of the H5 JS bridge, WVJBWebViewClient, attached to a plain WebView. pageSends
 * plays the page's part by calling the JS_INTERFACE object's send(String) by reflection.
 * lastMessageToPage unwraps the last javascript: URL that was loaded into the message object. The
 * tests cover these cases: a call routed to a handler registered in the InKeJsApiManager
 * singleton, with its answer returned; an unhandled call going to the default handler; a native
 * message with its callback; a released bridge; and invalid JSON. The test checks each result
 * straight after the call, without running a looper.
 */
package com.quavatro.cyvozo.h5container;

import android.app.Application;
import android.webkit.WebView;

import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeJsApiContants;
import com.quavatro.cyvozo.h5container.impl.InKeJsApiManager;
import com.quavatro.cyvozo.h5container.impl.WVJBWebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 container's JS bridge: a page's call reaches the native handler registered under its
 * name and the answer goes back to the page; native messages reach the open pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5BridgeTest {

    private WebView webView;

    private WVJBWebViewClient bridge;

    /**
     * Holds the data of every page call that has no registered handler.
     */
    private final List<Object> defaultRequests = new ArrayList<>();

    @Before
    public void setUp() {
        webView = new WebView(RuntimeEnvironment.getApplication());
        // The two trailing nulls are passed as they are.
        bridge = new WVJBWebViewClient(webView, new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(Object data, InKeH5Service.InKeJsResponseCallback callback) {
                defaultRequests.add(data);
            }
        }, null, null);
        webView.setWebViewClient(bridge);
    }

    @After
    public void tearDown() {
        // InKeJsApiManager is a singleton, so the handler is unregistered to keep it from reaching
        // other tests. release() then detaches this bridge.
        InKeJsApiManager.getInstance().unRegisterHandler(InKeJsApiContants.JS_GETVERSION);
        bridge.release();
    }

    /** What the page does: hands a message to the native object it sees as InkeJSAPI. */
    private void pageSends(String json) throws Exception {
        Object jsApi = shadowOf(webView).getJavascriptInterface(InKeJsApiContants.JS_INTERFACE);
        jsApi.getClass().getMethod("send", String.class).invoke(jsApi, json);
    }

    private JSONObject lastMessageToPage() throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
        assertTrue(url, url.startsWith(prefix));
        // The argument is a JSON string literal followed by two closing characters. For a URL
        // ending in ("{\"x\":1}"); the substring is "{\"x\":1}", JSONTokener unquotes it to
        // {"x":1}, and that text is parsed again as the message.
        String quoted = url.substring(prefix.length(), url.length() - 2);
        return new JSONObject((String) new org.json.JSONTokener(quoted).nextValue());
    }

    @Test
    public void aPageCallReachesItsHandlerAndTheAnswerReturnsToThePage() throws Exception {
        final List<Object> received = new ArrayList<>();
        InKeJsApiManager.getInstance().registerHandler(InKeJsApiContants.JS_GETVERSION,
                new InKeH5Service.InKeJsNativeRespCallback() {
                    @Override
                    public void response(Object data, InKeH5Service.InKeJsResponseCallback callback) {
                        received.add(data);
                        callback.callback(InKeJsApiContants.JS_VERSION);
                    }
                });

        // callbackId "js_7" must come back as the responseId, with the handler's answer as the
        // responseData.
        pageSends("{\"handlerName\":\"JSGetVersion\",\"data\":{\"from\":\"page\"},\"callbackId\":\"js_7\"}");

        assertEquals(1, received.size());
        assertEquals("page", ((JSONObject) received.get(0)).getString("from"));
        JSONObject answer = lastMessageToPage();
        assertEquals("js_7", answer.getString("responseId"));
        assertEquals(InKeJsApiContants.JS_VERSION, answer.getString("responseData"));
        // The registered handler took the call, so the default handler saw nothing.
        assertTrue(defaultRequests.isEmpty());
    }

    @Test
    public void aCallWithoutHandlerGoesToThePagesDefaultHandler() throws Exception {
        // With no handler registered and no callbackId, the string data reaches the default
        // handler as it is.
        pageSends("{\"handlerName\":\"JSUnknown\",\"data\":\"hello\"}");

        assertEquals(1, defaultRequests.size());
        assertEquals("hello", defaultRequests.get(0));
    }

    @Test
    public void aNativeMessageReachesTheOpenPageAndItsAnswerComesBack() throws Exception {
        final List<Object> answers = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("msg", "gift");

        // The outgoing message carries a generated callbackId. The answer's responseId must match
        // it for the callback to run.
        InKeJsApiManager.getInstance().sendMessageToJs("NativeSocketMsg", data,
                new InKeH5Service.InKeNativeJsRespCallback() {
                    @Override
                    public void response(Object answer) {
                        answers.add(answer);
                    }
                });

        JSONObject message = lastMessageToPage();
        assertEquals("NativeSocketMsg", message.getString("handlerName"));
        assertEquals("gift", message.getJSONObject("data").getString("msg"));
        String callbackId = message.getString("callbackId");

        // The page's answer is sent as a responseId together with its responseData.
        pageSends("{\"responseId\":\"" + callbackId + "\",\"responseData\":\"ok\"}");
        assertEquals(1, answers.size());
        assertEquals("ok", answers.get(0));
    }

    @Test
    public void aReleasedPageHearsNoMoreNativeMessages() throws Exception {
        // After release(), sending to the pages loads nothing more into this WebView.
        bridge.release();
        String before = shadowOf(webView).getLastLoadedUrl();

        InKeJsApiManager.getInstance().sendMessageToJs("NativeSocketMsg", "x", null);

        assertEquals(before, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aBrokenMessageIsDropped() throws Exception {
        // Invalid JSON reaches no handler. The last URL is still null because nothing has been
        // loaded in this test.
        pageSends("not json");

        assertTrue(defaultRequests.isEmpty());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
