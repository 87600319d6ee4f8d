/*
 * Static helpers that build and show the in-app dialogs for JavaScript alert and confirm. Both
 * return silently when context is null. Any exception from show() is printed and swallowed, so the
 * caller is never interrupted.
 */
package com.quavatro.cyvozo.h5container.ui;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.common.widget.webkit.InKeJsAlertDialog;
import com.quavatro.cyvozo.common.widget.webkit.InKeJsConfirmDialog;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;

public class WebViewUiManager {


    public static void showJsAlertDialog(Context context,String msg,InkeDialogOneButton.OnConfirmListener btnLeftLister) {
        if (context == null) {
            return;
        }
        InKeJsAlertDialog inkedialog = new InKeJsAlertDialog(context);
        inkedialog.setContent(msg);
        inkedialog.setOnConfirmListener(btnLeftLister);
        try {
            inkedialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Follows the same pattern as the alert helper, but adds a title and takes a
     * ConfirmDialogListener instead of a one-button confirm listener.
     */
    public static void showJsConfirmDialog(Context context,String msg_title,String msg,InKeJsConfirmDialog.ConfirmDialogListener btnLeftLister) {
        if (context == null) {
            return;
        }
        InKeJsConfirmDialog inkedialog = new InKeJsConfirmDialog(context);
        inkedialog.setTitle(msg_title);
        inkedialog.setContent(msg);
        inkedialog.setmOnClickListener(btnLeftLister);
        try {
            inkedialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
