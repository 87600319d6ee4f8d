/*
 * A plain Dialog, themed BottomShowDialog by default, that on creation closes on outside touches
 * and lays its window across the full screen width, as tall as its content, at the bottom; callers
 * supply the content view.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;

/**
 * 自定义底部 Sheet 对话框
 */
public class CustomBottomSheetDialog extends Dialog {
    public CustomBottomSheetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.BottomShowDialog);
    }

    /**
     * These window settings take effect when the dialog is first created, which happens on its
     * first show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
    }
}
