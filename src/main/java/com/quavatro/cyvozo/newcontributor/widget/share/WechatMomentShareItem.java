/*
 * Adds a WeChat moments share button for the contributor dialog. Before handing off to
 * ShareItem.share, it replaces a ThumbShareParam's content with that param's target URL, so the
 * link becomes the shared text. Data of any other type reaches the base share call unchanged.
 */
package com.quavatro.cyvozo.newcontributor.widget.share;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.widget.shareitem.ShareItem;
import com.quavatro.cyvozo.widget.shareitem.ShareItemViews;

public class WechatMomentShareItem extends ShareItem {
    @NonNull
    @Override
    public View createView(Context context, LayoutInflater inflater) {
        return ShareItemViews.createShareItemView(context, context.getText(R.string.share_friendcircle),
                R.drawable.share_wechat_quan_selector);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.WEIXIN_MONMENT;
    }

    @Override
    public void share(Dialog controlHandler, Object dataHandler) {
        // The change is made on the caller's object, so the replaced content remains for later
        // shares that reuse the same param.
        if (dataHandler instanceof ThumbShareParam) {
            ((ThumbShareParam) dataHandler).setContent(((ThumbShareParam) dataHandler).getTargetUrl());
        }
        super.share(controlHandler, dataHandler);
    }

}
