/*
 * Bottom dialog for entering a numeric room-lock or child-lock password. The constructor's lock
 * type picks a 6-digit field for "room_lock" or a 4-digit field with wider margins and a help
 * number for "child_lock". The PasswordWrapperEditText reports each change, and the confirm button
 * is enabled only once every digit is entered. Pressing confirm calls the ConfirmListener, which
 * reads getPassword2 and can answer with setTipsText or clearPassword. Showing the dialog raises
 * the soft keyboard and dismissing it hides it, and failures from the base show and dismiss are
 * logged rather than thrown.
 */
package com.quavatro.cyvozo.business.audio.lock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.logger.IKLog;

public class InputRoomPasswordDialog extends CommonDialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, PasswordWrapperEditText.PasswordListener {
    private ConfirmListener listener;

    private DialogInterface.OnDismissListener outerDismissListener;

    /**
     * Set by the three-argument constructor before initView reads it; the other constructors keep
     * "room_lock".
     */
    private String lockType = "room_lock";

    TextView titleView;
    TextView tipsView;
    TextView helpHintNum;
    LinearLayout helpHintLayout;
    TextView confirmButton;
    PasswordWrapperEditText passwordEditText;

    CharSequence title = "";
    CharSequence confirmText = "";

    public InputRoomPasswordDialog(@NonNull Context context) {
        this(context, R.style.BottomShowDialogAlert);
    }

    public InputRoomPasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public InputRoomPasswordDialog(@NonNull Context context, String type) {
        super(context, R.style.BottomShowDialogAlert);
        this.lockType = type;
        initView(context);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        super.initDialogAttrs(context);

        Window window = this.getWindow();
        if(window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            Resources resources = context.getResources();
            // Fixes the window at 270 dip tall and full screen width.
            params.height = (int)resources.getDimension(R.dimen.dimens_dip_270);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    private void initView(Context context) {
        // The context must be an Activity, or the cast throws; if that activity is finishing, no
        // views are found and every view field stays null.
        Activity activity = (Activity)context;
        if(!activity.isFinishing()) {
            setContentView(R.layout.input_room_password_dialog);
            titleView = (TextView) findViewById(R.id.lock_title);
            if(!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            helpHintLayout = (LinearLayout) findViewById(R.id.lock_help_hint_layout);
            helpHintNum = (TextView) findViewById(R.id.lock_help_hint_num);
            // Underlines the help number through HTML; tapping it copies the same number to the
            // clipboard.
            helpHintNum.setText(Html.fromHtml("<u>" + AppContexts.getString4(R.string.child_lock_help_num) + "</u>"));
            helpHintNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserViewHelper.copyTextToClipboard(getContext(), AppContexts.getString4(R.string.child_lock_help_num));
                }
            });

            passwordEditText = (PasswordWrapperEditText) findViewById(R.id.lock_password);
            LinearLayout.LayoutParams editTextParam = (LinearLayout.LayoutParams) passwordEditText.getLayoutParams();
            int verticalMargin = (int)context.getResources().getDimension(R.dimen.dimens_dip_19);
            int bottom_margin = (int)context.getResources().getDimension(R.dimen.dimens_dip_14);
            int margin = (int)context.getResources().getDimension(R.dimen.dimens_dip_30);

            // Any other type keeps the field's default length, the layout's hint visibility and
            // the 30-dip side margin.
            switch (lockType) {
                case "room_lock":
                    passwordEditText.setTextLength(6);
                    helpHintLayout.setVisibility(View.GONE);
                    break;
                case "child_lock":
                    // The shorter 4-digit field gets 60-dip side margins instead of 30 so its
                    // slots stay about the same width.
                    margin = (int)context.getResources().getDimension(R.dimen.dimens_dip_60);
                    passwordEditText.setTextLength(4);
                    helpHintLayout.setVisibility(View.VISIBLE);
                    break;
            }

            editTextParam.setMargins(margin, verticalMargin, margin, bottom_margin);
            passwordEditText.setLayoutParams(editTextParam);

            passwordEditText.setListener(this);
            // Resets any stored digits and the visible text; the listener is notified only if
            // digits were stored.
            passwordEditText.clear();

            tipsView = (TextView) findViewById(R.id.lock_tips);
            // Hidden until setTipsText is given non-empty text.
            tipsView.setVisibility(View.GONE);
            confirmButton = (TextView) findViewById(R.id.lock_confirm);
            if(!TextUtils.isEmpty(confirmText)) {
                confirmButton.setText(confirmText);
            }

            // The dialog itself handles the click, routed to onClick below.
            confirmButton.setOnClickListener(this);

            // The dialog uses these two slots itself, so callers should use
            // setOuterOnDismissListener rather than replacing the dismiss listener.
            setOnShowListener(this);
            setOnDismissListener(this);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        if(confirmButton != null) {
            confirmButton.setText(confirmText);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setOuterOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.outerDismissListener = dismissListener;
    }

    /**
     * Returns an empty string until every slot is filled, because getPassword does the same, and
     * also when initView found no views.
     */
    public String getPassword2() {
        return passwordEditText != null ? passwordEditText.getPassword() : "";
    }

    public void clearPassword() {
        if(passwordEditText != null) {
            passwordEditText.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_confirm:
                if(listener != null) {
                    // The password is not passed along; the listener is expected to call
                    // getPassword2.
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPasswordChanged(boolean val, String psw) {
        if(confirmButton != null) {
            // The field reports true only when all digits are present, so a partial entry keeps
            // confirm disabled.
            confirmButton.setEnabled(val);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        IKLog.debug("PasswordWrapperEditText.onDismiss()");
        if(outerDismissListener != null) {
            outerDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        IKLog.debug("PasswordWrapperEditText.onShow()");
        if(passwordEditText != null) {
            // Raises the soft keyboard for the password field as soon as the dialog is visible.
            KeyboardUtils.showSoftInput4(getOwnerActivity(), passwordEditText);
        }
    }

    @Override
    public void dismiss() {
        IKLog.debug("PasswordWrapperEditText.dismiss()");
        // Hides the keyboard first, only when the focused view is a TextView, which the password
        // field is.
        View v = getCurrentFocus();
        if(v instanceof TextView) {
            KeyboardUtils.hideSoftInput(getOwnerActivity(), v.getWindowToken());
        }

        // Any exception from the base dismiss is logged at debug level and not rethrown.
        try {
            super.dismiss();
        } catch (Exception ex) {
            IKLog.debug(ex.getMessage());
        }
    }

    @Override
    public void show() {
        IKLog.debug("PasswordWrapperEditText.show()");
        // Any exception from the base show is logged at debug level and not rethrown.
        try {
            super.show();
        } catch (Exception expe) {
            IKLog.debug(expe.getMessage());
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Expects tipsView to have been found by initView; an empty message hides the tips line, and
     * the color is applied either way.
     */
    public void setTipsText(CharSequence msg, int color) {
        if(TextUtils.isEmpty(msg)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
        }
        tipsView.setTextColor(color);
        tipsView.setText(msg);
    }

}
