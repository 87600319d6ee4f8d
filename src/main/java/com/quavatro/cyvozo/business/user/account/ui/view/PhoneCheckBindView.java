/*
 * Screen that verifies the currently bound phone number before the account is rebound. The caller
 * passes the country code and number through setData. Tapping the countdown requests an SMS code,
 * and that response stores a request id. The title bar's next action then sends the number, the
 * request id and the typed code to the unbind call. Next is enabled only while the code field has
 * text, and nothing is sent until a request id has arrived, so a code must be requested first. A
 * successful unbind response starts the binding flow and closes the hosting activity; failures
 * either force a new login or show a toast.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.InkeCountDownTextView;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.user.account.entity.ReBindPhoneModel;
import com.quavatro.cyvozo.business.user.account.entity.ShortCodeModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

/**
 * 检测绑定的手机View
 * 绑定校验
 */

public class PhoneCheckBindView extends CyvoZoBaseView implements TextWatcher, View.OnClickListener {
    private TextView countryCodeView;
    private TextView phoneNumView;
    private InkeCountDownTextView countDownView;
    private TextView unavailableView;
    private EditText verifyCodeEdit;

    private GlobalTitleBar titleBar;
    /**
     * Cached from getContext in init and used by every path that finishes the hosting activity.
     */
    private Context context;
    /**
     * Set from setData, then overwritten by getRegion with the displayed code minus its '+'. It is
     * joined to phone with no separator in both requests.
     */
    private String countryCode;
    private String phone;
    /**
     * Stays null until a send-code response carries a model, and each later successful request
     * replaces it. hasData will not submit while it is empty.
     */
    private String requestId;

    public PhoneCheckBindView(Context context) {
        super(context);
        init();
    }

