/*
 * Base for bridge actions: it keeps the page's message and the listener, and subclasses parse the
 * message in prepareData on a worker thread, then act on it in execute on the UI thread.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge.action;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;

/**
 * 处理Js操作的基类
 */
public abstract class BaseAction {

    // raw JSON message received from the page
    protected String actionName;
    protected JsBridgeCallback listener;

    public BaseAction(String action, JsBridgeCallback inkeWebJsListener) {
        this.actionName = action;
        this.listener = inkeWebJsListener;
    }

    @WorkerThread
    public abstract void prepareData();

    @UiThread
    public abstract void execute();

}
