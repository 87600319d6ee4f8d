/*
 * Turns a payment message from the page into an InkeJavaScriptPayModel and forwards it to the
 * listener's jsPay; parsing runs in prepareData off the UI thread, and execute only delivers the
 * result.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptPayModel;

/**
 * 支付
 */
public class PayAction extends BaseAction {
    private static final String TAG = PayAction.class.getSimpleName();
    /**
     * Set only by prepareData; it is passed on without a null check, so it reaches jsPay as null
     * if execute is called first.
     */
    private InkeJavaScriptPayModel payModel;

    public PayAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    @Override
    public void prepareData() {
        payModel = JsonUtils.fromJson(actionName, InkeJavaScriptPayModel.class);
    }

    @Override
    public void execute() {
        if (listener != null) {
            listener.jsPay(payModel);
        }
    }
}
