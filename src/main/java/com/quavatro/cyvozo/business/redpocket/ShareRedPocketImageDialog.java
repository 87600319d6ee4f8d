/*
 * Shows a share panel at the bottom of the screen that plays a hide animation before the dialog
 * really closes. dismiss only sets a flag and starts the view's animation. The view then calls
 * onHidden, which performs the real dismissal. Starting a share also goes through dismiss, and
 * setShareItem2 passes the item to the view.
 */
package com.quavatro.cyvozo.business.redpocket;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketImageModel;

public class ShareRedPocketImageDialog extends CommonDialog implements ShareRedPocketImageView.ShareCloseListener {

    private ShareRedPocketImageView shareView;

    /**
     * True from the start of the hide animation until onHidden, so repeated dismiss calls, such as
     * a back press plus an outside tap, do not restart the animation.
     */
    private boolean dismissing = false;

    public ShareRedPocketImageDialog(Activity context) {
        super(context, R.style.RoomShareDialog);
        setOwnerActivity(context);
        shareView = new ShareRedPocketImageView(context);
        setContentView(shareView);
        shareView.setOnDialogCloseListener(this);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // Full width and wrapped height, together with bottom gravity, place the panel along the
        // screen's bottom edge.
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void setShareItem2(RedPocketImageModel.RedPocketImageInfo item) {
        this.shareView.setShareItem(item);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {

        if (dismissing) {
            return;
        }

        dismissing = true;
        shareView.hideWithAnimation();
    }

    @Override
    public void onHidden() {
        // Ignores onHidden calls made outside the dismiss flow, and resets the flag so the dialog
        // can be dismissed again after it is shown again.
        if (dismissing) {
            dismissing = false;
            // Calls the parent's dismiss, skipping the override, so the window is actually
            // removed.
            super.dismiss();
        }
    }

    @Override
    public void onShareStarted() {
        dismiss();
    }
}
