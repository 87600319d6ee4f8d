package com.quavatro.cyvozo.common.widget.webkit.bridge;

/**
 * Two-step contract: prepareData runs off the main thread, then execute runs on it.
 */
public interface BridgeHandler {
    /**
     * prepare data,action is not in main thread, can prepare data and model
     */
    void prepareData();

    /**
     * method execute on main thread and will callback on UI,execute action
     */
    void execute();

}
