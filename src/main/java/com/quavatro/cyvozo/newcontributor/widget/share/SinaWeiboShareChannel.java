/*
 * Sina Weibo channel for the new contributor list. It shows the Weibo label and icon, targets
 * SINA, and sets a ThumbShareParam's content to its title before handing it to the base share.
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
import com.quavatro.cyvozo.widget.share.ShareItem;
import com.quavatro.cyvozo.widget.share.ShareItemViews;

/**
 * 新贡献榜 微博
 */

public class SinaWeiboShareChannel extends ShareItem {
    @NonNull
    @Override
    public View createView(Context context, LayoutInflater inflater) {
        return ShareItemViews.createShareView(context, context.getText(R.string.share_sinaweibo), R.drawable.weibo_share_selector);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.SINA;
    }

    /**
     * The caller's object is changed in place, so any later share of the same param sees the title
     * as its content. Data that is not a ThumbShareParam passes through unchanged.
     */
    @Override
    public void share(Dialog dialog, Object data) {
        if (data instanceof ThumbShareParam) {
            ThumbShareParam param = (ThumbShareParam) data;
            param.setContent(param.getTitle());
        }
        super.share(dialog, data);
    }
}
