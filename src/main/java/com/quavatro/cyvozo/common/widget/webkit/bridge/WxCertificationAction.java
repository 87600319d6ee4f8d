/*
 * Forwards a WxEmpowerModel from a web page to the host: parseParams maps the action JSON onto it,
 * and execute passes it to the callback's setWXEmpowerModel.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxEmpowerModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class WxCertificationAction extends JsBridgeAction {

    WxEmpowerModel wxModel;

    public WxCertificationAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        wxModel = SafeJsonUtils.fromJson(actionStr, WxEmpowerModel.class);
    }

    @Override
    public void execute() {
        // Only the callback is required; a null model is still forwarded.
        if (jsListener != null) {
            jsListener.setWXEmpowerModel(wxModel);
        }
    }
}
