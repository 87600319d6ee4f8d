/*
 * Forwards a follow request from the page to the listener; the message is not parsed, so
 * prepareData is empty and execute alone calls followAnchor when a listener exists.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;

/**
 * 关注主播
 */
public class FollowAction extends BaseAction {

    public FollowAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    @Override
    public void prepareData() {

    }

    @Override
    public void execute() {
        if (listener != null) {
            listener.followAnchor();
        }
    }
}
