/*
 * Base for the share options: a subclass supplies its cell view and its ShareTarget. share records
 * that target with ShareManager before asking the global share client to share, passing the item
 * itself as the ShareListener. The listener callbacks do nothing here, so a subclass overrides
 * only the ones it needs.
 */
package com.quavatro.cyvozo.widget.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.widget.share.core.ShareManager;

public abstract class ShareItem implements ShareListener{

    @NonNull
    public abstract View createView(Context context, LayoutInflater layoutInflater);

    protected abstract ShareTarget getShareTarget();

    /**
     * shareData must be a ShareParam or the cast throws. The activity comes from the dialog's
     * owner, so the dialog needs one set.
     */
    public void share(Dialog dialog, Object shareData) {
        ShareManager.getInstance().setCurrentShareType(getShareTarget());
        ShareClients.getGlobalShareClient().share(getActivity(dialog), getShareTarget(), (ShareParam) shareData, this);
    }

    @NonNull
    private Activity getActivity(Dialog dialog) {
        return dialog.getOwnerActivity();
    }

    /**
     * Returning true makes the click handler dismiss the dialog right after share.
     */
    public boolean shouldDismissOnClick() {
        return true;
    }

    @Override
    public void onStart(ShareTarget target) {

    }

    @Override
    public void onCancel(ShareTarget target) {

    }

    @Override
    public void onProgress(ShareTarget target, String progressDesc) {

    }

    @Override
    public void onSuccess(ShareTarget target, int code) {

    }

    @Override
    public void onError(ShareTarget target, int code, Throwable error) {

    }
}
