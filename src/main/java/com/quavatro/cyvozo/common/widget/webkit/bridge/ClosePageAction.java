/*
 * Lets a web page close its host screen by forwarding the request to the callback's jsClosePage;
 * nothing else in the action JSON is read.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;

public class ClosePageAction extends JsBridgeAction {

    private static final String TAG = ClosePageAction.class.getSimpleName();

    public ClosePageAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {

    }

    @Override
    public void execute() {
        // Nothing happens when no callback was supplied.
        if (jsListener != null) {
            jsListener.jsClosePage();
        }
    }

}
