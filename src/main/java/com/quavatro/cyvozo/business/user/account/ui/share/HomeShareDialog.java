/*
 * Shows the home-page share sheet as a bottom-anchored dialog and holds back the actual close
 * until the sheet's exit animation ends. The dialog hosts a HomeShareView and registers itself as
 * that view's close listener. A share click calls onCloseRequested, which goes through dismiss(),
 * and dismiss() only starts the exit animation. The view later calls onDismissFinished, which
 * performs the real dismissal, with the dismissing flag keeping the two calls paired.
 */
package com.quavatro.cyvozo.business.user.account.ui.share;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.user.usershare.model.HomeShareDataModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class HomeShareDialog extends CommonDialog implements HomeShareView.OnDialogCloseListener {

    private HomeShareView shareView;
    private boolean dismissing = false;

    public HomeShareDialog(Activity context, UserModel userModel, HomeShareDataModel resultEntity) {
        super(context, R.style.HomeShareDialog);
        setOwnerActivity(context);
        shareView = new HomeShareView(context, userModel, resultEntity);
        setContentView(shareView);
        shareView.setOnDialogCloseListener(this);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);

        Window window = this.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // Height is a fixed dimension and width spans the screen, and gravity BOTTOM pins the
        // sheet to the lower edge.
        param.height = (int)context.getResources().getDimension(R.dimen.dimens_dip_270);
        param.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
    
        if (context instanceof Activity)
        	setOwnerActivity((Activity)context);
        
    }

    public void showShareView() {
        if (shareView != null) {
            shareView.showShareItems();
        }
    }

    public void setEnter(String enterKind) {
        if (shareView != null) {
            shareView.setEnter(enterKind);
        }
    }
    
    @Override
    public void show() {
        super.show();
    }

    // Plays the exit animation first; the real dismiss happens in onDismissFinished
    @Override
    public void dismiss() {
        // A second dismiss while the animation runs is ignored, so the exit animation starts at
        // most once per close.
        if (!dismissing) {
            dismissing = true;
            shareView.hideShareItems();
        }
    }

    @Override
    public void onDismissFinished() {
        // Dismisses only when a close is pending, so an onDismissFinished without a prior
        // dismiss() has no effect.
        if (dismissing) {
            dismissing = false;
            super.dismiss();
        }
    }

    @Override
    public void onCloseRequested() {
        dismiss();
    }
}
