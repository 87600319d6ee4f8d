/*
 * One-button dialog for a script alert that registers itself as its own dismiss listener, so
 * closing it calls the confirm listener.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.content.Context;
import android.content.DialogInterface;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;

/**
 * js弹出类型alert提示框
 *
 */
public class InKeJsAlertDialog extends InkeDialogOneButton implements DialogInterface.OnDismissListener {

    public InKeJsAlertDialog(Context context) {
        super(context);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissal without a confirm listener does nothing.
        if (dialog != null && mOnConfirmListener != null) {
            mOnConfirmListener.onConfirm(this);
        }
    }
}
