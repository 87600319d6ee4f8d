/*
 * Shows a dialog with an image, one text line and two buttons that the back key cannot close. The
 * constructor inflates the layout, caches the views and routes both button clicks to onClick.
 * onClick tells the buttons apart by view id and forwards each to the listener's cancel or confirm
 * method. The listener must dismiss the dialog itself, and with no listener set, clicks have no
 * effect.
 */
package com.quavatro.cyvozo.business.tab.livepreview.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class InkeImageDialog extends CommonDialog {

    protected ImageView imageView;
    protected TextView contentView;
    protected Button  cancelButton;
    protected Button confirmButton;
    protected ButtonClickListener listener;

    public InkeImageDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_image_twobutton);
        setCancelable(false);
        imageView = (ImageView) findViewById(R.id.dialog_image_iv_title);
        contentView = (TextView) findViewById(R.id.dialog_image_tv_content);
        cancelButton = (Button) findViewById(R.id.dialog_image_btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.dialog_image_btn_confirm);
        confirmButton.setOnClickListener(this);
    }
    
    public void setTitle(String title) {
        // The title text goes into the content view, which is the only text view this dialog looks
        // up.
        contentView.setText(title);
    }
    
    public void setLeftButtonText(String leftBtnText) {
        cancelButton.setText(leftBtnText);
    }
    
    public void setRightButtonText(String rightBtnText) {
        confirmButton.setText(rightBtnText);
    }
    
    /**
     * One listener receives both the cancel and the confirm clicks, despite this setter's name.
     */
    public void setOnConfirmListener(ButtonClickListener onConfirmListener) {
        this.listener = onConfirmListener;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.dialog_image_btn_cancel) {
            if (listener != null) {
                listener.onCancel(this);
            }
        } else if (vId == R.id.dialog_image_btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        }
    }

    public interface ButtonClickListener{
        public void onCancel(InkeImageDialog dialog);
        public void onConfirm(InkeImageDialog dialog);
    }

}
