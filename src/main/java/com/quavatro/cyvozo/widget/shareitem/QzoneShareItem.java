/*
 * Share-sheet option for Qzone. Its view is built by ShareItemViews, and its target, QZONE, is
 * what the inherited share method passes to the global share client.
 */
package com.quavatro.cyvozo.widget.shareitem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;

/**
 * 分享到QQ空间选项内容，如文字、图标
 *
 */
public class QzoneShareItem extends ShareItem {

    @NonNull
    @Override
    public View createView(Context context, LayoutInflater inflater) {
        return ShareItemViews.createShareItemView(context, context.getText(R.string.share_qqzone), R.drawable.share_qq_zone_selector);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.QZONE;
    }

}
