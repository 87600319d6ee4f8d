/*
 * Hosts UrlShareView in a bottom sheet and makes closing a two-step handshake: dismiss() starts
 * the view's hide animation, and the view's onDismissed callback does the real dismiss once that
 * animation ends. Share taps reach dismiss() through onDismissRequested.
 */
package com.quavatro.cyvozo.webkit.share;

import android.app.Activity;

import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.webkit.share.platform.ShareEntity;

/**
 * 分享dialog
 *
 */
public class UrlShareDialog extends CustomBottomSheetDialog implements UrlShareView.CloseListener {
    private UrlShareView shareView;
    /**
     * Set by the first dismiss() and cleared in onDismissed. Repeated dismiss calls during the
     * animation start no second hide, and an onDismissed call with no close pending does nothing.
     */
    private boolean closing = false;
    public UrlShareDialog(Activity context) {
        super(context);
        setOwnerActivity(context);
        shareView = new UrlShareView(context);
        setContentView(shareView);
        shareView.setOnDialogCloseListener(this);
    }

    public void setShareItem2(ShareEntity item) {
        shareView.setShareItem(item);
    }
    @Override
    public void show() {
        super.show();
    }

    // Plays the hide animation first; the dialog is really dismissed in onDismissed()
    @Override
    public void dismiss() {
        if (!closing) {
            closing = true;
            shareView.hideWithAnimation();
        }
    }

    @Override
    public void onDismissed() {
        if (closing) {
            closing = false;
            super.dismiss();
        }
    }

    @Override
    public void onDismissRequested() {
        dismiss();
    }

    public int getShareType2(){
        return shareView.getShareType();
    }
}
