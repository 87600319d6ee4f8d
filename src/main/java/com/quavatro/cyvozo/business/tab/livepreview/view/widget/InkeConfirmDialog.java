/*
 * Shows a two-button dialog with a title and message that the back key cannot close. The
 * constructor inflates the layout, caches the views and routes both button clicks to onClick.
 * onClick tells the cancel and confirm buttons apart by view id and forwards each to the matching
 * listener method. Neither button dismisses the dialog here, so the listener must do it. With no
 * listener set, clicks have no effect.
 */
package com.quavatro.cyvozo.business.tab.livepreview.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class InkeConfirmDialog extends CommonDialog {

    protected TextView titleView; 
    protected TextView contentView; 
    /**
     * The left button uses the cancel id, and the right button uses the confirm id.
     */
    protected Button leftButton;
    protected Button rightButton;

    protected ButtonClickListener listener;

    public InkeConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_confirm_twobutton);
        setCancelable(false);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        leftButton = (Button) findViewById(R.id.btn_cancel);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_confirm);
        rightButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    public void setContent(String content) {
        contentView.setText(content);
    }
    
    public void setLeftButtonText(String leftBtnText) {
        leftButton.setText(leftBtnText);
    }
    
    public void setRightButtonText(String rightBtnText) {
        rightButton.setText(rightBtnText);
    }

    public void setRightButtonTextColor(int textColor) {
        rightButton.setTextColor(textColor);
    }
    
    public void setOnBtnClickListener(ButtonClickListener onClickListener){
        this.listener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Views are matched by resource id, so the left button always reports onCancel and the
        // right button always reports onConfirm.
        if (vId == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel(this);
            }
        } else if (vId == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        }
    }
    
    public interface ButtonClickListener{
        public void onCancel(InkeConfirmDialog dialog);
        public void onConfirm(InkeConfirmDialog dialog);
    }

}
