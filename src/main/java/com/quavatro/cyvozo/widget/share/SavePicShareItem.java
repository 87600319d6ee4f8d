/*
 * Share option for ShareTarget.SAVE_PIC. createView builds its grid cell from the share_save_pic
 * label and drawable via ShareItemViews, and the inherited share method sends this target to the
 * share client.
 */
package com.quavatro.cyvozo.widget.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareTarget;

public class SavePicShareItem extends ShareItem {
    @NonNull
    @Override
    public View createView(Context context, LayoutInflater layoutInflater) {
        return ShareItemViews.createShareView(context, context.getText(R.string.share_save_pic), R.drawable.share_save_pic);
    }

    @Override
    protected ShareTarget getShareTarget() {
        return ShareTarget.SAVE_PIC;
    }
}
