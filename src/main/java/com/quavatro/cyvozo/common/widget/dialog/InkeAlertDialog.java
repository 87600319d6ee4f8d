/*
 * A CommonDialog with a title, scrollable message, left and right buttons and a close icon, all
 * looked up once in the constructor. Setters change the text, size, colour and visibility of these
 * views and may be called before or after showing. onClick sends left and right taps to an
 * OnBtnClickListener and closes only when autoDismiss is set, while the close icon always closes
 * without a callback. OnAlertButtonClickListener lets callers implement the same two callbacks
 * under cancel and confirm names.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.common.R;

/**
 * @description 带有标题、内容文字的`Dialog`，且左右按钮都可有点击事件回调
 */
public class InkeAlertDialog extends CommonDialog {

    protected TextView titleView;

    protected TextView contentView;

    protected Button leftButton;

    protected Button rightButton;

    protected OnBtnClickListener listener;

    /**
     * False by default, so the left and right buttons leave the dialog open unless the listener
     * closes it or setAutoDismiss is called.
     */
    private boolean autoDismiss;

    protected ImageView closeButton;

    /**
     * Uses the common module's R, so the style, layout and view ids all come from that module's
     * resources.
     */
    public InkeAlertDialog(Context context) {
        super(context, R.style.InkeAlertDialog);
        setContentView(R.layout.dialog_alert);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        closeButton = (ImageView) findViewById(R.id.iv_dialog_close);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);

        //设置文字长度超过内容宽度可滑动显示
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        contentView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 隐藏标题
     */
    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * 设置标题
     *
     * @param title 标题内容，不能为空，为空则不会显示
     */
    public void setTitleText(String title) {
        // An empty or null title hides the view, but a later non-empty title does not make it
        // visible again, and this method does not undo hideTitle either.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题尺寸
     *
     * @param size 字体尺寸，填写大于 0 的值才有效
     */
    public void setTitleSize(  float size) {
        if (null != titleView && size > 0) {
            // Sizes are in dp, so the user's font scale setting does not enlarge them; zero or
            // negative sizes are ignored.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * 设置内容文字
     *
     * @param content 内容文字
     */
    public void setContentText(String content) {
        contentView.setText(content);
    }

    /**
     * 设置内容文字尺寸
     *
     * @param size 字体尺寸，填写大于 0 的值才有效
     */
    public void setContentSize(  float size) {
        if (null != contentView && size > 0) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * 设置内容文字颜色
     *
     * @param contentColor 文字颜色，-1 时不生效
     */
    public void setContentColor(@ColorInt int contentColor) {
        // -1 means keep the layout colour; because -1 is also opaque white as a color int, white
        // cannot be set through this method, nor through the two button colour setters.
        if (  contentColor != -1) {
            contentView.setTextColor(contentColor);
        }
    }

    /**
     * 自定义左侧按钮文字内容
     *
     * @param leftBtnText 左侧按钮文字内容
     */
    public void setLeftButtonText(String leftBtnText) {
        leftButton.setText(leftBtnText);
    }

    /**
     * 自定义右侧按钮文字内容
     *
     * @param rightBtnText 右侧按钮文字内容
     */
    public void setRightButtonText(String rightBtnText) {
        rightButton.setText(rightBtnText);
    }

    /**
     * 自定义左侧按钮文字颜色
     *
     * @param leftBtnTextColor 左侧按钮文字颜色
     */
    public void setLeftButtonColor(@ColorInt int leftBtnTextColor) {
        if ( leftBtnTextColor != -1 ){
            leftButton.setTextColor(leftBtnTextColor);
        }

    }

    /**
     * 自定义右侧按钮文字颜色
     *
     * @param rightBtnTextColor 右侧按钮文字颜色
     */
    public void setRightButtonColor(@ColorInt int rightBtnTextColor) {
        if ( rightBtnTextColor != -1 ){
            rightButton.setTextColor(rightBtnTextColor);
        }
    }

    /**
     * 设置按钮事件监听
     *
     * @param onClickListener 点击回调监听
     */
    public void setOnBtnClickListener(OnBtnClickListener onClickListener) {
        this.listener = onClickListener;
    }

    /**
     * The four Btn methods only forward to the matching Button setters, including their -1 colour
     * rule.
     */
    public void setLeftBtnText(String leftBtnText) {
        setLeftButtonText(leftBtnText);
    }

    public void setRightBtnText(String rightBtnText) {
        setRightButtonText(rightBtnText);
    }

    public void setLeftBtnTextColor(@ColorInt int color) {
        setLeftButtonColor(color);
    }

    public void setRightBtnTextColor(@ColorInt int color) {
        setRightButtonColor(color);
    }

    /**
     * With autoDismiss, a click on the left or right button also closes the dialog, after the
     * listener has heard it.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * 设置关闭按钮显示与否
     *
     * @param show true,显示 false，不显示
     */
    public void setCloseButtonVisible(boolean show) {
        if (show) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on the message view reach here too but match no branch, so they do nothing.
        int id = view.getId();
        // The left and right buttons dismiss only with autoDismiss; otherwise the listener decides.
        if (id == R.id.btn_dialog_left) {
            if (null != listener) {
                listener.onLeftClick(this);
            }
            if (autoDismiss) {
                dismiss();
            }
        } else if (id == R.id.btn_dialog_right) {
            if (null != listener) {
                listener.onRightClick(this);
            }
            if (autoDismiss) {
                dismiss();
            }
        } else if (id == R.id.iv_dialog_close) {
            this.dismiss();
        }
    }

    /**
     * 按钮点击回调监听
     */
    public interface OnBtnClickListener {

        /**
         * 左侧按钮被点击
         *
         * @param infoDialog 当前会话框
         */
        void onLeftClick(InkeAlertDialog infoDialog);

        /**
         * 右侧按钮被点击
         *
         * @param infoDialog 当前会话框
         */
        void onRightClick(InkeAlertDialog infoDialog);
    }

    /**
     * The button listener under the names other callers use: left is cancel (negative), right is
     * confirm (positive). A caller implements one pair.
     */
    public interface OnAlertButtonClickListener extends OnBtnClickListener {

        /**
         * Each button runs down a chain of defaults: left through onCancelClick, onCancel and
         * onNegativeClick, right through onConfirmClick, onConfirm and onPositiveClick. Overriding
         * a method at any level cuts off the ones below it, so a caller that overrides onCancel
         * never reaches onNegativeClick.
         */
        @Override
        default void onLeftClick(InkeAlertDialog dialog) {
            onCancelClick(dialog);
        }

        @Override
        default void onRightClick(InkeAlertDialog dialog) {
            onConfirmClick(dialog);
        }

        default void onCancelClick(InkeAlertDialog dialog) {
            onCancel(dialog);
        }

        default void onConfirmClick(InkeAlertDialog dialog) {
            onConfirm(dialog);
        }

        default void onCancel(InkeAlertDialog dialog) {
            onNegativeClick(dialog);
        }

        default void onConfirm(InkeAlertDialog dialog) {
            onPositiveClick(dialog);
        }

        /**
         * The last links do nothing, so if no method in a button's chain is overridden its tap is
         * ignored, apart from autoDismiss closing the dialog.
         */
        default void onNegativeClick(InkeAlertDialog dialog) {
        }

        default void onPositiveClick(InkeAlertDialog dialog) {
        }
    }
}
