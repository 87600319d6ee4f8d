/*
 * Share option for ShareTarget.SINA. createView builds its grid cell from the share_sinaweibo
 * label and weibo_share_selector drawable via ShareItemViews, and the inherited share method sends
 * this target to the share client.
 */
package com.quavatro.cyvozo.widget.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;

public class SinaWeiboShareItem extends ShareItem {
    @NonNull
    @Override
    public View createView(Context context, LayoutInflater layoutInflater) {
        return ShareItemViews.createShareView(context, context.getText(R.string.share_sinaweibo), R.drawable.weibo_share_selector);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.SINA;
    }
}
