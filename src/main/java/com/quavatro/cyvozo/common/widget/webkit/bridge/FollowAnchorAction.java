/*
 * Forwards a web page's follow request to the callback's followAnchor without reading any
 * parameters from the action JSON; a missing callback makes it a no-op.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;

public class FollowAnchorAction extends JsBridgeAction {

    public FollowAnchorAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {

    }

    @Override
    public void execute() {
        if (jsListener != null) {
            jsListener.followAnchor();
        }
    }
}
