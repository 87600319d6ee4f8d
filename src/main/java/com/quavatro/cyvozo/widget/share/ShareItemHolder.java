/*
 * Wraps a single ShareManager.ShareResult, set once in the constructor and kept in a private
 * field.
 */
package com.quavatro.cyvozo.widget.share;

import com.quavatro.cyvozo.widget.share.core.ShareManager;

public class ShareItemHolder{

    private ShareManager.ShareResult wxShareItem;

    public ShareItemHolder(ShareManager.ShareResult wxShareItem){
        this.wxShareItem = wxShareItem;
    }

}
