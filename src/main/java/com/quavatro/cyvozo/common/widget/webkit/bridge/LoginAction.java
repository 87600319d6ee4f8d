/*
 * Parses the page's login message into an InkeJsLoginModel in the worker step, then hands it to
 * the listener's jsLogin in the UI step.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;

/**
 * 执行登录操作
 */
public class LoginAction extends BaseAction {

    private InkeJsLoginModel loginModel;

    public LoginAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    @Override
    public void prepareData() {
        loginModel = JsonUtils.fromJson(actionName, InkeJsLoginModel.class);
    }

    @Override
    public void execute() {
        // The model is not null-checked here, so it stays null if execute runs before prepareData.
        if (listener != null) {
            listener.jsLogin(loginModel);
        }
    }
}