    public PhoneCheckBindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 获取验证码callback
     */
    private HttpCallback<BeanResponse<ShortCodeModel>> sendCodeCallback = new HttpCallback<BeanResponse<ShortCodeModel>>() {
        @Override
        public void onSuccess(BeanResponse<ShortCodeModel> response) {
            handleSuccess(response);
        }

        // Resets the countdown so the user can request again. 604 is shown as a session timeout
        // whose confirm logs out and reopens login, other nonzero codes toast the server message,
        // and errCode 0 shows nothing.
        @Override
        public void onFail(int errCode, String msg) {
            countDownView.reset();
            if (errCode == 604) {//登出当前用户
                DialogUtils.showOneButtonDialog(getContext(),
                        AppContexts.getString(R.string.login_session_timeout),
                        AppContexts.getString(R.string.confirm),
                        new InkeDialogOneButton.OnConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                //退出登录
                                UserManager.getInstance().logout();//登出
                                ServiceCenter.resolve(LoginService.class).login(getContext());//重新登录
                            }
                        });
            } else {
                if (errCode != 0) {
                    ToastUtil.show(msg);
                }
            }
        }

        // A null response or null data toasts the captcha failure. Otherwise request_id is stored
        // as received, and if it is empty hasData still blocks the next step.
        public void handleSuccess(BeanResponse<ShortCodeModel> rsp) {
            if (rsp == null) {
                ToastUtil.show(AppContexts.getString(R.string.login_phone_get_captcha_fail));
            } else {
                ShortCodeModel model = rsp.getData();
                if (model == null) {
                    ToastUtil.show(AppContexts.getString(R.string.login_phone_get_captcha_fail));
                } else {
                    requestId = model.request_id;
                }
            }
        }
    };

    /**
     * Receives the result of the unbind request that hasData submits.
     */
    private HttpCallback<BeanResponse<ReBindPhoneModel>> rebindCallback = new HttpCallback<BeanResponse<ReBindPhoneModel>>() {

        @Override
        public void onSuccess(BeanResponse<ReBindPhoneModel> response) {
            handleSuccess(response);
        }

        // 604 gets the same logout-and-relogin dialog as the send-code path, and 300001 shows the
        // local invalid-captcha text. Every other code, including 0, toasts the server message
        // as-is.
        @Override
        public void onFail(int errCode, String msg) {
            if (errCode == 604) {//登出当前用户
                DialogUtils.showOneButtonDialog(getContext(),
                        AppContexts.getString(R.string.login_session_timeout),
                        AppContexts.getString(R.string.confirm),
                        new InkeDialogOneButton.OnConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                //退出登录
                                UserManager.getInstance().logout();//登出
                                ServiceCenter.resolve(LoginService.class).login(getContext());//重新登录
                            }
                        });

            } else if (300001 == errCode) {
                ToastUtil.show(AppContexts.getString(R.string.account_captcha_invalid));
            } else {
                ToastUtil.show(msg);
            }
        }

        public void handleSuccess(BeanResponse<ReBindPhoneModel> rsp) {
            // Returns silently on a null response, null data or a nonzero dm_error, so the user
            // stays on this screen with no message.
            if (rsp == null) return;

            ReBindPhoneModel model = rsp.getData();
            if (model == null || model.dm_error != 0) return;

            //走绑定 流程
            ServiceCenter.resolve(LoginService.class).bindAccount(getContext(), "FROM_REBIND");
            // Finishes only when the view sits in an Activity, and the cast expects that Activity
            // to be an CyvoZoBaseActivity.
            if (context != null && context instanceof Activity) {
                CyvoZoBaseActivity ac = (CyvoZoBaseActivity) context;
                ac.finish();
            }
        }
    };

    /**
     * Runs from both constructors. It must run before setData, because setData only updates views
     * that were already found here.
     */
    public void init() {
        setContentView(R.layout.phone_check_bind);
        context = getContext();

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString(R.string.phone_unbind_title));
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                CyvoZoBaseActivity ac = (CyvoZoBaseActivity) context;
                ac.finish();
            }
        });
        titleBar.setSubTitle(AppContexts.getString(R.string.global_next));
        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void onSubTitleClick() {
                // The next action in the title bar is the only trigger for the unbind request.
                hasData();
            }
        });
        // Starts disabled; afterTextChanged enables it once the code field holds text.
        titleBar.getRightSubTitle().setEnabled(false);

        countryCodeView = (TextView) findViewById(R.id.tv_unbind_country_code);
        // Shown until setData replaces it with "+" and the code. getAreaCode later reads this text
        // back, so the displayed value is what decides the region.
        countryCodeView.setText(AppContexts.getString(R.string.login_default_areacode));
        phoneNumView = (TextView) findViewById(R.id.tv_unbind_phone_num);

        countDownView = (InkeCountDownTextView) findViewById(R.id.check_bind_count_down);
        countDownView.setTime(60);
        countDownView.setOnClickListener(this);
        unavailableView = (TextView) findViewById(R.id.tv_phone_num_unavailable);
        unavailableView.setOnClickListener(this);

        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeEdit.addTextChangedListener(this);
        verifyCodeEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // ClickFilter drops rapid repeated clicks before the dispatch by view id.
        if (ClickFilter.isFastClick(view)) return;
        switch (view.getId()) {
            // Finishes only when the context is an Activity.
            case R.id.back: {
                if (context != null && context instanceof Activity) {
                    CyvoZoBaseActivity ac = (CyvoZoBaseActivity) context;
                    ac.finish();
                }
                break;
            }
            case R.id.check_bind_count_down:
                getVeriftyCode();
                break;
            case R.id.tv_phone_num_unavailable:
                DMGT.openPhoneNumUnavailable(getContext());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any nonzero length enables next, including whitespace only, although hasData trims the
        // code before sending it.
        int len = s.toString().length();
        if (len > 0) {
            titleBar.getRightSubTitle().setEnabled(true);
        } else {
            titleBar.getRightSubTitle().setEnabled(false);
        }
    }

    public void setData(String code, String num) {
        // Both values are trimmed, so null arguments throw. Example: code "86" and num
        // "1234567890" show "+86" and "1234567890", and the requests send "861234567890".
        this.phone = num.trim();
        this.countryCode = code.trim();
        if (countryCodeView != null) {
            countryCodeView.setText("+" + countryCode);
        }
        if (phoneNumView != null) {
            phoneNumView.setText(phone);
        }
    }

    /**
     * 获取验证码
     */
    private void getVeriftyCode() {
        // Java evaluates arguments left to right, so the number string is built from countryCode
        // before getRegion reassigns it. The response is delivered to sendCodeCallback.
        PhoneLoginCtrl
                .requestUpdatePhoneCode(sendCodeCallback, countryCode + phone, getRegion(), "1")
                .subscribe();
    }

    /**
     * 判断绑定 新手机号
     */
    private void hasData() {
        // The request id from a prior send-code response is required; without it the user gets a
        // toast asking for a captcha. The typed code is trimmed before sending.
        if (verifyCodeEdit != null) {
            if (!TextUtils.isEmpty(requestId)) {
                PhoneLoginCtrl.unbindPhone(rebindCallback,
                        countryCode + phone,
                        requestId,
                        verifyCodeEdit.getText().toString().trim())
                        .subscribe();
            } else {
                ToastUtil.show(AppContexts.getString(R.string.login_phone_no_captcha));
            }
        }
    }

    /**
     * 判断区域为国内还是国外
     *
     * @return "cn" or "other"
     */
    private String getRegion() {
        // Re-derives countryCode from the displayed text. Example: "+86" becomes "86", which
        // returns "cn" and caps the code field at 11 characters; any other code clears the field's
        // filters and returns "other".
        countryCode = getAreaCode();

        if ("86".equals(countryCode)) {
            verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            return "cn";
        } else {
            verifyCodeEdit.setFilters(new InputFilter[]{});
            return "other";
        }
    }

    private String getAreaCode() {
        String areaCode = countryCodeView.getText().toString().trim();
        // Strips every '+', and empty text yields "".
        return TextUtils.isEmpty(areaCode) ? "" : areaCode.replace("+", "");
    }

}
