/*
 * Runs a phone check for a device with a short code. setData fills in the country code and phone
 * number. A tap on the count-down view requests a code and stores the returned request id in
 * requestId. The next button sends that id, the typed code and the number to
 * DeviceSafeNetManager.turnDeviceSecurityWithCode. The outcome ends the host
 * DeviceFirstTelVertifyActivity with result code 2 and an IS_VERIFY_OK extra. The click handler
 * and the callbacks share requestId, countryCode and phone, so setData must run and a code must be
 * fetched before a submit can go out.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.view.InkeCountDownTextView;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.user.account.entity.ReBindPhoneModel;
import com.quavatro.cyvozo.business.user.account.entity.ShortCodeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 首次进入设备需要先进行手机号码验证
 */
public class DeviceFirstTelVerifyView extends CyvoZoBaseView implements TextWatcher, View.OnClickListener {
    /**
     * Set from getContext() in initViews. The back button and the rebind callback use it to finish
     * the host activity, and only do so when it is an Activity.
     */
    private Context context;
    private TextView titleView; //标题
    private ImageButton backButton; //返回键
    private TextView countryCodeView; //国家代码
    private TextView phoneNumView; //手机号码
    private InkeCountDownTextView countDownView; //验证码倒计时按钮
    private TextView phoneUnavailableView; //手机号不可用链接
    private Button nextButton; //验证下一步
    private EditText verifyCodeEdit; //校验码输入框

    /**
     * Written only by captchaCallback when a response carries a ShortCodeModel. It stays null
     * until then, and hasData will not submit while it is empty.
     */
    private String requestId; //校验码请求会话id
    /**
     * Set trimmed by setData. getRegion overwrites it with the digits read back from
     * countryCodeView.
     */
    private String countryCode;
    private String phone;

    /**
     * Both constructors call initViews, so every view field exists before setData or any click
     * arrives.
     */
    public DeviceFirstTelVerifyView(Context context) {
        super(context);
        initViews();
    }

    public DeviceFirstTelVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        // The layout must be set before the findViewById lookups below, or they find nothing.
        setContentView(R.layout.activity_device_tel_vertify);
        context = getContext();

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(AppContexts.getString(R.string.phone_unbind_title));

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        countryCodeView = (TextView) findViewById(R.id.tv_unbind_country_code);
        // This default area code shows until setData replaces it with "+" and the given country
        // code.
        countryCodeView.setText(AppContexts.getString(R.string.login_default_areacode));

        phoneNumView = (TextView) findViewById(R.id.tv_unbind_phone_num);

        countDownView = (InkeCountDownTextView) findViewById(R.id.check_bind_count_down);
        countDownView.setTime(60);
        countDownView.setOnClickListener(this);

