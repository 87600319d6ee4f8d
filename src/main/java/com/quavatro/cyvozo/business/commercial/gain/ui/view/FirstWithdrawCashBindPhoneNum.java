/*
 * Phone-number binding screen that must succeed before a first cash withdrawal can go ahead. The
 * user picks an area code through the login service's picker and types a number. The verify button
 * RSA-encrypts the number and asks the presenter whether it is already bound; if it is not, a
 * voice code is requested, and its request_id and the captchaSent flag are stored. The OK button
 * sends the bind request with an MD5 signature, then loads the conversion rate, then the bind
 * status, before opening the withdraw-confirm screen. Every failure path calls resetVerifyButton,
 * which clears that shared state and ends the background countdown thread.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.crypto.RsaCipher;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.presenter.FirstWithdrawPresenter;
import com.quavatro.cyvozo.business.user.account.entity.IsPhoneBindModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.helper.CityXmlParser;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.link.CodeMessage;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.InputStream;
import java.security.PublicKey;

public class FirstWithdrawCashBindPhoneNum extends CyvoZoBaseView implements TextWatcher, View.OnClickListener, ConversionBindCallback, LoginCallback {
    private ImageButton backButton;
    private TextView titleView;
    private View areaView;
    private TextView areaCodeView;
    private TextView countryView;
    private InkeEditText phoneEdit;
    private Button verifyButton;
    InkeEditText verifyCodeEdit;
    private TextView verifyTipView;
    private Button okButton;
    private FirstWithdrawPresenter presenter;

    /**
     * Filled by onRateLoaded and read by handleBindModel; while it is still null, handleBindModel
     * treats the withdrawal as failed.
     */
    private ConversionRateModel conversionRate;
    /**
     * Set to true only after a voice-code reply carries a non-empty request_id, and cleared by
     * resetVerifyButton; the OK button refuses to bind while it is false.
     */
    private boolean captchaSent = false;
    /**
     * Holds the request_id from the voice-code reply, which bindPhone sends back; it is reset to
     * an empty string on every failure.
     */
    private String requestId = "";
    /**
     * Enables OK once the code reaches 4 characters and disables it only when the text is null or
     * empty. Lengths 1 to 3 leave the state unchanged: typing "123" keeps it disabled, "1234"
     * enables it, and deleting back to "12" keeps it enabled.
     */
    private TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                FirstWithdrawCashBindPhoneNum.this.okButton.setEnabled(false);
                return;
            }
            String cap = String.valueOf(s);
            if (TextUtils.isEmpty(cap)) {
                FirstWithdrawCashBindPhoneNum.this.okButton.setEnabled(false);
                return;
            }
            if (cap.length() >= 4) {
                FirstWithdrawCashBindPhoneNum.this.okButton.setEnabled(true);
            }
        }
    };
    /**
     * Static, so it is shared by all instances; the countdown thread uses it to run button updates
     * on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Length at which afterTextChanged enables the verify button; the default 8 is replaced by
     * setPhoneNumMaxLength in init.
     */
    private int phoneMaxLength = 8;
    /**
     * Written by the worker thread (reset to 60) and decremented inside runnables posted to the
     * main thread.
     */
    private int countdownSeconds = 60;
    // Counts down on the verify button until it is enabled again
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread, started by the verify click. Each second it posts a label,
            // and the post-decrement shows 60, then 59, and so on. After 60 ticks the count
            // reaches 0, and the next tick restores the button. The loop also exits early as soon
            // as anything enables the button, such as resetVerifyButton.
            FirstWithdrawCashBindPhoneNum.this.countdownSeconds = 60;
            while (!FirstWithdrawCashBindPhoneNum.this.verifyButton.isEnabled()) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    // An interrupt ends the thread without restoring the button's label or enabled
                    // state.
                    return;
                }
                if (FirstWithdrawCashBindPhoneNum.this.countdownSeconds == 0) {
                    FirstWithdrawCashBindPhoneNum.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FirstWithdrawCashBindPhoneNum.this.verifyButton.setEnabled(true);
                            FirstWithdrawCashBindPhoneNum.this.verifyButton.setText(ResourceUtils.getString(R.string.charge_verify));
                        }
                    });
                    break;
                } else {
                    FirstWithdrawCashBindPhoneNum.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FirstWithdrawCashBindPhoneNum.this.verifyButton.setText(String.valueOf(FirstWithdrawCashBindPhoneNum.this.countdownSeconds--) + ResourceUtils.getString(R.string.live_announcement_second));
                        }
                    });
                }
            }
        }
    };

    public FirstWithdrawCashBindPhoneNum(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_first_withdraw_bind_phonenum);
        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(ResourceUtils.getString(R.string.charge_withdraw_bind_phonenum));

        areaView = findViewById(R.id.choose_area);
        areaView.setOnClickListener(this);

        areaCodeView = (TextView)findViewById(R.id.txt_area);
        countryView = (TextView)findViewById(R.id.txt_country);
        phoneEdit = (InkeEditText)findViewById(R.id.edit_phonenum);
        phoneEdit.addTextChangedListener(this);
        verifyButton = (Button)findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(this);
        // Both buttons start disabled and are enabled only by the text watchers or by
        // checkVerifyButton.
        verifyButton.setEnabled(false);

        verifyCodeEdit = (InkeEditText)findViewById(R.id.edit_verifycode);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);
        verifyTipView = (TextView)findViewById(R.id.txt_verifycode_tip);
        verifyTipView.setVisibility(View.GONE);

        okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        okButton.setEnabled(false);

        String areaCode = ResourceUtils.getString(R.string.login_default_areacode);
        // The "+" is stripped because setAreaCode adds it back when it writes the label.
        this.setAreaCode(areaCode.replace("+", ""));
        // Language 2 reads the English area-code file; 1 and any other value read the Chinese one.
        // If open throws, the stream stays null when it is handed to findCityName, and an empty
        // result falls back to the default country string.
        int currentLanguage = getResources().getInteger(R.integer.current_language);
        AssetManager am = getContext().getAssets();
        InputStream is = null;
        try {
            switch (currentLanguage) {
                case 1: {
                    is = am.open("areacode_cn.xml");
                    break;
                }
                case 2: {
                    is = am.open("areacode_en.xml");
                    break;
                }
                default: {
                    is = am.open("areacode_cn.xml");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        String countryName = CityXmlParser.findCityName(is, areaCode);
        if (TextUtils.isEmpty(countryName)) {
            countryName = ResourceUtils.getString(R.string.login_default_country);
        }
        countryView.setText(countryName);

        // The keyboard is requested through a post delayed by 500 ms on this view, not during init
        // itself.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(FirstWithdrawCashBindPhoneNum.this.getContext(), FirstWithdrawCashBindPhoneNum.this.phoneEdit);
            }
        }, 500L);
        // Applies the length limits for the default area code; the presenter is created last, and
        // the click handlers depend on it.
        this.setPhoneNumMaxLength(this.getAreaCode());
        this.presenter = new FirstWithdrawPresenter(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            KeyboardUtils.hideKeyboard((Activity)getContext(), getWindowToken());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                ((CyvoZoBaseActivity)getContext()).onBackPressed();
                break;
            }
            case R.id.choose_area: {
                // Area selection is handed to LoginService; the chosen CityInfo comes back through
                // onLoginResult.
                ServiceCenter.get(LoginService.class).loginWithCallback((Activity)getContext(), this);
                break;
            }
            case R.id.btn_verify: {
                String phonenum = getPhonenum();
                CodeMessage resultCode = CommonUtils.validatePhone(getAreaCode(), phonenum, CommonUtils.getPhoneMaxLength(getAreaCode()));
                boolean isPhoneOk = resultCode.code == 0;
                if (!isPhoneOk) {
                    TipDialogs.showTip(getContext(), ResourceUtils.getString(R.string.login_phone_name_fail));
                } else {
                    try {
                        // Only the local number, without the area code, is RSA-encrypted and
                        // Base64-encoded for the bind check. The button is disabled and the
                        // countdown starts right after the request is sent, before any reply
                        // arrives. A later failure re-enables the button, and the countdown loop
                        // then stops at its next check.
                        InputStream inPublic = this.getContext().getResources().getAssets().open("rsa_public_key.pem");
                        PublicKey publicKey = RsaCipher.loadPublicKey(inPublic);
                        byte encryptByte[] = RsaCipher.encrypt(phonenum.getBytes(), publicKey);
                        String secret = Base64Encoder.encode(encryptByte);
                        this.presenter.checkPhoneBind(secret);
                        verifyButton.setEnabled(false);
                        new Thread(this.countdownRunnable, "getsmscode_hand").start();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        TipDialogs.showTip(this.getContext(), ResourceUtils.getString(R.string.login_phone_get_captcha_fail));
                        this.resetVerifyButton();
                    }
                }
                break;
            }
            case R.id.btn_ok: {
                // The checks run in this order: validateCaptcha must return code 0, then a voice
                // code must have been sent, then the code must be non-empty; only then is the bind
                // request made.
                String code = this.verifyCodeEdit.getText().toString().trim();
                CodeMessage rc = CommonUtils.validateCaptcha(code);
                boolean isOk = rc.code == 0;
                if (!isOk) {
                    TipDialogs.showTipWithConfirm(
                            getContext(),
                            ResourceUtils.getString(R.string.login_phone_captcha_fail),
                            new InkeDialogOneButton.OnConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    FirstWithdrawCashBindPhoneNum.this.verifyCodeEdit.setText("");
                                }
                            }
                    );
                    return;
                } else if (!captchaSent) {
                    TipDialogs.showTip(this.getContext(), ResourceUtils.getString(R.string.login_phone_no_captcha));
                } else if (TextUtils.isEmpty(code)) {
                    TipDialogs.showTip(this.getContext(), ResourceUtils.getString(R.string.input_verifycode));
                } else {
                    String areaCode = getAreaCode();
                    if (!TextUtils.isEmpty(areaCode)) {
                        areaCode = areaCode.replace("+", "");
                    }
                    String phoneNumStr = getPhonenum();
                    // The full number is the area-code digits followed by the local number; for
                    // example "+44" and "7700900123" become "447700900123".
                    phoneNumStr = areaCode + phoneNumStr;
                    // Signed as phone#code#uid#session
                    String secretStr = phoneNumStr + "#" + code + "#" + UserManager.getInstance()
                            .getUid() + "#" + UserManager.getInstance().getSession();
                    try {
                        InputStream inPublic = this.getContext().getResources().getAssets().open("rsa_public_key.pem");
                        PublicKey publicKey = RsaCipher.loadPublicKey(inPublic);
                        // The full number is RSA-encrypted and Base64-encoded, and the signature
                        // is the MD5 of the '#'-joined string. An exception here is only logged:
                        // no tip is shown and the button state is left unchanged.
                        byte encryptByte[] = RsaCipher.encrypt(phoneNumStr.getBytes(), publicKey);
                        String phone = Base64Encoder.encode(encryptByte);
                        String secret = Md5Utils.md5OfBytes(secretStr.getBytes());
                        this.presenter.bindPhone(this.requestId, phone, code, secret);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            }
        }
    }

    /**
     * Confirming this dialog finishes the host Activity, so every path that fails the withdrawal
     * leaves the screen.
     */
    private void showWithdrawFailDialog() {
        TipDialogs.showTipWithConfirm(
                getContext(),
                ResourceUtils.getString(R.string.login_withdraw_cash_fail),
                new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        ((Activity)getContext()).finish();
                    }
                }
        );
    }

    /**
     * Final step after a successful bind. When min_money is above today_money, a toast names the
     * minimum and the screen closes. Otherwise the confirm screen opens with today_money if money
     * is at least today_money, and with min_money if it is not. For example, money 50, today 30
     * and min 10 gives 30, while money 20, today 30 and min 10 gives 10.
     */
    private void handleBindModel(ConversionIsBindModel model) {
        if (model != null && model.dm_error == 0) {
            if (this.conversionRate == null) {
                this.showWithdrawFailDialog();
            } else if (this.conversionRate.min_money > this.conversionRate.today_money) {
                ToastUtils.showToast(ResourceUtils.formatString(R.string.charge_withdraw_no_enough_money, String.valueOf(this.conversionRate.min_money)));
                ((Activity)this.getContext()).finish();
            } else {
                ((Activity)this.getContext()).finish();
                DMGT.openWithDrawConfirm(
                        getContext(),
                        model,
                        this.conversionRate.money >= this.conversionRate.today_money ? this.conversionRate.today_money : this.conversionRate.min_money
                );
            }
        } else {
            this.showWithdrawFailDialog();
        }
    }

    /**
     * Enabling the button makes the countdown thread exit at its next check, because its loop runs
     * only while the button is disabled. The label is restored through a post delayed by 1000 ms
     * rather than set directly.
     */
    private void resetVerifyButton() {
        this.requestId = "";
        this.captchaSent = false;
        verifyButton.setEnabled(true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FirstWithdrawCashBindPhoneNum.this.verifyButton.setText(ResourceUtils.getString(R.string.charge_verify));
            }
        }, 1000);
    }

    @Override
    public void onLoginResult(CityInfo info) {
        if (info != null) {
            setLoginInfo(info, true);
        }
    }

    /**
     * Updates the area code label, the country and the length limits. With check set, it
     * re-validates the number already typed. It then stores the area code and country name under
     * the keys exactly as spelled, committing after each put.
     */
    protected void setLoginInfo(CityInfo info, boolean check) {
        if (info != null) {
            setAreaCode(info.areaCode);
            countryView.setText(info.countryName);

            this.setPhoneNumMaxLength(getAreaCode());
            if (check) {
                checkVerifyButton(getPhonenum());
            }
            PreferenceManager.getInstance().putString("reigster_phonenum_area_code", info.areaCode);
            PreferenceManager.getInstance().commit();
            PreferenceManager.getInstance().putString("reigster_phonenum_countryname", info.countryName);
            PreferenceManager.getInstance().commit();
        }
    }

    /**
     * Both limits come from CommonUtils for the given area code: the edit field's limit and the
     * length threshold used by afterTextChanged.
     */
    private void setPhoneNumMaxLength(String areaCode) {
        this.phoneEdit.setMaxLength(CommonUtils.getPhoneMinLength(areaCode));
        this.phoneMaxLength = CommonUtils.getPhoneMaxLength(areaCode);
    }

    protected String getPhonenum() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * Returns the label text, which includes the leading "+"; callers that build the full number
     * strip it themselves.
     */
    protected String getAreaCode() {
        return areaCodeView.getText().toString().trim();
    }

    protected void setAreaCode(String areaCode) {
        areaCodeView.setText("+" + areaCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * While the label shows a countdown instead of the verify text, the button is kept disabled;
     * otherwise it is enabled only when validatePhone returns code 0.
     */
    private void checkVerifyButton(String phoneNumStr) {
        boolean isOk;
        if (!this.verifyButton.getText().toString().equals(ResourceUtils.getString(R.string.charge_verify))) {
            this.verifyButton.setEnabled(false);
        } else {
            CodeMessage rc = CommonUtils.validatePhone(getAreaCode(), phoneNumStr, CommonUtils.getPhoneMaxLength(this.getAreaCode()));
            isOk = rc.code == 0;
            verifyButton.setEnabled(isOk);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            verifyButton.setEnabled(false);
            return;
        } else if (!this.verifyButton.getText().toString().equals(ResourceUtils.getString(R.string.charge_verify))) {
            this.verifyButton.setEnabled(false);
            return;
        }
        String phoneNumStr = String.valueOf(s);
        if (phoneNumStr.length() >= phoneMaxLength) {
            verifyButton.setEnabled(true);
        } else {
            verifyButton.setEnabled(false);
        }
    }

    @Override
    public void onRateLoaded(ConversionRateModel conversionRate) {
        if (conversionRate == null || conversionRate.dm_error != 0) {
            this.showWithdrawFailDialog();
        } else {
            this.conversionRate = conversionRate;
            this.presenter.loadConversionIsBind();
        }
    }

    @Override
    public void getConversionRateFail() {
        this.showWithdrawFailDialog();
    }

    @Override
    public void onIsBindLoaded(ConversionIsBindModel bindModel) {
        this.handleBindModel(bindModel);
    }

    @Override
    public void getConversionIsBindFail() {
        this.showWithdrawFailDialog();
    }

    @Override
    public void onPhoneBindStatusLoaded(IsPhoneBindModel bindModel) {
        if (bindModel != null && bindModel.dm_error == 0) {
            if (bindModel.bind) {
                TipDialogs.showTip(getContext(), bindModel.error_msg);
                this.resetVerifyButton();
            } else {
                String phoneNumStr = getPhonenum();
                String areaCode = getAreaCode();
                if (!TextUtils.isEmpty(areaCode)) {
                    areaCode = areaCode.replace("+", "");
                }
                phoneNumStr = areaCode + phoneNumStr;
                String region;
                if (CommonUtils.isValidPhone(this.getAreaCode(), phoneNumStr)) {
                    region = "cn";
                } else {
                    region = "other";
                }
                try {
                    InputStream inPublic = this.getContext().getResources().getAssets().open("rsa_public_key.pem");
                    PublicKey publicKey = RsaCipher.loadPublicKey(inPublic);
                    byte encryptByte[] = RsaCipher.encrypt(phoneNumStr.getBytes(), publicKey);
                    String rsaPhoneNumStr = Base64Encoder.encode(encryptByte);
                    String secretStr = phoneNumStr + "#" + UserManager.getInstance()
                            .getUid() + "#" + UserManager.getInstance().getSession();
                    String secret = Md5Utils.md5OfBytes(secretStr.getBytes());
                    this.presenter.requestPhoneVoiceCode(rsaPhoneNumStr, region, secret);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            // The default error text is replaced by the server's error_msg whenever a model came
            // back at all, even if that message is empty.
            String errmsg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
            if (bindModel != null) {
                errmsg = bindModel.error_msg;
            }

            TipDialogs.showTip(getContext(), errmsg);
            this.resetVerifyButton();
        }
    }

    @Override
    public void getConversionIsBindPhoneFail() {
        TipDialogs.showTip(getContext(), ResourceUtils.getString(R.string.login_phone_get_captcha_fail));
        this.resetVerifyButton();
    }

    @Override
    public void onVoiceCodeLoaded(PhoneVoiceCodeModel codeModel) {
        if (codeModel != null && codeModel.dm_error == 0) {
            if (codeModel.bind) {
                TipDialogs.showTip(getContext(), codeModel.error_msg);
                this.resetVerifyButton();
            } else if (TextUtils.isEmpty(codeModel.request_id)) {
                TipDialogs.showTip(getContext(), codeModel.error_msg);
                this.resetVerifyButton();
            } else {
                this.requestId = codeModel.request_id;
                this.verifyTipView.setVisibility(View.VISIBLE);
                this.captchaSent = true;
            }
        } else {
            String errmsg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
            if (codeModel != null) {
                errmsg = codeModel.error_msg;
            }

            TipDialogs.showTip(getContext(), errmsg);
            this.resetVerifyButton();
        }
    }

    @Override
    public void getConversionPhoneVoiceCodeFail() {
        TipDialogs.showTip(getContext(), ResourceUtils.getString(R.string.login_phone_get_captcha_fail));
        this.resetVerifyButton();
    }

    @Override
    public void onPhoneBound(IsPhoneBindModel bindModel) {
        if (bindModel != null && bindModel.dm_error == 0) {
            this.presenter.loadConversionRate();
        } else {
            String errmsg = ResourceUtils.getString(R.string.login_bind_fail);
            if (bindModel != null) {
                errmsg = bindModel.error_msg;
            }
            TipDialogs.showTip(getContext(), errmsg);
        }
    }

    @Override
    public void getConversionBindPhoneFail() {
        TipDialogs.showTip(getContext(), ResourceUtils.getString(R.string.login_bind_fail));
    }
}
