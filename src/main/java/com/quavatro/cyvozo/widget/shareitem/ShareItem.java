/*
 * Base class for share-sheet options. Subclasses supply a view and a ShareTarget. share finds the
 * dialog's owner activity, casts the parameter to ShareParam and starts the global share client
 * with this object as listener. The client's ShareListener callbacks are forwarded to the onShare
 * hooks. These hooks do nothing here, so a subclass overrides the ones it needs.
 */
package com.quavatro.cyvozo.widget.shareitem;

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

/**
 * 分享目标，如分享到微信
 *
 */
public abstract class ShareItem implements ShareListener {
    /**
     * The dialog needs an owner activity, set by setOwnerActivity or by building the dialog with
     * an Activity. shareParam must be a ShareParam, or the cast throws ClassCastException.
     */
    public void share(Dialog dialog, Object shareParam) {
        ShareClients.getGlobalShareClient().share(resolveActivity(dialog), getShareTarget(), (ShareParam) shareParam, this);
    }

    @NonNull
    public abstract View createView(Context context, LayoutInflater inflater);

    protected abstract ShareTarget getShareTarget();

    @NonNull
    private Activity resolveActivity(Dialog activity) {
        return activity.getOwnerActivity();
    }

    /**
     * Always true here. A subclass can override this to report that it cannot share.
     */
    public boolean isShareable() {
        return true;
    }

    /**
     * The hooks from here to onShareCancel are empty by default. The listener methods below call
     * them, and subclasses override them to react.
     */
    public void onShareStart(ShareTarget shareTarget) {

    }

    public void onShareProgress(ShareTarget shareTarget, String s) {

    }

    public void onShareComplete(ShareTarget shareTarget, int i) {

    }

    public void onShareFailure(ShareTarget shareTarget, int i, Throwable throwable) {

    }

    public void onShareCancel(ShareTarget shareTarget) {

    }

    // The share client reports through ShareListener; each report goes to the matching onShare method.

    @Override
    public void onStart(ShareTarget target) {
        onShareStart(target);
    }

    @Override
    public void onProgress(ShareTarget target, String progressDesc) {
        onShareProgress(target, progressDesc);
    }

    @Override
    public void onSuccess(ShareTarget target, int code) {
        onShareComplete(target, code);
    }

    @Override
    public void onCancel(ShareTarget target) {
        onShareCancel(target);
    }

    @Override
    public void onError(ShareTarget target, int code, Throwable error) {
        onShareFailure(target, code, error);
    }
}
