package com.quavatro.cyvozo.common.widget.webkit.bridge;

/**
 * The answer to a page's request to follow the room's anchor.
 */
public interface JsFollowCallback {
    void onSuccess();

    void onFail();
}
