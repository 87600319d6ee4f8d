/*
 * Both directions carry JSON. The page calls the injected interface's send, and native code
 * reaches the page by loading a javascript: URL that feeds _handleMessageFromNative. BRIDGE_JS is
 * injected after each page finish and whenever the page signals through the custom scheme that it
 * has loaded. Native calls that want an answer park their callback under a native_ id until the
 * page replies with that responseId. With a VasSonic session, resource requests go through it and
 * it hears when the page finishes.
 */
package com.quavatro.cyvozo.h5container.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeJsApiContants;
import com.quavatro.cyvozo.h5container.ui.InKeH5Callback;
import com.tencent.sonic.sdk.SonicSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The JS bridge of an H5 page. The page sends messages through the "InkeJSAPI" object
 * ({handlerName, data, callbackId} or {responseId, responseData}); each goes to the handler that
 * InKeJsApiManager holds under its name, or else to the page's default handler, whose answer
 * returns to the page. Native calls go to the page through WebViewJavascriptBridge.
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJBWebViewClient";

    /**
     * The guard at its start makes repeat injections harmless, and the first one fires
     * WebViewJavascriptBridgeReady for page code waiting on the bridge. Page-side ids start with
     * js_ and native ones with native_, so answers in the two directions never collide.
     */
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1;"
            + "function send(m){window." + InKeJsApiContants.JS_INTERFACE + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};if(cb){var id='js_'+(uid++);callbacks[id]=cb;m.callbackId=id;}send(m);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){cb(m.responseData);delete callbacks[m.responseId];}return;}"
            + "var h=handlers[m.handlerName];var r=m.callbackId?function(d){send({responseId:m.callbackId,responseData:d});}:function(){};"
            + "if(h){h(m.data,r);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})()";

    /**
     * The page's default handler.
     */
    public interface WVJBHandler {
        void request(Object data, InKeH5Service.InKeJsResponseCallback callback);
    }

    private final WebView webView;

    private final WVJBHandler defaultHandler;

    private final InKeH5Callback h5Callback;

    private final SonicSession sonicSession;

    /**
     * Keyed by the native_ id sent as callbackId; an entry leaves when the page answers, and all
     * entries are dropped on release, so a call the page never answers stays here until then.
     */
    private final Map<String, InKeH5Service.InKeNativeJsRespCallback> responseCallbacks = new ConcurrentHashMap<>();

    /**
     * Handlers of this page only, checked before InKeJsApiManager's page and global maps.
     */
    private final Map<String, InKeH5Service.InKeJsNativeRespCallback> localHandlers = new ConcurrentHashMap<>();

    private final AtomicLong uniqueId = new AtomicLong();

    /**
     * Used to move bridge script calls onto the main thread, since JavascriptInterface calls
     * arrive on a WebView background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean logging;

    public WVJBWebViewClient(WebView webView, WVJBHandler handler, InKeH5Callback h5Callback, SonicSession sonicSession) {
        this.webView = webView;
        this.defaultHandler = handler;
        this.h5Callback = h5Callback;
        this.sonicSession = sonicSession;
        // JavaScript must be on for both the bridge script and the send interface to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(), InKeJsApiContants.JS_INTERFACE);
        // From here on the page is a target of sendMessageToJs until release detaches it.
        InKeJsApiManager.getInstance().attach(this);
    }

    public void enableLogging() {
        logging = true;
    }

    /**
     * A handler of this page alone, looked up before those of InKeJsApiManager.
     */
    public void registerHandler(String name, InKeH5Service.InKeJsNativeRespCallback handler) {
        localHandlers.put(name, handler);
    }

    /** The page's bridge goes away with it. */
    public void release() {
        InKeJsApiManager.getInstance().detach(this);
        responseCallbacks.clear();
    }

    /**
     * Calls the page's handler named handlerName; its answer goes to callback.
     */
    public void callHandler(String handlerName, Object data, InKeH5Service.InKeNativeJsRespCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (callback != null) {
                // incrementAndGet gives native_1, native_2 and so on, unique for this bridge even
                // across threads.
                String callbackId = "native_" + uniqueId.incrementAndGet();
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchToJs(message);
    }

    /**
     * One message from the page.
     */
    void onMessageFromJs(String json) {
        // Reached from JsInterface.send, which WebView invokes on a background thread; the
        // handlers below run on that same thread.
        log("receive", json);
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "bad message: " + json);
            return;
        }
        // The null fallback comes back only when the key is absent, so any message carrying
        // responseId is taken as an answer to an earlier callHandler and never reaches a handler.
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            InKeH5Service.InKeNativeJsRespCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.response(message.opt("responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        // A page that sent no callbackId gets a responder that does nothing, so handlers may
        // always call it.
        InKeH5Service.InKeJsResponseCallback responder = new InKeH5Service.InKeJsResponseCallback() {
            @Override
            public void callback(Object data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dispatchToJs(response);
            }
        };
        Object data = parseData(message.opt("data"));
        String handlerName = message.optString("handlerName", null);
        // Lookup order is this page's handlers, then InKeJsApiManager (page, then global), then
        // the default handler; a message with no handlerName goes straight to the default handler
        // because findHandler returns null for it.
        InKeH5Service.InKeJsNativeRespCallback handler = handlerName != null ? localHandlers.get(handlerName) : null;
        if (handler == null) {
            handler = InKeJsApiManager.getInstance().findHandler(handlerName);
        }
        if (handler != null) {
            handler.response(data, responder);
        } else if (defaultHandler != null) {
            defaultHandler.request(data, responder);
        }
    }

    private static Object parseData(Object data) {
        // Only a string that starts with { after trimming is parsed, so {"title":"x"} becomes a
        // JSONObject while "[1]" or "hello" stays a string; if parsing fails, the original
        // untrimmed string is returned.
        if (data instanceof String) {
            String text = ((String) data).trim();
            if (text.startsWith("{")) {
                try {
                    return new JSONTokener(text).nextValue();
                } catch (JSONException e) {
                    return data;
                }
            }
        }
        return data;
    }

    private void dispatchToJs(JSONObject message) {
        // quote turns the JSON into a JS string literal with quotes and backslashes escaped, so it
        // can sit inside the javascript: URL; the page parses it back with JSON.parse.
        final String json = JSONObject.quote(message.toString());
        log("send", message.toString());
        Runnable load = new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + json + ");");
            }
        };
        // On the main thread the load runs at once; otherwise it is posted, so messages sent from
        // one background thread keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            load.run();
        } else {
            mainHandler.post(load);
        }
    }

    private void log(String action, String json) {
        if (logging) {
            Log.d(TAG, action + ": " + json);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL with the bridge scheme is swallowed so the WebView never tries to open it;
        // only one containing the loaded marker injects the bridge script.
        if (url != null && url.startsWith(InKeJsApiContants.JS_PROTOCAL + "://")) {
            if (url.contains(InKeJsApiContants.JS_LOADED)) {
                view.loadUrl(BRIDGE_JS);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (h5Callback != null) {
            h5Callback.onStartLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injected after every load, navigations inside the page included, because a new document
        // has lost the previous bridge object.
        view.loadUrl(BRIDGE_JS);
        if (sonicSession != null && sonicSession.getSessionClient() != null) {
            sonicSession.getSessionClient().pageFinish(url);
        }
        if (h5Callback != null) {
            h5Callback.onPageFinished();
            h5Callback.onHideLoading();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (sonicSession != null && sonicSession.getSessionClient() != null) {
            // A null from the session, like the null below, lets the WebView fetch the resource
            // itself.
            return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
        }
        return null;
    }

    public class JsInterface {
        @JavascriptInterface
        public void send(String json) {
            onMessageFromJs(json);
        }
    }
}
