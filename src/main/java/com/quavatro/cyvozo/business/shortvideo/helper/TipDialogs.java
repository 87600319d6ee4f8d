/*
 * Static helpers that build and show tip popups and alert dialogs. Each one creates its widget,
 * applies the given texts and listeners, then calls show inside a try block that only prints
 * exceptions. Popup helpers always return the popup, even when showing failed. The dialog helpers
 * do nothing when context is null, and showTwoButtonDialog then returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;

public class TipDialogs {

    /**
     * Builds the popup from the popup_tip layout and anchors it to target with title. ctx and
     * visibility are passed to TipPopup.create unchanged.
     */
    public static TipPopup showTipPopup(Activity activity, final View target, String title, boolean ctx, int visibility) {
        TipPopup pop = TipPopup.create(activity, R.layout.popup_tip, ctx, visibility);
        try {
            pop.show(target, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pop;
    }

    /**
     * Same as showTipPopup, but uses the given layout.
     */
    public static TipPopup showTipPopupWithLayout(Activity activity, final View target, String title, boolean ctx, int visibility, int resLayout) {
        TipPopup pop = TipPopup.create(activity, resLayout, ctx, visibility);
        try {
            pop.show(target, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pop;
    }

    /**
     * Like showTipPopupWithLayout, but shows through showWithText with dx and dy as offsets.
     */
    public static TipPopup showTipPopupAt(Activity activity, final View target, String title, boolean ctx, int visibility, int resLayout,int dx, int dy) {
        TipPopup pop = TipPopup.create(activity, resLayout, ctx, visibility);
        try {
            pop.showWithText(target, title, dx, dy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pop;
    }
    /**
     * Returns null for a null context. Otherwise it returns the dialog even if show threw. The
     * title is always hidden, so only content and the two button texts appear.
     */
    public static Dialog showTwoButtonDialog(Context context, String content, String left, String right, InkeDialogTwoButton.ButtonListener btnListener) {
        InkeDialogTwoButton d = null;
        if (context != null) {
            InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);
            dialog.hideTitle();
            dialog.setContent(content);
            dialog.setLeftBtnText(left);
            dialog.setRightBtnText(right);
            dialog.setOnBtnClickListener(btnListener);
            d = dialog;
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * 通用Alert
     * @param context 界面上下文
     * @param title 预留标题
     * @param content 主内容
     * @param boo 点击屏幕外是否需要消失
     * @param left 左按钮显示内容
     * @param right 右按钮显示内容
     * @param listener 关闭、点击左/右按钮回调
     */
    public static void showAlertDialog(Context context, String title, String content, boolean boo,
                                       String left, String right, InkeAlertDialog.OnBtnClickListener listener) {
        if (context != null) {
            InkeAlertDialog alertDialog = new InkeAlertDialog(context);
            alertDialog.setTitleText(title);
            alertDialog.setContentText(content);
            alertDialog.setLeftButtonText(left);
            //弹窗是否能通过back键消除
            alertDialog.setCancelable(true);
            alertDialog.setRightButtonText(right);
            alertDialog.setOnBtnClickListener(listener);
            // The close button is hidden, leaving the two buttons as the visible actions.
            alertDialog.setCloseButtonVisible(false);
            // The listener returns false for every key, so the dialog keeps its default key
            // handling and back cancels it, since cancelable was set to true.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            //点击屏幕外是否消失
            alertDialog.setCanceledOnTouchOutside(boo);
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通用Alert
     *
     * @param context  界面上下文
     * @param title    预留标题
     * @param content  主内容
     * @param left     左按钮显示内容
     * @param right    右按钮显示内容
     * @param listener 关闭、点击左/右按钮回调
     */
    public static void showAlertDialogWithDefaults(Context context, String title, String content, String left, String right, InkeAlertDialog.OnBtnClickListener listener) {
        // Fixes outside-touch dismissal to true; back-key cancelling stays enabled as in
        // showAlertDialog.
        showAlertDialog(context, title, content, true, left, right, listener);
    }

    /**
     * 通用Alert
     *
     * @param context      界面上下文
     * @param titleSize    预留标题字体大小
     * @param contentSize  主内容字体大小
     * @param title        预留标题
     * @param content      主内容
     * @param ctx          点击屏幕外是否需要消失
     * @param left         左按钮显示内容
     * @param right        右按钮显示内容
     * @param onBtnClickListener 监听器，可以接受button的点击事件
     */
    public static void showSizedAlertDialog(Context context, float titleSize, float contentSize, String title,
                                            String content, boolean ctx, String left, String right, InkeAlertDialog.OnBtnClickListener onBtnClickListener) {
        // Unlike showAlertDialog, this sets font sizes and neither calls setCancelable nor
        // installs a key listener, so back-key behaviour is InkeAlertDialog's default.
        if (context != null) {
            InkeAlertDialog alertDialog = new InkeAlertDialog(context);
            alertDialog.setTitleSize(titleSize);
            alertDialog.setTitleText(title);
            alertDialog.setContentSize(contentSize);
            alertDialog.setContentText(content);
            alertDialog.setLeftButtonText(left);
            alertDialog.setRightButtonText(right);
            alertDialog.setOnBtnClickListener(onBtnClickListener);
            alertDialog.setCloseButtonVisible(false);
            alertDialog.setCanceledOnTouchOutside(ctx);
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
