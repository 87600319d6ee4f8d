/*
 * Wraps one ShareManager.ShareResult, which the constructor stores in a private field.
 */
package com.quavatro.cyvozo.widget.share.wechat;

import com.quavatro.cyvozo.widget.share.core.ShareManager;

public class WxShareItemHolder {

    private ShareManager.ShareResult wxShareItem;
    public WxShareItemHolder(ShareManager.ShareResult wxShareItem) {
        this.wxShareItem = wxShareItem;
    }
}
