/*
 * Confirmation dialog for clearing the browse history, with a message and two buttons. The
 * constructor loads the layout and routes both buttons to this dialog's onClick. onClick passes
 * each button press on to the single registered BtnClickListener. The dialog does not close
 * itself, so the listener must dismiss or cancel it.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class ClearBrowseHDialog extends CommonDialog {
    protected TextView contentText;
    protected Button cancelButton;
    protected Button confirmButton;

    protected BtnClickListener btnClickListener;

    public ClearBrowseHDialog(Context context) {
        super(context);

        // Must run before the findViewById calls, since the buttons and text live in this layout.
        setContentView(R.layout.dialog_clear_browse);

        contentText = (TextView) findViewById(R.id.txt_content);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The setters change views made in the constructor, so they can be called any time after
     * construction, including before show.
     */
    public void setContent(String content){
        contentText.setText(content);
    }

    public void setCancelText(String leftBtnText){
        cancelButton.setText(leftBtnText);
    }

    public void setConfirmText(String rightBtnText) {
        confirmButton.setText(rightBtnText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (btnClickListener != null) {
                    btnClickListener.onCancel(this);
                }
                break;
            case R.id.btn_confirm:
                if (btnClickListener != null) {
                    btnClickListener.onConfirm(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds only one listener; a later call replaces the earlier one, and null disables both
     * buttons.
     */
    public void setOnBtnClickListener(BtnClickListener onClickListener) {
        this.btnClickListener = onClickListener;
    }

    /**
     * Both callbacks receive the dialog so the handler can close it itself, as BrowseHView does
     * with cancel.
     */
    public interface BtnClickListener {
        void onCancel(ClearBrowseHDialog dialog);
        void onConfirm(ClearBrowseHDialog dialog);
    }
}
