/*
 * Shows a dialog with a title, a message and two buttons, and forwards button clicks to a listener
 * the caller supplies. The constructor inflates the layout and routes both buttons to onClick,
 * which sends cancel clicks to onLeftClick and confirm clicks to onRightClick. Setters change the
 * text afterwards, and setSingleButtonStyle reduces the dialog to the confirm button alone.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class InkeDialog extends CommonDialog {
    protected OnDialogButtonClickListener listener;
    private TextView titleView;
    private TextView contentView;
    private Button cancelButton;
    private Button confirmButton;
    private View dividerView;

    /**
     * 构造方法
     *
     * @param context
     */
    public InkeDialog(Context context) {
        // The lookups below rely on setContentView running first, because findViewById on a dialog
        // only searches the content that has already been set.
        super(context);
        this.setContentView(R.layout.dialog_inke);

        this.titleView = (TextView) this.findViewById(com.quavatro.cyvozo.common.R.id.tv_title);
        this.contentView = (TextView) this.findViewById(R.id.txt_content);

        this.cancelButton = (Button) this.findViewById(com.quavatro.cyvozo.common.R.id.btn_cancel);
        // Both buttons register this dialog as their click listener, so every click on either one
        // arrives in onClick below.
        this.cancelButton.setOnClickListener(this);
        this.confirmButton = (Button) this.findViewById(com.quavatro.cyvozo.common.R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);
        this.dividerView = this.findViewById(R.id.view_divide);

    }

    public void setDialogTitle(String title) {
        this.titleView.setText(title);
    }

    public void setContent(String content) {
        this.contentView.setText(content);
    }

    /**
     * GONE, not INVISIBLE, takes the divider and cancel button out of the layout, so the confirm
     * button is left with its new background.
     */
    public void setSingleButtonStyle() {

        this.dividerView.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        confirmButton.setBackgroundResource(R.drawable.bg_btn_selector);

    }

    public void setLeftBtnText(String leftBtnText) {
        this.cancelButton.setText(leftBtnText);
    }

    public void setRightBtnText(String rightBtnText) {
        this.confirmButton.setText(rightBtnText);
    }

    public void setOnBtnClickListener(OnDialogButtonClickListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // If no listener is set, clicks on either button do nothing here. The listener receives
        // this dialog so that it can act on it, for example to dismiss it.
        switch(v.getId()) {
            case com.quavatro.cyvozo.common.R.id.btn_cancel:
                if(this.listener!=null) {
                    this.listener.onLeftClick(this);
                }
                break;
            case com.quavatro.cyvozo.common.R.id.btn_confirm:
                if(this.listener!=null) {
                    this.listener.onRightClick(this);
                }
                break;
        }
    }

    public interface OnDialogButtonClickListener {
        void onLeftClick(InkeDialog dialog);

        void onRightClick(InkeDialog dialog);
    }

}
