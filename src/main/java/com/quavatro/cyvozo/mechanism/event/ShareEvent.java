/*
 * Carries a ShareEntity and whether it came from a router, both read through getters.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.webkit.share.platform.ShareEntity;

public class ShareEvent {
    /**
     * The formRouter argument sets fromRouter, replacing its default of false.
     */
    public ShareEvent(ShareEntity entity, boolean formRouter) {
        shareEntity = entity;
        fromRouter = formRouter;
    }

    private boolean fromRouter = false;
    private ShareEntity shareEntity;

    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    public boolean isFromRouter() {
        return fromRouter;
    }
}
