/*
 * Starts the account binding flow for a web page: execute resolves the LoginService from the
 * ServiceCenter and calls bindAccount with the application context and the source tag
 * "JS_AUTHENTICATION".
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;

public class BindPhoneAction extends JsBridgeAction {

    public BindPhoneAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    /**
     * No parameters are read from the action JSON.
     */
    @Override
    public void parseParams() {

    }

    @Override
    public void execute() {
        ServiceCenter.resolve(LoginService.class).bindAccount(AppContexts.getAppContext(), "JS_AUTHENTICATION");
    }
}
