/*
 * A bottom sheet with three text actions, re-record, exit and cancel, all routed through one click
 * handler. A click passes the tapped view's id and the dialog to the ExitConfirmListener, if one
 * is set, and then dismisses, so the listener tells the actions apart by id.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

/**
 * 退出确认弹窗
 */
public class ShortVideoExitConfirmDialog extends Dialog implements View.OnClickListener {

    private ExitConfirmListener listener;

    private TextView reRecordText;
    private TextView exitText;
    private TextView cancelText;

    public interface ExitConfirmListener {
        /**
         * Receives the clicked view's id, txt_re_record, txt_exit or txt_cancel, together with
         * this dialog, and runs before the dialog is dismissed.
         */
        void onConfirmClick(int id, Dialog dialog);
    }

    public ShortVideoExitConfirmDialog(Context context) {
        super(context, R.style.BottomShowDialog);
        setContentView(R.layout.short_video_exit_confirm_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // An empty ColorDrawable is transparent, so only the layout's own drawing shows behind the
        // buttons.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        reRecordText = (TextView) findViewById(R.id.txt_re_record);
        reRecordText.setOnClickListener(this);
        exitText = (TextView) findViewById(R.id.txt_exit);
        exitText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(this);

    }


    /**
     * Looks the id up in the content layout; an id not found there is ignored.
     */
    public void setViewTextColor(int resId, int color) {
        TextView textView = (TextView) findViewById(resId);
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setClickOperListener(ExitConfirmListener onDeleteConfirmListener) {
        this.listener = onDeleteConfirmListener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onConfirmClick(v.getId(), this);
        }
        // Dismisses after every click, whether or not a listener is set.
        dismiss();
    }
}
