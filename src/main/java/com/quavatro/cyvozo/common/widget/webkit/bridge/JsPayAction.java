/*
 * Carries a payment request from a web page to the host: parseParams maps the whole action JSON
 * onto an InkeJavaScriptPayModel, and execute hands that model to the callback's jsPay.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptPayModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class JsPayAction extends JsBridgeAction {

    private static final String TAG = JsPayAction.class.getSimpleName();
    private InkeJavaScriptPayModel payModel;

    public JsPayAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        payModel = SafeJsonUtils.fromJson(actionStr, InkeJavaScriptPayModel.class);
    }

    @Override
    public void execute() {
        // Only the callback is checked, so jsPay receives whatever parseParams stored, null
        // included.
        if (jsListener != null) {
            jsListener.jsPay(payModel);
        }
    }

}
