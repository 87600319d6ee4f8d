/*
 * Shows a full-width bottom sheet whose height comes from a dimension resource. Closing goes
 * through an isDismissing flag: dismiss sets the flag and calls the superclass dismiss, and
 * onDismissed clears the flag and calls it again. onItemSelected takes the same dismiss path.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoShareView;

public class ShortVideoReportDialog extends CommonDialog implements ShortVideoShareView.ShareCloseListener  {

    private static final String TAG = ShortVideoReportDialog.class.getSimpleName();

    private boolean isDismissing = false;

    public ShortVideoReportDialog(Activity context) {
        super(context, R.style.ShortVideoReportDialog);
        setOwnerActivity(context);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // The height is a fixed dimension resource, the width fills the parent, and BOTTOM gravity
        // anchors the window to the lower edge.
        attrs.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_270);
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }



    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // While the flag is set, further dismiss calls do nothing until onDismissed clears it.
        if(!isDismissing) {
            isDismissing = true;
            super.dismiss();
        }
    }

    @Override
    public void onDismissed() {
        // Acts only when a dismiss is pending, so a stray callback leaves the dialog as it is.
        if(isDismissing) {
            isDismissing = false;
            super.dismiss();
        }
    }

    @Override
    public void onItemSelected() {
        dismiss();
    }
}
