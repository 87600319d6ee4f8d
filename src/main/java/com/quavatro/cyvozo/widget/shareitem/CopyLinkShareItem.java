/*
 * Share-sheet option for copying the link. createView builds its label and icon through
 * ShareItemViews. getShareTarget gives COPY_LINK, which the inherited share method sends to the
 * global share client when the user picks it.
 */
package com.quavatro.cyvozo.widget.shareitem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;

/**
 * 分享到复制链接选项内容，如文字、图标
 *
 */
public class CopyLinkShareItem extends ShareItem {

    @NonNull
    @Override
    public View createView(Context context, LayoutInflater inflater) {
        return ShareItemViews.createShareItemView(context, context.getText(R.string.share_copy_link), R.drawable.copy_icon);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.COPY_LINK;
    }

}