        phoneUnavailableView = (TextView) findViewById(R.id.tv_phone_num_unavailable);
        phoneUnavailableView.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.rbtn);
        // Starts disabled, and afterTextChanged enables it once the code field holds at least one
        // character.
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(AppContexts.getString(R.string.global_next));
        nextButton.setOnClickListener(this);

        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeEdit.addTextChangedListener(this);
        verifyCodeEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before dispatch, so a double tap cannot send two code
        // requests or two submits.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                if (context != null && context instanceof Activity) {
                    ((CyvoZoBaseActivity) context).finish();
                }
                break;
            case R.id.check_bind_count_down:
                // The count-down view itself is the trigger for requesting a new short code.
                getVeriftyCode();
                break;
            case R.id.rbtn:
                hasData();
                break;
            case R.id.tv_phone_num_unavailable:
                DMGT.noOp(getContext());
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
        // Holds the length of the text, not the code. Typing "1" gives 1 and enables next;
        // clearing the field gives 0 and disables it.
        int code = s.toString().length();
        if (code > 0) {
            //输入控件的校验码有数据
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    //完成验证，带结果值结束当前Activity
    private void finishWithResult(boolean isVerifyOk) {
        // The view must be hosted by DeviceFirstTelVertifyActivity, or the casts below throw
        // ClassCastException. The caller receives result code 2 with the boolean under
        // IS_VERIFY_OK.
        Intent intent = new Intent();
        intent.putExtra("IS_VERIFY_OK", isVerifyOk);
        ((DeviceFirstTelVertifyActivity) getContext()).setResult(2, intent);
        ((DeviceFirstTelVertifyActivity) getContext()).finish();
    }

    //夹带参数入口
    public void setData(String countryCode, String phone) {
        // Both arguments must be non-null, since trim() is called on them. The trimmed values are
        // what later requests send.
        this.phone = phone.trim();
        this.countryCode = countryCode.trim();

        if (countryCodeView != null) {
            // For example, countryCode "86" shows "+86", and getAreaCode later strips this back to
            // "86".
            countryCodeView.setText("+" + this.countryCode);
        }

        if (phoneNumView != null) {
            phoneNumView.setText(this.phone);
        }
    }

    //请求验证
    private void getVeriftyCode() {
        // Java evaluates arguments left to right, so countryCode + phone is built before
        // getRegion() rewrites countryCode. The number sent therefore uses the value from setData,
        // for example "86" + "123" gives "86123". The result goes to captchaCallback.
        PhoneLoginCtrl.requestUpdatePhoneCode(captchaCallback, countryCode + phone, getRegion(), "3").subscribe();
    }

    //绑定当前手机号到新设备
    private void hasData() {
        if (verifyCodeEdit != null) {
            // The typed code is trimmed, and may be empty if the user typed only spaces.
            String code = verifyCodeEdit.getText().toString().trim();
            // An empty requestId means no code request has succeeded yet, so it shows
            // login_phone_no_captcha instead of submitting.
            if (!TextUtils.isEmpty(requestId)) {
                Observable<BeanResponse<BaseModel>> req_verify = DeviceSafeNetManager.
                        turnDeviceSecurityWithCode("1",
                                requestId,
                                code,
                                countryCode + phone,
                                null);

                // Drops null responses and responses without data. In that case there is no toast
                // and no finish, and the screen stays open.
                req_verify.filter(new Func1<BeanResponse<BaseModel>, Boolean>() {
                    @Override
                    public Boolean call(BeanResponse<BaseModel> model) {
                        return (model != null && model.getData() != null);
                    }
                }).doOnNext(new Action1<BeanResponse<BaseModel>>() {
                    @Override
                    public void call(BeanResponse<BaseModel> model) {
                        // A dm_error of 0 in the data counts as success. Any other value shows the
                        // server message and finishes with false, so a rejected code closes the
                        // screen rather than allowing a retry.
                        if (model.getData().dm_error == 0) {
                            ToastUtil.show("设备绑定成功");
                            finishWithResult(true);
                        } else {
                            ToastUtil.show(model.errorMessage);
                            finishWithResult(false);
                        }
                    }
                }).subscribe(new DefaultSubscriber("DeviceFirstTelVerifyView bindDev()"));


            } else {
                ToastUtil.show(AppContexts.getString(R.string.login_phone_no_captcha));
            }
        }
    }

    //获取手机注册区域
    private String getRegion() {
        // Returns "" for area code 86 and "other" for anything else. As a side effect it refreshes
        // countryCode from the view, and for 86 caps verifyCodeEdit at 11 characters. Example: the
        // view shows "+86", getAreaCode gives "86", so the region is "" and the filter is added.
        String region = "";
        countryCode = getAreaCode();
        if ("86".equals(countryCode)) {
            //区号为86时，校验码输入框长度限制为11位
            region = "";
            verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else {
            region = "other";
        }
        return region;
    }

    //获取区域编号
    private String getAreaCode() {
        // Reads the displayed text, not the countryCode field.
        String areaCode = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCode)) {
            // Example: "+852" becomes "852". Empty text is returned as "".
            areaCode = areaCode.replace("+", "");
        }
        return areaCode;
    }

    //请求验证码回调
    private HttpCallback<BeanResponse<ShortCodeModel>> captchaCallback =
            new HttpCallback<BeanResponse<ShortCodeModel>>() {

                @Override
                public void onSuccess(BeanResponse<ShortCodeModel> rsp) {
                    handleShortCode(rsp);
                }

                @Override
                public void onFail(int errCode, String msg) {
                    // Resets the countdown on every failure, so the user can request again at
                    // once.
                    countDownView.reset();
                    // Error 604 shows a persistent one-button dialog with login_session_timeout.
                    // Confirming logs out and starts login. The early return skips the toast
                    // below.
                    if (errCode == 604) {
                        DialogUtils.showPersistentOneButton
                                (getContext(), AppContexts.getString(R.string.login_session_timeout),
                                        AppContexts.getString(R.string.confirm), new InkeDialogOneButton.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(Dialog dialog) {
                                                UserManager.getInstance().logout();
                                                ServiceCenter.resolve(LoginService.class).login(getContext());
                                            }
                                        });
                        return;
                    }
                    // An error code of 0 produces no toast.
                    if (errCode != 0) {
                        ToastUtil.show(msg);
                    }
                }

                public void handleShortCode(BeanResponse<ShortCodeModel> rsp) {
                    // A null response or missing data shows the failure toast and leaves requestId
                    // as it was, so an earlier id stays usable.
                    if (rsp == null) {
                        ToastUtil.show(AppContexts.getString(R.string.login_phone_get_captcha_fail));
                        return;
                    } else {
                        ShortCodeModel model = rsp.getData();
                        if (model == null) {
                            ToastUtil.show(AppContexts.getString(R.string.login_phone_get_captcha_fail));
                        } else {
                            // A new id replaces any earlier one, so hasData always submits the
                            // latest request id.
                            requestId = model.request_id;
                        }
                    }
                }
            };

    //绑定当前手机号到新设备回调
    private HttpCallback<BeanResponse<ReBindPhoneModel>> rebindCallback =
            new HttpCallback<BeanResponse<ReBindPhoneModel>>() {

                @Override
                public void onSuccess(BeanResponse<ReBindPhoneModel> rsp) {
                    handleRebind(rsp);
                }

                @Override
                public void onFail(int errCode, String msg) {
                    if (errCode == 604) {
                        DialogUtils.showPersistentOneButton
                                (getContext(), AppContexts.getString(R.string.login_session_timeout),
                                        AppContexts.getString(R.string.confirm), new InkeDialogOneButton.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(Dialog dialog) {
                                                UserManager.getInstance().logout();
                                                ServiceCenter.resolve(LoginService.class).login(getContext());
                                            }
                                        });
                    } else if (300001 == errCode) {
                        ToastUtil.show(AppContexts.getString(R.string.account_captcha_invalid));
                    } else {
                        ToastUtil.show(msg);
                    }
                }

                public void handleRebind(BeanResponse<ReBindPhoneModel> rsp) {
                    if (rsp == null) {
                        return;
                    }
                    ReBindPhoneModel model = rsp.getData();
                    // Returns without action on a null response, null data or a nonzero dm_error.
                    // Only success calls bindAccount with "FROM_REBIND" and then finishes the host
                    // activity.
                    if (model == null || model.dm_error != 0) {
                        return;
                    }
                    ServiceCenter.resolve(LoginService.class).bindAccount(getContext(), "FROM_REBIND");
                    if (context != null && context instanceof Activity) {
                        ((CyvoZoBaseActivity) context).finish();
                    }
                }
            };
}
