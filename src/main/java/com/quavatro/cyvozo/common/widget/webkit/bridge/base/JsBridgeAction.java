package com.quavatro.cyvozo.common.widget.webkit.bridge.base;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;

/**
 * One message that the page sent through the bridge. Its parameters are parsed off the main
 * thread (runInBackground), then the action runs on the main thread (runOnMainThread).
 */
public abstract class JsBridgeAction {

    /** The raw JSON message from the page. */
    protected String actionStr;

    /** Receives the action's result; may be null. */
    protected JsBridgeCallback jsListener;

    public JsBridgeAction(String actionJson, JsBridgeCallback jsListener) {
        this.actionStr = actionJson;
        this.jsListener = jsListener;
    }

    public abstract void parseParams();

    public abstract void execute();

    public void runInBackground() {
        parseParams();
    }

    public void runOnMainThread() {
        execute();
    }
}
