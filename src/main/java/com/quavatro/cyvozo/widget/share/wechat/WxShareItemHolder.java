package com.quavatro.cyvozo.widget.share.wechat;

/**
 * Holds a reference to the share item passed in; the object is stored as given, not copied.
 */
public class WxShareItemHolder {

    private WxShareInfo.WxShareItem wxShareItem;
    public WxShareItemHolder(WxShareInfo.WxShareItem wxShareItem) {
        this.wxShareItem = wxShareItem;
    }
}
