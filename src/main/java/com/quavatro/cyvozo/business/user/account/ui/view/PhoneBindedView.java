/*
 * Shows the phone number bound to the account, partly masked, for either a just-bound or an
 * already-bound state, and lets the user start changing it. setData chooses the display from a
 * state string. In the "phone_unbind" state, the button asks the server through
 * PhoneLoginCtrl.canUpdatePhone whether the number can be changed. checkCallback handles the
 * reply: the first time ever, it shows a confirm dialog before opening PhoneCheckBindActivity;
 * after that, it opens the activity at once and finishes the host activity. A LocalStorage flag
 * stores the first-time state across launches.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InKeConfirmDialog;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.user.account.entity.CanUpdatePhoneModel;
import com.quavatro.cyvozo.business.user.account.ui.PhoneCheckBindActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

public class PhoneBindedView extends CyvoZoBaseView implements View.OnClickListener {
    private TextView bindButton;
    private TextView phoneNumText;
    private TextView bindSuccessText;
    private String phoneNumber;
    /**
     * Either "phone_bind_success" or "phone_unbind"; onClick and setData act on these two values
     * only, and any other value leaves the button inert.
     */
    private String bindState;
    private TextView bindInfoText;
    private Context context;
    /**
     * Holds the latest server answer; showRebindDialog reads it later, when the user confirms.
     */
    private CanUpdatePhoneModel canUpdateInfo;

    private GlobalTitleBar titleBar;


    /**
     * Error codes are handled in order: 300006 shows the server message in a dialog, 604 logs the
     * user out and opens login, and any other non-zero code shows a toast. Code 0 is silent.
     */
    private final HttpCallback<BeanResponse<CanUpdatePhoneModel>> checkCallback =
            new HttpCallback<BeanResponse<CanUpdatePhoneModel>>() {

                @Override
                public void onSuccess(BeanResponse<CanUpdatePhoneModel> response) {
                    this.handleSuccess(response);
                }

                @Override
                public void onFail(int code, String msg) {
                    if (code == 300006) {
                        showMessageDialog(msg);
                    } else if (code == 604) {
                        UserManager.getInstance().logout();
                        ServiceCenter.resolve(LoginService.class)
                                .login(PhoneBindedView.this.getContext());
                    } else if (code != 0) {
                        ToastUtil.show(msg);
                    }

                }

                // Acts only when the reply carries both a country code and a phone. Otherwise the
                // tap has no visible effect.
                public void handleSuccess(BeanResponse<CanUpdatePhoneModel> response) {
                    if (response != null) {
                        canUpdateInfo = response.getData();
                        if (canUpdateInfo != null && !TextUtils.isEmpty(canUpdateInfo.country_code)
                                && !TextUtils.isEmpty(canUpdateInfo.phone)) {
                            // The flag is written and committed before the dialog is shown, so the
                            // dialog appears only once even if the user dismisses it without
                            // confirming.
                            boolean hasFirstRebind = LocalStorage.getInstance()
                                    .getBoolean2("HAS_REBIND_PHONE_NUM", false);
                            if (!hasFirstRebind) {
                                LocalStorage.getInstance()
                                        .putBoolean("HAS_REBIND_PHONE_NUM", true);
                                LocalStorage.getInstance().commit();
                                showRebindDialog();
                            } else {
                                launchPhoneCheck(PhoneBindedView.this.getContext(), canUpdateInfo.country_code,
                                        canUpdateInfo.phone);
                                if (context != null && context instanceof Activity) {
                                    ((CyvoZoBaseActivity) context).finish();
                                }
                            }
                        }
                    }

                }
            };

    /**
     * Both constructors inflate the layout at once, so the child views exist before any setData
     * call.
     */
    public PhoneBindedView(Context context) {
        super(context);
        initViews();
    }

    public PhoneBindedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.phone_binded);

        // Caches the host context; the success handler uses it later to finish the activity.
        context = getContext();
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity)getContext()).finish();
            }
        });

        bindButton = (TextView) findViewById(R.id.tv_phone_binded_btn);
        bindButton.setOnClickListener(this);

        bindSuccessText = (TextView) findViewById(R.id.tv_phone_bind_success);
        bindInfoText = (TextView) findViewById(R.id.tv_phone_bind_info);
        phoneNumText = (TextView) findViewById(R.id.tv_phone_num);
    }

    /**
     * Fast repeat taps are filtered out. The bind button closes the screen in the success state
     * and starts the server check in the unbind state.
     */
    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick(v)) {
            Context context = this.getContext();
            switch (v.getId()) {
                case R.id.back:

                    if (context != null && context instanceof Activity) {
                        ((CyvoZoBaseActivity) context).finish();
                    }
                    break;
                case R.id.tv_phone_binded_btn:
                    if ("phone_bind_success".equals(bindState)) {
                        if (context != null && context instanceof Activity) {
                            ((CyvoZoBaseActivity) context).finish();
                        }
                    } else if ("phone_unbind".equals(bindState)) {
                        hasData();
                    }
                    break;
            }

        }
    }

    /**
     * Each call starts a new canUpdatePhone request; subscribe() is what actually sends it.
     */
    private void hasData() {
        PhoneLoginCtrl.canUpdatePhone(checkCallback).subscribe();


    }

    /**
     * Requires a non-null phone of at least 8 characters. Four characters, from eight before the
     * end to four before the end, are replaced with "****". For example, "8613800001234" becomes
     * "+86138****1234".
     */
    public void setData(String type, String phone) {

        phoneNumber = phone;
        bindState = type;

        if (phoneNumText != null) {
            String new_phone = phoneNumber.substring(0, phoneNumber.length() - 8)
                    .concat("****")
                    .concat(phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length()));
            phoneNumText.setText("+" + new_phone);
        }
        // In the success state, the confirmation text is shown and the button reads "close", so a
        // tap finishes the screen.
        if ("phone_bind_success".equals(bindState)) {
            if (bindSuccessText != null) {
                bindSuccessText.setVisibility(VISIBLE);
            }
            if (bindButton != null) {
                bindButton.setText(AppContexts.getString4(R.string.close));
            }

            titleBar.setTitle(AppContexts.getString4(R.string.phone_binding));

        } else if ("phone_unbind".equals(bindState)) {
            if (bindInfoText != null) {
                bindInfoText.setVisibility(VISIBLE);
            }
            if (bindButton != null) {
                bindButton.setText(AppContexts.getString4(R.string.phone_bind_change_num));
            }
            titleBar.setTitle(AppContexts.getString4(R.string.phone_num));
            bindInfoText.setVisibility(GONE);
            bindButton.setVisibility(GONE);
        }


    }

    /**
     * Empty server messages are dropped, so no blank dialog appears.
     */
    private void showMessageDialog(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        InKeConfirmDialog dialogOneButton = new InKeConfirmDialog(getContext());
        dialogOneButton.setContent(content);
        dialogOneButton.show();
    }

    /**
     * Confirming opens the phone check but, unlike the direct path in handleSuccess, does not
     * finish the host activity.
     */
    private void showRebindDialog() {
        InKeConfirmDialog dialogOneButton = new InKeConfirmDialog(getContext());
        dialogOneButton.setContent(AppContexts.getString4(R.string.rebind_first));
        dialogOneButton.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                launchPhoneCheck(getContext(),
                        canUpdateInfo.country_code,
                        canUpdateInfo.phone);
            }
        });

        dialogOneButton.show();
    }

    /**
     * Static, so any caller can start the phone-check screen; the country code and number go in
     * under the phone_bind_country_code and phone_bind_num extras.
     */
    public static void launchPhoneCheck(Context context, String code, String phone) {
        Intent intent = new Intent(context, PhoneCheckBindActivity.class);
        intent.putExtra("phone_bind_country_code", code);
        intent.putExtra("phone_bind_num", phone);
        ActivityLauncher.startActivity(context, intent);
    }
}
