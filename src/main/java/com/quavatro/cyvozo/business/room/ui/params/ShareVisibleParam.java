/*
 * Wraps the showShare boolean passed to the constructor, publicly writable.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class ShareVisibleParam {
    public boolean showShare;

    public ShareVisibleParam(boolean showShare) {
        this.showShare = showShare;
    }
}
