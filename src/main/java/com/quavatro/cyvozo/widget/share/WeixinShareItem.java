/*
 * Share option for ShareTarget.WEIXIN. createView builds its grid cell from the share_wechat label
 * and share_wechat_selector drawable via ShareItemViews, and the inherited share method sends this
 * target to the share client.
 */
package com.quavatro.cyvozo.widget.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;

public class WeixinShareItem extends ShareItem {
    @NonNull
    @Override
    public View createView(Context context, LayoutInflater layoutInflater) {
        return ShareItemViews.createShareView(context, context.getText(R.string.share_wechat), R.drawable.share_wechat_selector);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.WEIXIN;
    }
}
