/*
 * Static helpers that build a fresh dialog on each call, set its text, buttons, colours and
 * listeners through setters, and show it at once. No dialog is kept between calls. The one-button,
 * two-button and alert helpers do nothing when the context is null. They also catch any exception
 * thrown by show(), so a failed show is only printed to the stack trace. The crop, send and input
 * helpers have neither guard. Within this class, only showOneButtonWithTitle installs the shared
 * back-key listener.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.KeyEvent;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.dialog.crop.CropUriDataDialog;
import com.quavatro.cyvozo.common.widget.dialog.crop.StringDataForSendDialog;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;

import java.io.File;

public class DialogUtils {
    /**
     * Returning true consumes the key, so the dialog's own back handling is skipped for every back
     * event whose repeat count is 0, both the press and the release. Auto-repeat events from a
     * held key (count 1, 2, ...) and all other keys return false and pass on.
     */
    public static final DialogInterface.OnKeyListener BACK_KEY_LISTENER = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Shows a one-button dialog with only content text; the title and button text stay at the
     * dialog's defaults. With a null context nothing is created.
     */
    public static void showTip(Context context, String text) {
        if (context != null) {
            InkeDialogOneButton tipsDialog = new InkeDialogOneButton(context);
            tipsDialog.setContent(text);
            // show() can throw, for example when the window of the context's activity is already
            // gone. The exception is printed and ignored, so the caller never sees it.
            try {
                tipsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like showTip, but the listener is attached before show(), so it is in place for the first
     * confirm click.
     */
    public static void showTipWithConfirm(Context context, String text, InkeDialogOneButton.OnConfirmListener listener) {
        if (context != null) {
            InkeDialogOneButton tipsDialog = new InkeDialogOneButton(context);
            tipsDialog.setContent(text);
            tipsDialog.setOnConfirmListener(listener);
            try {
                tipsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the dialog so the caller can dismiss or update it later. It is null only when the
     * context is null. The dialog is returned even if show() threw, in which case it is not on
     * screen.
     */
    public static InkeDialogOneButton showOneButton(Context context, String title, String content, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        if (context == null) {
            return null;
        }

        InkeDialogOneButton tips = new InkeDialogOneButton(context);
        tips.setTitle(title);
        tips.setContent(content);
        tips.setBtnText(btnText);
        tips.setOnConfirmListener(listener);

        try {
            tips.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tips;
    }


    /**
     * hideTitle() leaves only the content and the single button.
     */
    public static void showOneButtonNoTitle(Context context, String content, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        if (context != null) {
            InkeDialogOneButton tipDialog = new InkeDialogOneButton(context);
            tipDialog.hideTitle();
            tipDialog.setContent(content);
            tipDialog.setBtnText(btnText);
            tipDialog.setOnConfirmListener(listener);
            try {
                tipDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showOneButtonColored(Context context, String content, String btnText, @ColorInt int btnColor, InkeDialogOneButton.OnConfirmListener listener) {
        if (context != null) {
            InkeDialogOneButton tipDialog = new InkeDialogOneButton(context);
            tipDialog.hideTitle();
            tipDialog.setContent(content);
            tipDialog.setBtnText(btnText);
            tipDialog.setRightBtnTextColor(btnColor);
            tipDialog.setOnConfirmListener(listener);
            try {
                tipDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both flags are cleared, so neither an outside touch nor the back key cancels this dialog.
     */
    public static void showPersistentOneButton(Context context, String content, String btnText,
                                               InkeDialogOneButton.OnConfirmListener listener) {
        if (context != null) {
            InkeDialogOneButton tipDialog = new InkeDialogOneButton(context);
            tipDialog.hideTitle();
            tipDialog.setContent(content);
            tipDialog.setBtnText(btnText);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setCancelable(false);
            tipDialog.setOnConfirmListener(listener);
            try {
                tipDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Outside touches are ignored and BACK_KEY_LISTENER swallows back presses. Unlike the
     * persistent variant, the title is shown and setCancelable is left untouched.
     */
    public static void showOneButtonWithTitle(Context context, String title, String content, String btnText,
                                              InkeDialogOneButton.OnConfirmListener listener) {
        if (context != null) {
            InkeDialogOneButton tipDialog = new InkeDialogOneButton(context);
            tipDialog.setTitle(title);
            tipDialog.setContent(content);
            tipDialog.setBtnText(btnText);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setOnConfirmListener(listener);
            tipDialog.setOnKeyListener(BACK_KEY_LISTENER);
            try {
                tipDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Title and content are set, but both button labels stay at the dialog's defaults; the one
     * listener receives both buttons' clicks.
     */
    public static void showTwoButton(Context context, String title, String content, final InkeDialogTwoButton.OnButtonClickListener listener) {
        if (context != null) {
            InkeDialogTwoButton tipsDialog = new InkeDialogTwoButton(context);
            tipsDialog.setTitle(title);
            tipsDialog.setContent(content);
            tipsDialog.setOnBtnClickListener(listener);
            try {
                tipsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as showTwoButton, with the left and right labels replaced in that order.
     */
    public static void showTwoButtonWithText(Context context, String title, String content, String leftBtnText, String rightBtnText, final InkeDialogTwoButton.OnButtonClickListener listener) {
        if (context != null) {
            InkeDialogTwoButton tipsDialog = new InkeDialogTwoButton(context);
            tipsDialog.setTitle(title);
            tipsDialog.setContent(content);
            tipsDialog.setLeftBtnText(leftBtnText);
            tipsDialog.setRightBtnText(rightBtnText);
            tipsDialog.setOnBtnClickListener(listener);
            try {
                tipsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an InkeAlertDialog rather than a two-button dialog. canceledOnTouchOutside is passed
     * straight to it, and the cancelable wrappers below always pass true.
     */
    public static void showAlertDialog(Context context, String title, String content, boolean canceledOnTouchOutside, String leftBtnText, String rightBtnText,
                                       final InkeAlertDialog.OnAlertButtonClickListener listener) {
        if (context != null) {
            InkeAlertDialog tipsDialog = new InkeAlertDialog(context);
            tipsDialog.setTitleText(title);
            tipsDialog.setContentText(content);
            tipsDialog.setLeftBtnText(leftBtnText);
            tipsDialog.setRightBtnText(rightBtnText);
            tipsDialog.setOnBtnClickListener(listener);
            tipsDialog.setAutoDismiss(false);
            tipsDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            try {
                tipsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same setup as showAlertDialog, plus packed ARGB colours for the left and right button text.
     */
    public static void showColoredAlertDialog(Context context, String title, String content, boolean canceledOnTouchOutside, String leftBtnText,
                                              String rightBtnText, @ColorInt int leftBtnColor, @ColorInt int rightBtnColor,
                                              final InkeAlertDialog.OnAlertButtonClickListener listener) {
        if (context != null) {
            InkeAlertDialog tipsDialog = new InkeAlertDialog(context);
            tipsDialog.setTitleText(title);
            tipsDialog.setContentText(content);
            tipsDialog.setLeftBtnText(leftBtnText);
            tipsDialog.setRightBtnText(rightBtnText);
            tipsDialog.setLeftBtnTextColor(leftBtnColor);
            tipsDialog.setRightBtnTextColor(rightBtnColor);
            tipsDialog.setOnBtnClickListener(listener);
            tipsDialog.setAutoDismiss(false);
            tipsDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            try {
                tipsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixes canceledOnTouchOutside to true, so a touch outside closes the dialog.
     */
    public static void showAlertDialogCancelable(Context context, String title, String content, String leftBtnText, String rightBtnText, final InkeAlertDialog.OnAlertButtonClickListener listener) {
        showAlertDialog(context, title, content, true, leftBtnText, rightBtnText, listener);
    }

    public static void showColoredAlertDialogCancelable(Context context, String title, String content, String leftBtnText, String rightBtnText, @ColorInt int leftBtnColor, @ColorInt int rightBtnColor, final InkeAlertDialog.OnAlertButtonClickListener listener) {
        showColoredAlertDialog(context, title, content, true, leftBtnText, rightBtnText, leftBtnColor, rightBtnColor, listener);
    }

    /**
     * Returns the dialog, or null when the context is null, so the caller can dismiss it. The
     * title is hidden here, unlike in showTwoButtonWithText.
     */
    public static Dialog showTwoButtonNoTitle(Context context, String content, String leftBtnText, String rightBtnText,
                                       final InkeDialogTwoButton.OnButtonClickListener listener) {
        if (context == null) {
            return null;
        }

        InkeDialogTwoButton tips = new InkeDialogTwoButton(context);
        tips.hideTitle();
        tips.setContent(content);
        tips.setLeftBtnText(leftBtnText);
        tips.setRightBtnText(rightBtnText);
        tips.setOnBtnClickListener(listener);

        try {
            tips.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tips;
    }

    /**
     * The title comes from a string resource. Confirm opens a fixed web address with an
     * ACTION_VIEW intent and then dismisses; cancel only dismisses.
     */
    public static void showWeixinDialog(final Context context, String content) {
        if (context != null) {
            showTwoButton(context, AppContexts.getString4(R.string.global_tip), content, new InkeDialogTwoButton.OnButtonClickListener() {
                @Override
                public void onConfirm(InkeDialogTwoButton dialog) {
                    Uri uri = Uri.parse("http://weixin.qq.com");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // If no activity can handle the intent, the ActivityNotFoundException is
                    // caught so that the dismiss below still runs.
                    try {
                        ActivityLauncher.startActivity(context, it);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancel(InkeDialogTwoButton dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The file is wrapped with Uri.fromFile and cropImageType goes to setDataType. The context
     * must be non-null, since nothing here guards it or catches a failing show().
     */
    public static void showCropDialog(Context context, File f, int cropImageType, float sizeScale) {
        CropUriDataDialog cd = new CropUriDataDialog(context);
        cd.setDataType(cropImageType);
        cd.setDataUri(Uri.fromFile(f));
        cd.show();
    }

    public static void showCropDialogDefaultScale(Context context, File f, int cropImageType) {
        showCropDialog(context, f, cropImageType, 1);
    }

    /**
     * Passes the string and type straight to the dialog's constructor and shows it, with no null
     * check or exception handling.
     */
    public static void showStringSendDialog(Context context, String stringData, int cropImageType) {
        StringDataForSendDialog dialog = new StringDataForSendDialog(context, stringData, cropImageType);
        dialog.show();
    }

    /**
     * setMaxCount runs before setContentText, so when setting the text fires afterTextChanged,
     * leftCount uses the new maximum. With maxCount 20 and data "hello", the label reads "5/20"
     * and leftCount is 15.
     */
    public static void showInputDialog(Context context, String title, int maxCount, String data, String tip, int lines, InputDialog.OnEditConfirmListener listener) {
        InputDialog id = new InputDialog(context);
        id.setTitleText(title);
        id.setMaxCount(maxCount);
        id.setLines(lines);
        id.setContentText(data);
        id.setTipText(tip);
        id.setOnEditListener(listener);
        id.show();
    }

    /**
     * showTextCount is set before setLines because setLines reads it. With true, the count label
     * stays visible even for single-line input, where showInputDialog would hide it.
     */
    public static void showInputDialogWithCount(Context context, String title, int maxCount, String data, String tip, int lines, boolean showTextCount, InputDialog.OnEditConfirmListener listener) {
        InputDialog id = new InputDialog(context);
        id.setTitleText(title);
        id.setMaxCount(maxCount);
        id.setShowTextCount(showTextCount);
        id.setLines(lines);
        id.setContentText(data);
        id.setTipText(tip);
        id.setOnEditListener(listener);
        id.show();
    }


    /**
     * The same as showOneButton.
     */
    public static InkeDialogOneButton showOneButtonDialog(Context context, String title, String content, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        return showOneButton(context, title, content, btnText, listener);
    }

    /**
     * The same as showOneButton: the help text with its title and button.
     */
    public static InkeDialogOneButton showHelpDialog(Context context, String title, String content, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        return showOneButton(context, title, content, btnText, listener);
    }

    /**
     * The same as showOneButtonNoTitle.
     */
    public static void showOneButtonDialog(Context context, String content, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        showOneButtonNoTitle(context, content, btnText, listener);
    }

    /**
     * The same as showOneButtonColored: a one-button tip whose button has the colour.
     */
    public static void showTipDialog(Context context, String content, String btnText, @ColorInt int btnColor, InkeDialogOneButton.OnConfirmListener listener) {
        showOneButtonColored(context, content, btnText, btnColor, listener);
    }

    /**
     * The same as showTwoButton.
     */
    public static void showTwoButtonWithTitle(Context context, String title, String content, final InkeDialogTwoButton.OnButtonClickListener listener) {
        showTwoButton(context, title, content, listener);
    }

    /**
     * The same as showTwoButtonNoTitle.
     */
    public static Dialog showTwoButtonDialog(Context context, String content, String leftBtnText, String rightBtnText, final InkeDialogTwoButton.OnButtonClickListener listener) {
        return showTwoButtonNoTitle(context, content, leftBtnText, rightBtnText, listener);
    }

    /**
     * The same as showTwoButtonWithText.
     */
    public static void showTwoButtonDialog(Context context, String title, String content, String leftBtnText, String rightBtnText, final InkeDialogTwoButton.OnButtonClickListener listener) {
        showTwoButtonWithText(context, title, content, leftBtnText, rightBtnText, listener);
    }
}
