/*
 * A FrameLayout that starts a payment and closes its dialogs when the payment fails. The
 * constructor creates a PayPresenter with this view as its callback target, plus a loading dialog.
 * startPay shows that dialog and then sends the request through the presenter, whose result comes
 * back through the PayContract.PayView methods. Only showError acts on a result: it closes the
 * loading dialog and the host dialog given to setParentDialog.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.business.commercial.pay.PayContract;
import com.quavatro.cyvozo.business.commercial.pay.model.PayApiImpl;
import com.quavatro.cyvozo.business.commercial.pay.presenter.PayPresenter;
import com.quavatro.cyvozo.common.helper.CommonUtils;

public class CashPayView extends FrameLayout implements PayContract.PayView {

    private CommonDialog parentDialog;
    private LoadingDialog loadingDialog = null;
    private PayPresenter presenter;

    public CashPayView(@NonNull Context context) {
        super(context);
        presenter = new PayPresenter(context, this,new PayApiImpl());
        loadingDialog = new LoadingDialog(getContext());
    }

    /**
     * The host must be set before startPay runs, so that a failure can also close the dialog
     * holding this view.
     */
    public void setParentDialog(CommonDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * The loading dialog is closed first, then the host dialog; both go through
     * CommonUtils.dismissDialogSafely.
     */
    @Override
    public void showError() {
        CommonUtils.dismissDialogSafely(loadingDialog);
        CommonUtils.dismissDialogSafely(parentDialog);
    }

    public void getFirstChargeGift() {

    }

    public void showRetry() {

    }

    public void showFirstChargeGift(int gold, int silver, int day) {

    }

    public void setIsFirstCharge(boolean isFirstCharge) {

    }

    public void startPay(){
        // The null and isShowing checks keep a second startPay from calling show on a dialog that
        // is already up.
        if(loadingDialog!=null && !loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // The payment request is sent with fixed arguments. The outcome arrives through
        // showError and the other callbacks.
        presenter.payWithWeChat(395,"weixin","","");
    }
}
