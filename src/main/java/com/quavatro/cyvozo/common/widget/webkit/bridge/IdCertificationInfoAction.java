/*
 * Opens the upload authentication screen through DMGT.openUploadAuth with the application context;
 * no parameters are parsed and the callback is not consulted.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class IdCertificationInfoAction extends JsBridgeAction {

    public IdCertificationInfoAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {

    }

    @Override
    public void execute() {
        DMGT.openUploadAuth(AppContexts.getAppContext());
    }
}
