/*
 * A centred two-button dialog: the constructor inflates R.layout.dialog and routes both buttons'
 * clicks to onClick, which dispatches by view id to one OnButtonClickListener. initDialogAttrs
 * overrides the base dialog's hook: it sizes the window to its content, centres it, enables
 * outside-touch cancel and installs a back-key handler. A ButtonListener can be given instead, and
 * it is wrapped in an OnButtonClickListener. Neither button dismisses the dialog by itself; with
 * no listener, a click does nothing.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

public class InkeDialogTwoButton extends CommonDialog {

    /**
     * When true, the back-key handler skips its own dismiss.
     */
    protected boolean isFromBackToShow = false;

    public void setFromBackToShow(boolean fromBackToShow) {
        isFromBackToShow = fromBackToShow;
    }

    public interface OnButtonClickListener {
        public void onCancel(InkeDialogTwoButton dialog);

        public void onConfirm(InkeDialogTwoButton dialog);
    }

    /**
     * The left (cancel) and right (confirm) buttons under their places' names.
     */
    public interface ButtonListener {
        public void onLeftBtnClicked(InkeDialogTwoButton dialog);

        public void onRightBtnClicked(InkeDialogTwoButton dialog);
    }

    protected OnButtonClickListener mOnClickListener;

    protected TextView txt_title;

    protected TextView txt_content;

    protected Button btn_cancel;

    protected Button btn_confirm;


    public InkeDialogTwoButton(Context context) {
        super(context);
        setContentView(R.layout.dialog);
        txt_title = (TextView) this.findViewById(R.id.tv_title);
        txt_content = (TextView) this.findViewById(R.id.txt_content);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        // this can serve as the click listener because CommonDialog is a View.OnClickListener, and
        // onClick below overrides its method.
        btn_cancel.setOnClickListener(this);
        btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

    }

    @Override
    protected void initDialogAttrs(Context context) {
        this.setCanceledOnTouchOutside(true);
        // getAttributes returns the window's params object, and the edits take effect once
        // setAttributes hands it back.
        this.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().y = 0;
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setAttributes(this.getWindow().getAttributes());
        if (context instanceof Activity) {
            // Only an Activity context becomes the owner activity; other contexts leave it unset.
            this.setOwnerActivity((Activity) context);
        }

        this.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts once per press, on the first key event (repeat count 0), and only while the
                // dialog is shown.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isShowing()) {
                    if (!isFromBackToShow) {
                        dialog.dismiss();
                    }
                }
                // Returning false leaves the key to the dialog's default handling, even after this
                // dismiss.
                return false;
            }
        });
    }

    public static InkeDialogTwoButton newInstance(Context context) {
        return new InkeDialogTwoButton(context);
    }

    public void hideTitle() {
        txt_title.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        txt_title.setText(title);
    }

    public void setContent(final String content) {
        txt_content.setText(content);
    }

    public void setLeftBtnText(final String leftBtnText) {
        btn_cancel.setText(leftBtnText);
    }

    public void setRightBtnTextColor(int color) {
        btn_confirm.setTextColor(color);
    }

    public void setRightBtnText(final String rightBtnText) {
        btn_confirm.setText(rightBtnText);
    }

    public void setOnBtnClickListener(OnButtonClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnBtnClickListener(final ButtonListener buttonListener) {
        // A null listener clears the stored one; otherwise the left button maps to onCancel and
        // the right to onConfirm.
        if (buttonListener == null) {
            mOnClickListener = null;
            return;
        }
        mOnClickListener = new OnButtonClickListener() {
            @Override
            public void onCancel(InkeDialogTwoButton dialog) {
                buttonListener.onLeftBtnClicked(dialog);
            }

            @Override
            public void onConfirm(InkeDialogTwoButton dialog) {
                buttonListener.onRightBtnClicked(dialog);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // With no listener set, a click is ignored and the dialog stays open.
        if (vId == R.id.btn_cancel) {
            if (mOnClickListener != null)
                mOnClickListener.onCancel(this);
        } else if (vId == R.id.btn_confirm) {
            if (mOnClickListener != null)
                mOnClickListener.onConfirm(this);
        }
    }
}
