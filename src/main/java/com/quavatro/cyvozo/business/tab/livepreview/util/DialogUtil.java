/*
 * Builds and shows one of three custom dialogs, each configured through setters before show is
 * called. Every method does nothing when the context is null. Any exception thrown by show is
 * caught and its stack trace printed through the desugar runtime's ThrowableExtension, so it never
 * reaches the caller.
 */
package com.quavatro.cyvozo.business.tab.livepreview.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeCheckBoxDialog;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeConfirmDialog;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeImageDialog;

public class DialogUtil {
    /**
     * The right button's text colour is the int passed as rightBtnColor, and clicks on either
     * button go to the single listener.
     */
    public static void showConfirmDialog(Context context, String title, String content
            , String leftBtnString, String rightBtnString, int rightBtnColor,
                                         InkeConfirmDialog.ButtonClickListener onDialogBtnClickListener) {
        if (null != context) {
            InkeConfirmDialog tipDialog = new InkeConfirmDialog(context);
            tipDialog.setTitle(title);
            tipDialog.setContent(content);
            tipDialog.setLeftButtonText(leftBtnString);
            tipDialog.setRightButtonText(rightBtnString);
            tipDialog.setRightButtonTextColor(rightBtnColor);
            tipDialog.setOnBtnClickListener(onDialogBtnClickListener);

            // Showing a dialog can throw, for example when its Activity window is already gone;
            // catching the exception here keeps that from crashing the caller.
            try {
                tipDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    public static void showCheckBoxDialog(Context context, String title, String content,
                                          String checkbox, String confirm, boolean isChecked, InkeCheckBoxDialog.ConfirmListener onConfirmListener) {
        if (null != context) {
            InkeCheckBoxDialog tipDialog = new InkeCheckBoxDialog(context);
            tipDialog.setTitle(title);
            tipDialog.setContent(content);
            tipDialog.setConfirmButtonText(confirm);
            tipDialog.setCheckBoxVisible(isChecked);
            tipDialog.setCheckBoxText(checkbox);
            tipDialog.setOnConfirmListener(onConfirmListener);

            try {
                tipDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * Unlike the other two methods, this sets no content text, only the title and two button
     * labels. The listener is registered through setOnConfirmListener.
     */
    public static void showImageDialog(Context context, String title, String leftBtnString, String rightBtnString,
                                       InkeImageDialog.ButtonClickListener onConfirmListener) {
        if (null != context) {
            InkeImageDialog tipDialog = new InkeImageDialog(context);
            tipDialog.setTitle(title);
            tipDialog.setLeftButtonText(leftBtnString);
            tipDialog.setRightButtonText(rightBtnString);
            tipDialog.setOnConfirmListener(onConfirmListener);
            try {
                tipDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

}
