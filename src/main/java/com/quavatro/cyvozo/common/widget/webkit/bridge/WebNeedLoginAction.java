/*
 * Asks the host to log the user in for a web page: parseParams maps the action JSON onto an
 * InkeJsLoginModel, and execute passes it to jsLogin.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class WebNeedLoginAction extends JsBridgeAction {

    private InkeJsLoginModel loginModel;

    public WebNeedLoginAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);

    }

    @Override
    public void parseParams() {
        loginModel = SafeJsonUtils.fromJson(actionStr, InkeJsLoginModel.class);
    }

    @Override
    public void execute() {
        // The model is not null-checked before it is forwarded.
        if (jsListener != null) {
            jsListener.jsLogin(loginModel);
        }
    }
}
