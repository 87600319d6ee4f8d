package com.quavatro.cyvozo.common.widget.base;

/**
 * Callback passed to the page loading view.
 * 
 */
public interface ReadyListener {
    
    /**
     * CyvoZoBaseView's implementation calls markReady, which sets its initialized flag.
     */
    void onReady();

    /**
     * The loading view asks for a retry under this name; it is the same as onReady.
     */
    default void onRetry() {
        onReady();
    }
}
