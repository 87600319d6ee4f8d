/*
 * Carries out the page's close request: the message content is not needed, so prepareData does
 * nothing and execute only asks the listener to close the page when a listener was given.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;

/**
 * 关闭页面
 */
public class CloseAction extends BaseAction {
    private static final String TAG = CloseAction.class.getSimpleName();

    public CloseAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    @Override
    public void prepareData() {

    }

    @Override
    public void execute() {
        if (listener != null) {
            listener.jsClosePage();
        }
    }
}
