/*
 * Declares a static entry point that takes a bridge callback and a login model for a JavaScript
 * login request.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import com.quavatro.cyvozo.common.widget.webkit.bridge.InkeJsLoginModel;

public abstract class WebJsLoginHelper {
    public static void handleJsLogin(JsBridgeCallback jsBridgeCallback, final InkeJsLoginModel loginModel) {
    }
}
