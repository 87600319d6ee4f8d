/*
 * A two-button confirm dialog that reports its cancel tap, its confirm tap and its dismissal to
 * one ConfirmDialogListener, passing itself so the listener can act on the dialog. The constructor
 * registers the dialog as its own dismiss listener. With no listener set, every event is ignored.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.common.R;

/**
 * @ 确认对话框。
 */
public class InKeJsConfirmDialog extends InkeDialogTwoButton implements DialogInterface.OnDismissListener {

    /**
     * Protected so subclasses can call it. It may be null, and every use checks for that.
     */
    protected ConfirmDialogListener listener;

    public InKeJsConfirmDialog(Context context) {
        super(context);
        setOnDismissListener(this);
    }

    /**
     * Replaces any earlier listener, and passing null stops all callbacks.
     */
    public void setmOnClickListener(ConfirmDialogListener mOnClickListener) {
        this.listener = mOnClickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal. If the dialog is closed after a button tap, onDismissed also
        // follows onCancel or onConfirm.
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are handled. This method does not close the dialog, so the
        // listener decides whether to dismiss it.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            case R.id.btn_confirm:
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
        }
    }

    public interface ConfirmDialogListener {
        public void onDismissed(InkeDialogTwoButton dialog);

        public void onCancel(InkeDialogTwoButton dialog);

        public void onConfirm(InkeDialogTwoButton dialog);
    }
}
