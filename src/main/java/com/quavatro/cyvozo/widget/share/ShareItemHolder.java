package com.quavatro.cyvozo.widget.share;

public class ShareItemHolder{

    private ShareItems.WxShareItem wxShareItem;

    public ShareItemHolder(ShareItems.WxShareItem wxShareItem){
        this.wxShareItem = wxShareItem;
    }

}
