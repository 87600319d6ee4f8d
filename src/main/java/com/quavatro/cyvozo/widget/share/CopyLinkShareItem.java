/*
 * Share option for ShareTarget.COPY_LINK. createView builds its grid cell from the share_copy_link
 * label and copy_icon drawable via ShareItemViews, and the inherited share method sends this
 * target to the share client.
 */
package com.quavatro.cyvozo.widget.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;

public class CopyLinkShareItem extends ShareItem {
    @NonNull
    @Override
    public View createView(Context context, LayoutInflater layoutInflater) {
        return ShareItemViews.createShareView(context, context.getText(R.string.share_copy_link), R.drawable.copy_icon);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.COPY_LINK;
    }

}
