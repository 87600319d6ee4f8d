/*
 * Callback that receives an image URL, or is told the request was cancelled.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

public interface CastImageCallback {
    void onUrlReceived(String url);

    void onCancelled();
}
