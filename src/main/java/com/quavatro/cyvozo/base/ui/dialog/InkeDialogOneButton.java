/*
 * A dialog with a title, a content text and one confirm button, built from
 * R.layout.dialog_tip_onebutton in the constructor, which also makes it cancelable by back press
 * and outside touch. Setters change the title, content and button text or colour. A click on the
 * confirm button calls the OnConfirmListener, or dismisses the dialog when no listener is set.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

public class InkeDialogOneButton extends CommonDialog implements View.OnClickListener {

    public interface OnConfirmListener {
        public void onConfirm(Dialog dialog);
    }

    /**
     * When set, this listener replaces the default dismiss, so it must close the dialog itself.
     */
    protected OnConfirmListener mOnConfirmListener;

    protected TextView txt_title;

    protected TextView txt_content;

    protected Button btn_confirm;

    protected View line_first;

    public InkeDialogOneButton(Context context) {
        super(context);
        setContentView(R.layout.dialog_tip_onebutton);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        txt_title = (TextView) this.findViewById(R.id.tv_title);
        txt_content = (TextView) this.findViewById(R.id.txt_content);
        btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
        line_first = this.findViewById(R.id.line_first);

        // The dialog itself handles the click, and onClick filters by the button's id.
        btn_confirm.setOnClickListener(this);
    }

    public static InkeDialogOneButton newInstance(Context context) {
        return new InkeDialogOneButton(context);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    public void setTitle(String title) {
        txt_title.setText(title);
    }

    public void hideTitle() {
        // Also hides the divider under the title.
        txt_title.setVisibility(View.GONE);
        line_first.setVisibility(View.GONE);
    }

    public void hideLineFirst() {
        line_first.setVisibility(View.GONE);
    }

    public void setContent(final CharSequence content) {
        txt_content.setText(content);
    }

    public void setBtnText(final String cancelText) {
        btn_confirm.setText(cancelText);
    }

    public TextView getTxt_content() {
        return txt_content;
    }

    public void setRightBtnTextColor(int color) {
        btn_confirm.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_confirm) {
            if (mOnConfirmListener != null)
                mOnConfirmListener.onConfirm(this);
            else
                dismiss();
        }
    }
}
