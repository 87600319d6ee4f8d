/*
 * A bottom confirmation dialog with delete and cancel buttons that hands the object it was built
 * with back to a listener when delete is tapped. The constructor sets the layout, window placement
 * and button listeners at once, so the dialog is ready as soon as it is built.
 * setOnDeleteConfirmListener can be called any time before the tap.
 */
package com.quavatro.cyvozo.common.widget.dialog;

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
 * 删除数据确认 dialog<br>
 * 使用方式，监听`OnDeleteConfirmListener`、`setOnDeleteConfirmListener`<br>
 * 当点击`确认删除`按钮后onConfirm会被调用，如果未能成功删除可调用`dismiss`取消对话框
 */
public class DeleteDataConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed back unchanged to onConfirm; it is never read here.
     */
    protected Object model;

    private TextView deleteButton;

    private TextView cancelButton;

    private OnDeleteConfirmListener confirmListener;

    /**
     * 需要删除的数据 id
     * model
     */
    public DeleteDataConfirmDialog(Context context, Object model) {
        super(context, R.style.BottomShowDialog);
        this.model = model;
        setContentView(R.layout.delete_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A ColorDrawable made with no color is transparent, replacing the theme's window
        // background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        deleteButton = (TextView) findViewById(R.id.txt_delete);
        deleteButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.txt_cancel);
        cancelButton.setOnClickListener(this);
    }

    public void setOnDeleteConfirmListener(OnDeleteConfirmListener onDeleteConfirmListener) {
        this.confirmListener = onDeleteConfirmListener;
    }

    @Override
    public void onClick(View v) {
        // Delete with a listener leaves the dialog open, so the listener must dismiss it, for
        // example after the delete succeeds; without a listener it only closes. Cancel and any
        // other view just dismiss.
        switch (v.getId()) {
            case R.id.txt_delete:
                if (null != confirmListener) {
                    confirmListener.onConfirm(this, model);
                } else {
                    this.dismiss();
                }
                break;
            case R.id.txt_cancel:
                this.dismiss();
                break;
            default:
                this.dismiss();
                break;
        }
    }

    /**
     * 删除确认监听器
     */
    public interface OnDeleteConfirmListener {

        /**
         * 点击确认后回调可调用`dismiss`取消窗口
         *
         * @param dialog 窗口
         * @param model 删除的数据 id
         */
        void onConfirm(Dialog dialog, Object model);
    }

}
