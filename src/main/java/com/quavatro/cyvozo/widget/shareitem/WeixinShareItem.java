/*
 * Share-sheet option for a WeChat chat. createView builds the label and selector icon through
 * ShareItemViews, and the WEIXIN target goes to the global share client through the inherited
 * share method.
 */
package com.quavatro.cyvozo.widget.shareitem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;

/**
 * 分享到微信选项内容，如文字、图标
 *
 */
public class WeixinShareItem extends ShareItem {

    @NonNull
    @Override
    public View createView(Context context, LayoutInflater inflater) {
        return ShareItemViews.createShareItemView(context, context.getText(R.string.share_wechat), R.drawable.share_wechat_selector);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.WEIXIN;
    }

}
