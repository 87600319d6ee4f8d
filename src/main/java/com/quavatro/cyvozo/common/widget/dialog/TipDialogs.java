/*
 * Static helpers that build, configure and show app dialogs and tip popups in one call. Most
 * dialog helpers return at once on a null context, create an InkeDialogOneButton,
 * InkeDialogTwoButton or InkeAlertDialog, and apply the given texts, colors, sizes and listener.
 * They then call show() inside a try block that prints and swallows any exception, so callers
 * never see a show failure. The popup helpers create a TipPopup from the activity and a layout id
 * and show it against a reference view in the same guarded way, while the input, crop and
 * string-data helpers call show() without that guard. Many later methods are aliases that forward
 * to an earlier helper with the same or fixed arguments, and no state is kept apart from the
 * shared back-key listener.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.KeyEvent;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.crop.CropUriDataDialog;
import com.quavatro.cyvozo.common.widget.dialog.crop.StringDataForSendDialog;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;

import java.io.File;

/* Dialog factory for app usage: use this class to get the dialog
 * or tip popup you want instead of building one yourself. */
public class TipDialogs {

    /**
     * Shared listener, used by showPersistentTitledTip, that keeps back presses from reaching a
     * dialog's default handling; it holds no state, so one static instance can be attached to any
     * number of dialogs.
     */
    public static final DialogInterface.OnKeyListener backKeyBlocker = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the event, so the dialog's default back handling never
                // sees it. Only back events with repeat count 0 are consumed: a single tap yields
                // such events and is blocked, while holding the key yields repeat counts 1, 2, ...
                // which return false and pass through.
                if (event.getRepeatCount() == 0) {
                    return true;
                }
            }
            // Every other key is left to the dialog's normal handling.
            return false;
        }
    };

    public static void showTip(Context act, String msg) {

        // A null context makes the call a silent no-op, and no dialog is built.
        if (act == null)
            return;
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.setContent(msg);
        // show() can throw, for example when the context's window is no longer valid. The
        // exception is printed and dropped, so the caller gets no sign that nothing appeared, and
        // every guarded helper below follows this same pattern.
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showTipWithConfirm(Context act, String text, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null) {
            return;
        }
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.setContent(text);
        dialog.setOnConfirmListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Unlike showTipWithConfirm, this hands back the dialog so the caller can dismiss or update it
     * later; it returns null only when act is null.
     */
    public static InkeDialogOneButton showTipReturningDialog(Context act, String text, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null) {
            return null;
        }
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.setContent(text);
        dialog.setOnConfirmListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        // The dialog is returned even when show() threw, so a non-null result does not mean it is
        // on screen.
        return dialog;
    }


    public static void showTitledTip(Context act, String title, String text, String leftBtnText, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null)
            return;
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.setTitle(title);
        dialog.setContent(text);
        // leftBtnText becomes the label of the dialog's single button.
        dialog.setBtnText(leftBtnText);
        dialog.setOnConfirmListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static void showTitledTipOptionalHeader(Context act, String title, boolean hideFirstLine, String text, String leftBtnText, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null)
            return;
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.setTitle(title);
        // hideLineFirst runs only when the flag is true, and false leaves the dialog's default
        // first line in place.
        if (hideFirstLine == true) {
            dialog.hideLineFirst();
        }
        dialog.setContent(text);
        dialog.setBtnText(leftBtnText);
        dialog.setOnConfirmListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static void showTipNoTitle(Context act, String msg, String leftBtnText, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null)
            return;
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        // hideTitle takes the place of the setTitle call used by the titled variants.
        dialog.hideTitle();
        dialog.setContent(msg);
        dialog.setBtnText(leftBtnText);
        dialog.setOnConfirmListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showTipNoTitleColored(Context act, String msg, String leftBtnText, @ColorInt int leftBtnColor, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null)
            return;
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.hideTitle();
        dialog.setContent(msg);
        dialog.setBtnText(leftBtnText);
        dialog.setRightBtnTextColor(leftBtnColor);
        dialog.setOnConfirmListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showPersistentTipNoTitle(Context act, String msg, String leftBtnText, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null)
            return;
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.hideTitle();
        dialog.setContent(msg);
        dialog.setBtnText(leftBtnText);
        // Both outside touches and the back key are disabled as ways to cancel, so the dialog
        // stays until something dismisses it in code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static void showPersistentTitledTip(Context act, String title, String text, String leftBtnText, InkeDialogOneButton.OnConfirmListener listener) {
        if (act == null)
            return;
        InkeDialogOneButton dialog = new InkeDialogOneButton(act);
        dialog.setTitle(title);
        dialog.setContent(text);
        dialog.setBtnText(leftBtnText);
        // Unlike showPersistentTipNoTitle, the dialog stays cancelable. Back events are filtered
        // by backKeyBlocker instead, so held-key repeats are not consumed by it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnConfirmListener(listener);
        dialog.setOnKeyListener(backKeyBlocker);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static void showTitledTwoButtonTip(Context act, String title, String text, InkeDialogTwoButton.ButtonListener listener) {
        if (act == null)
            return;
        // No button texts are set, so both buttons keep the labels InkeDialogTwoButton gives them
        // by default.
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(act);
        dialog.setTitle(title);
        dialog.setContent(text);
        dialog.setOnBtnClickListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void createTwoButtonDialog(Context context, String title, String content, String leftText, String rightText, InkeDialogTwoButton.ButtonListener listener) {
        if (context == null)
            return;
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setLeftBtnText(leftText);
        dialog.setRightBtnText(rightText);
        dialog.setOnBtnClickListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showAlertTipStandard(Context context, String title, String content, String leftText, String rightText, InkeAlertDialog.OnBtnClickListener listener) {
        if (context == null)
            return;
        // Close-button visibility and outside-touch behaviour stay at InkeAlertDialog's defaults,
        // whereas the Cancelable, Colored and Sized variants set both explicitly.
        InkeAlertDialog dialog = new InkeAlertDialog(context);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setLeftButtonText(leftText);
        dialog.setRightButtonText(rightText);
        dialog.setOnBtnClickListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showAlertTipCancelable(Context context, String title, String content, boolean cancelable, String leftText, String rightText, InkeAlertDialog.OnBtnClickListener listener) {
        if (context == null)
            return;
        InkeAlertDialog dialog = new InkeAlertDialog(context);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setLeftButtonText(leftText);
        dialog.setRightButtonText(rightText);
        dialog.setOnBtnClickListener(listener);
        // The close button is hidden, and cancelable controls only outside touches; the back key
        // is not changed here.
        dialog.setCloseButtonVisible(false);
        dialog.setCanceledOnTouchOutside(cancelable);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showAlertTipColored(Context context, String title, String content,
                                           boolean cancelable, String leftText, String rightText,
                                           @ColorInt int leftTextColor, @ColorInt int rightTextColor,
                                           InkeAlertDialog.OnBtnClickListener listener) {
        if (context == null)
            return;
        InkeAlertDialog dialog = new InkeAlertDialog(context);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setLeftButtonText(leftText);
        dialog.setRightButtonText(rightText);
        dialog.setLeftButtonColor(leftTextColor);
        dialog.setRightButtonColor(rightTextColor);
        dialog.setOnBtnClickListener(listener);
        dialog.setCloseButtonVisible(false);
        dialog.setCanceledOnTouchOutside(cancelable);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showAlertTipSized(Context context, float titleSizeSp, float contentSizeSp, String title, String content, boolean cancelable, String leftText, String rightText, InkeAlertDialog.OnBtnClickListener listener) {
        if (context == null)
            return;
        InkeAlertDialog dialog = new InkeAlertDialog(context);
        // Title and content sizes are applied next to their texts, and every other setting matches
        // showAlertTipCancelable.
        dialog.setTitleSize(titleSizeSp);
        dialog.setTitleText(title);
        dialog.setContentSize(contentSizeSp);
        dialog.setContentText(content);
        dialog.setLeftButtonText(leftText);
        dialog.setRightButtonText(rightText);
        dialog.setOnBtnClickListener(listener);
        dialog.setCloseButtonVisible(false);
        dialog.setCanceledOnTouchOutside(cancelable);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static void showAlertTipDefault(Context context, String title, String content, String leftText, String rightText, InkeAlertDialog.OnBtnClickListener listener) {
        // Forwards with cancelable fixed to true, so an outside touch cancels the dialog and the
        // close button is hidden.
        TipDialogs.showAlertTipCancelable(context, title, content, true, leftText, rightText, listener);
    }

    public static void showAlertTipColoredDefault(Context context, String title, String content,
                                           String leftText, String rightText,
                                           @ColorInt int leftTextColor, @ColorInt int rightTextColor,
                                           InkeAlertDialog.OnBtnClickListener listener) {
        // Forwards with cancelable fixed to true; the button colors pass through unchanged.
        TipDialogs.showAlertTipColored(context, title, content, true, leftText, rightText, leftTextColor, rightTextColor, listener);
    }

    /**
     * Returns the dialog as a plain Dialog so the caller can dismiss it later. The result is null
     * only for a null context, and the dialog is returned even if show() threw.
     */
    public static Dialog createTwoButtonDialogNoTitle(Context context, String content, String leftText, String rightText, InkeDialogTwoButton.ButtonListener listener) {
        if (context == null)
            return null;
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);
        dialog.hideTitle();
        dialog.setContent(content);
        dialog.setLeftBtnText(leftText);
        dialog.setRightBtnText(rightText);
        dialog.setOnBtnClickListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return dialog;
    }

    public static Dialog createSingleTwoButtonDialog(Context context, String content, InkeDialogTwoButton.ButtonListener listener) {
        if (context == null)
            return null;
        // Only the content and listener are applied, so the title is hidden and the buttons show
        // their default labels.
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);
        dialog.hideTitle();
        dialog.setContent(content);
        dialog.setOnBtnClickListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return dialog;
    }

    public static void showWeChatDialog(final Context context, String content) {
        if (context == null)
            return;
        // The title comes from the global_tip string resource. The dialog itself is built by
        // showTitledTwoButtonTip, which also handles the null context and show() failures.
        showTitledTwoButtonTip(context, ResourceUtils.getString(R.string.global_tip), content,
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        // Opens the fixed web address with an ACTION_VIEW intent through
                        // ActivityStarter.
                        Uri uri = Uri.parse("http://weixin.qq.com");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            ActivityStarter.startActivity(context, it);
                        } catch (ActivityNotFoundException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        // The left button only closes the dialog.
                        dialog.dismiss();
                    }
                });
    }


    public static TipPopup showTipPopUp(Activity activity, View reference, String text, boolean delay, int contentId) {
        // There is no null check here, so activity goes straight to TipPopup.create. The layout is
        // popup_tip from the app module's R, not the common module's R used for strings.
        TipPopup popup = TipPopup.create(activity,
                com.quavatro.cyvozo.R.layout.popup_tip,
                delay, contentId);
        try {
            popup.show(reference, text);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The popup is returned even if show threw, so the caller can still dismiss it.
        return popup;
    }

    public static TipPopup showTipPopUpWithDistance(Activity activity, View reference, String text, boolean delay, int contentId, int states, int distance) {
        // states is passed in the slot where showTipPopUp passes a layout id.
        TipPopup popup = TipPopup.create(activity,
                states,
                delay, contentId);
        try {
            // The third argument is fixed at 3000 for every caller, and only distance comes from
            // the parameters.
            popup.showWithDistance(reference, text, 3000, distance);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return popup;
    }

    public static TipPopup showTipPopUpWithDuration(Activity activity, View reference, String text, int delay, boolean auto, int contentId) {
        // Here the int parameter delay feeds setDuration, while the boolean auto takes the create
        // slot that showTipPopUp fills with its delay flag.
        TipPopup popup = TipPopup.create(activity,
                com.quavatro.cyvozo.R.layout.popup_tip,
                auto, contentId);
        popup.setDuration(delay);
        try {
            popup.show(reference, text);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return popup;
    }

    public static TipPopup showTipPopUpAtPosition(Activity activity, View reference, String text, boolean auto, int contentId, int states, int x, int y) {
        // states goes in the layout slot of create, and x and y are handed unchanged to
        // showAtPosition.
        TipPopup popup = TipPopup.create(activity, states, auto, contentId);
        try {
            popup.showAtPosition(reference, text, x, y);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return popup;
    }


    public static void showCropDialog(Context context, File file, int type, float scale){
        // There is no null check and no try block, so a failure while building the dialog or in
        // show() reaches the caller.
        CropUriDataDialog cd=new CropUriDataDialog(context);
        cd.setDataType(type);
        // Uri.fromFile gives a file-scheme Uri built from the file's path.
        cd.setDataUri(Uri.fromFile(file));
        cd.show();
    }

    public static void showStringDataDialog(Context context, String str, int type){
        // The string and type go in through the constructor rather than setters, and show() is not
        // guarded.
        StringDataForSendDialog stringDataForShowingDialog=new StringDataForSendDialog(context,str,type);
        stringDataForShowingDialog.show();
    }

    public static void showInputDialog(Context context,String title,int contentLength,String content,String hint,int contentMinLine, InputDialog.OnEditSubmitListener listener){
        // This is not guarded like the Inke helpers, so a null context or a show() failure reaches
        // the caller.
        InputDialog editInputDialog=new InputDialog(context);
        editInputDialog.setDialogTitle(title);
        // contentLength becomes the max length and contentMinLine the line count, and the hint is
        // set through setTip.
        editInputDialog.setMaxLength(contentLength);
        editInputDialog.setLineCount(contentMinLine);
        editInputDialog.setText(content);
        editInputDialog.setTip(hint);
        editInputDialog.setOnEditListener(listener);
        editInputDialog.show();
    }

    public static void showInputDialogWithCount(Context context,String title,int contentLength,String content,String hint,int contentMinLine,boolean showTextCount, InputDialog.OnEditSubmitListener listener){
        InputDialog editInputDialog=new InputDialog(context);
        editInputDialog.setDialogTitle(title);
        editInputDialog.setMaxLength(contentLength);
        // The only difference from showInputDialog is this flag, set before the text and listener.
        editInputDialog.setShowTextCount(showTextCount);
        editInputDialog.setLineCount(contentMinLine);
        editInputDialog.setText(content);
        editInputDialog.setTip(hint);
        editInputDialog.setOnEditListener(listener);
        editInputDialog.show();
    }

    public static void showCropDialogDefaultScale(Context context,File file,int type){
        // Passes 1 as the scale.
        TipDialogs.showCropDialog(context, file, type, 1);
    }


    /**
     * The same as showTipPopUp.
     */
    public static TipPopup showTip(Activity activity, View reference, String text, boolean delay, int contentId) {
        // This showTip takes an Activity and a View, while showTip(Context, String) shows a
        // dialog. The two overloads differ by parameter count.
        return showTipPopUp(activity, reference, text, delay, contentId);
    }

    /**
     * The same as showTipPopUpWithDuration.
     */
    public static TipPopup showTip(Activity activity, View reference, String text, int duration, boolean auto, int contentId) {
        // This differs from the other Activity overload only in the fourth parameter: an int here
        // selects the duration variant, while a boolean selects showTipPopUp.
        return showTipPopUpWithDuration(activity, reference, text, duration, auto, contentId);
    }

    /**
     * The same as showTipPopUpAtPosition: a tip of its own layout at x, y.
     */
    public static TipPopup showTipWithLayout(Activity activity, View reference, String text, boolean auto, int contentId, int layoutId, int x, int y) {
        // layoutId fills the states parameter of showTipPopUpAtPosition.
        return showTipPopUpAtPosition(activity, reference, text, auto, contentId, layoutId, x, y);
    }

    /**
     * The same as showTipPopUpAtPosition.
     */
    public static TipPopup showTipPopUpAt(Activity activity, View reference, String text, boolean auto, int contentId, int layoutId, int x, int y) {
        // This is the same forward as showTipWithLayout, with identical arguments.
        return showTipPopUpAtPosition(activity, reference, text, auto, contentId, layoutId, x, y);
    }

    /**
     * The same as showTitledTwoButtonTip.
     */
    public static void showTwoButtonDialog(Context act, String title, String text, InkeDialogTwoButton.ButtonListener listener) {
        // The showTwoButtonDialog overloads are told apart by count: four arguments here, six for
        // the titled one with button texts, and five for the untitled one.
        showTitledTwoButtonTip(act, title, text, listener);
    }

    /**
     * The same as showTitledTwoButtonTip: the user confirms or cancels.
     */
    public static void showConfirmDialog(Context act, String title, String text, InkeDialogTwoButton.ButtonListener listener) {
        // This is identical to the four-argument showTwoButtonDialog. The other showConfirmDialog
        // overload adds btnText and takes the one-button listener type.
        showTitledTwoButtonTip(act, title, text, listener);
    }

    /**
     * The same as showTitledTip: one button that confirms.
     */
    public static void showConfirmDialog(Context act, String title, String text, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        // btnText arrives as leftBtnText in showTitledTip.
        showTitledTip(act, title, text, btnText, listener);
    }

    /**
     * The same as createTwoButtonDialog.
     */
    public static void showTwoButtonDialog(Context context, String title, String content, String leftText, String rightText, InkeDialogTwoButton.ButtonListener listener) {
        // Goes through createTwoButtonDialog, so the null check and show() guard there apply.
        createTwoButtonDialog(context, title, content, leftText, rightText, listener);
    }

    /**
     * A two-button dialog without title, with the buttons' texts.
     */
    public static void showTwoButtonDialog(Context context, String content, String leftText, String rightText, InkeDialogTwoButton.ButtonListener listener) {
        // Same steps as createTwoButtonDialogNoTitle, but the dialog is not returned.
        if (context == null)
            return;
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);
        dialog.hideTitle();
        dialog.setContent(content);
        dialog.setLeftBtnText(leftText);
        dialog.setRightBtnText(rightText);
        dialog.setOnBtnClickListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A two-button dialog without title, with the buttons' own texts.
     */
    public static void showTipNoTitleWithDefaultButtons(Context context, String content, InkeDialogTwoButton.ButtonListener listener) {
        // Same steps as createSingleTwoButtonDialog, without returning the dialog.
        if (context == null)
            return;
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);
        dialog.hideTitle();
        dialog.setContent(content);
        dialog.setOnBtnClickListener(listener);
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The same as showTipNoTitle.
     */
    public static void showOneButtonDialog(Context act, String msg, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        // Forwards unchanged, and the null check lives in showTipNoTitle.
        showTipNoTitle(act, msg, btnText, listener);
    }

    /**
     * The same as showTipNoTitle.
     */
    public static void showSingleButtonTip(Context act, String msg, String btnText, InkeDialogOneButton.OnConfirmListener listener) {
        // Another forward to showTipNoTitle with the same arguments.
        showTipNoTitle(act, msg, btnText, listener);
    }
}
