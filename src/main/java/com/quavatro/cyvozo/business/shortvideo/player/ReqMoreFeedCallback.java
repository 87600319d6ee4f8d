/*
 * Callback that a feed model can use to ask its owner for more feeds; the factory passes one only
 * to HotFeedTabModel.
 */
package com.quavatro.cyvozo.business.shortvideo.player;

public interface ReqMoreFeedCallback {

    void requestMoreFeeds();
}
