/*
 * Drives a phone-verification screen that collects a country code, phone number and SMS/voice
 * code, then submits them to lift a block on the UID set through setRelieveUid. onLoad binds the
 * views and must run before any other method, since every handler reads the bound widgets. Tapping
 * the countdown requests a code through PhoneLoginCtrl, and voiceCodeCallback stores the returned
 * requestId and sets codeRequested. The login button then sends the RSA-encrypted phone, its MD5
 * secret, the requestId and the typed code. On success, bindCallback triggers LoginService login
 * and closes the host activity. The country code label is the single source for the area code read
 * by every request builder.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.InkeCountDownTextView;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Utils;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.login.ui.dialog.country.ChooseCountryDialog;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.audio.CityXmlParser;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.mechanism.log.LoginTracker;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.CountryChosenListener;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

/**
 * Title: PhoneVerifyView
 * <p/>
 * Description:手机验证码登陆界面
 */
public class PhoneVerifyView extends CyvoZoBaseView implements TextWatcher, View.OnClickListener, CountryChosenListener {
    private static final String TAG = PhoneVerifyView.class.getSimpleName();
    public static int defaultValue = 0;
    private TextView titleView;
    private ImageButton backButton;
    private RelativeLayout chooseAreaLayout;
    private TextView countryCodeView;
    private TextView countryNameView;
    private InkeEditText phoneEdit;
    private InkeCountDownTextView countDownView;
    private InkeEditText verifyCodeEdit;
    private Button loginButton;
    private Context context;
    private String areaCode;
    private int phoneMaxLength = 8;

    /**
     * Empty until a code request succeeds with data; resetRequestState clears it again, so the
     * unlock call sends whatever id the latest request left here.
     */
    private String requestId = "";//请求验证码成功返回

    private Handler handler = new Handler();

    /**
     * Read only by verifyCodeWatcher, so a change here affects the login button only on the next
     * edit of the code field.
     */
    private boolean codeRequested = false;//是否请求过验证码

    /**
     * Stays 0 unless the host calls setRelieveUid before the user taps login.
     */
    private int relieveUid = 0;//要解锁的UID

    private TextWatcher verifyCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Disables login when the code field is null or empty, or when no code request has
            // been answered yet; enables it otherwise. The visibility check leaves a hidden button
            // untouched.
            if (s == null || s != null && s.toString().length() == 0 || !codeRequested) {
                if (PhoneVerifyView.this.loginButton.getVisibility() == View.VISIBLE)
                    PhoneVerifyView.this.loginButton.setEnabled(false);
            } else {
                if (PhoneVerifyView.this.loginButton.getVisibility() == View.VISIBLE)
                    PhoneVerifyView.this.loginButton.setEnabled(true);
            }
        }
    };

    public PhoneVerifyView(Context context) {
        super(context);
        this.context = context;
    }

    public PhoneVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // The layout must be inflated before the findViewById calls below, or each lookup returns
        // null.
        setContentView(R.layout.phone_verify);


        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(this.getResources().getString(R.string.login_phone_self_help_title));
        backButton = (ImageButton) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        loginButton = (Button) this.findViewById(R.id.btn_phone_login);
        loginButton.setOnClickListener(this);
        // Starts disabled; only verifyCodeWatcher or a failed unlock response turns it back on.
        loginButton.setEnabled(false);

        // 选择国家区号
        chooseAreaLayout = (RelativeLayout) this.findViewById(R.id.phone_login_choose_area);
        chooseAreaLayout.setOnClickListener(this);

        countryCodeView = (TextView) this.findViewById(R.id.tv_phone_login_country_code);
        countryNameView = (TextView) this.findViewById(R.id.tv_phone_login_country);

        phoneEdit = (InkeEditText) this.findViewById(R.id.edit_phone_login_phonenum);

        countDownView = (InkeCountDownTextView) this.findViewById(R.id.check_bind_count_down);
        // Disabled until afterTextChanged sees a phone number of acceptable length for the current
        // area code.
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(this);
        countDownView.setTime(60);

        phoneEdit.addTextChangedListener(this);
        verifyCodeEdit = (InkeEditText) this.findViewById(R.id.edit_phone_login_verifycode);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);

        // This local shadows the areaCode field. The label gets the value with "+" stripped, while
        // the country lookup below receives the resource string as read.
        String areaCode = AppContexts.getString4(R.string.login_default_areacode);
        setAreaCode(areaCode.replace("+", ""));

        int currentLanguage = getResources().getInteger(R.integer.current_language);
        AssetManager am = getContext().getAssets();
        InputStream countryInputStream = null;
        try {
            String xmlFile = null;
            // Language value 2 selects the English asset; 1 and any other value fall back to the
            // Chinese asset.
            switch (currentLanguage) {
                case 1:
                    xmlFile = "areacode_cn.xml";
                    break;
                case 2:
                    xmlFile = "areacode_en.xml";
                    break;
                default:
                    xmlFile = "areacode_cn.xml";
                    break;
            }
            // If opening fails, the exception is only printed and the stream stays null when it is
            // handed to the parser.
            countryInputStream = am.open(xmlFile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String countryName = CityXmlParser.findKeyByCode(countryInputStream, areaCode);
        // Falls back to a default country name when the lookup finds nothing.
        if (TextUtils.isEmpty(countryName)) {
            countryName = AppContexts.getString4(R.string.login_default_country);
        }
        countryNameView.setText(countryName);

        // Shows the keyboard 500 ms after loading; onRelease removes this pending runnable.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils.showSoftInput4(getContext(), phoneEdit);
            }
        }, 500);
        // Reads the code back from the label, so the length limit matches what is displayed.
        setPhoneNumMaxLength(getAreaCode());

    }

    @Override
    public void onClick(View v) {
        // Repeated taps that ClickFilter judges too fast are dropped before any branch runs.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                closeActivity();
                break;
            case R.id.btn_phone_login:
                if (!(Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK)) {
                    ToastUtil.show(getContext().getResources().getString(R.string
                            .network_no_avaliable_check));
                    return;
                }

                // Sends the unlock request with the encrypted phone, the MD5 secret, the stored
                // requestId and the typed code. Responses are delivered on the Android main thread
                // to bindCallback.
                PhoneLoginCtrl.relieveBlack(
                        null,
                        relieveUid,
                        getPhone(),
                        getSecret(),
                        requestId,
                        getPhoneCode()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(bindCallback).subscribe(new DefaultSubscriber("PhoneVerifyView-->PhoneLoginCtrl.relieveBlack"));
                // Blocks double submission; bindCallback re-enables the button when the unlock is
                // refused.
                loginButton.setEnabled(false);
                break;
            case R.id.check_bind_count_down:
                // Disabled at once so a second tap cannot fire another request; it is re-enabled
                // only on the offline path here.
                countDownView.setEnabled(false);
                if (!(Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK)) {
                    countDownView.setEnabled(true);
                    ToastUtil.show(getContext().getResources().getString(R.string
                            .network_no_avaliable_check));
                    return;
                }

                // The region comes from getRegion, and the literal "unlock" is passed as the last
                // argument.
                PhoneLoginCtrl.requestPhoneVoiceCode(voiceCodeCallback, getPhone(), getRegion(), getSecret(), "unlock").subscribe(new DefaultSubscriber("PhoneVerifyView-->PhoneLoginCtrl.phoneSmsCode"));
                break;
            case R.id.phone_login_choose_area:
                ChooseCountryDialog dialog = new ChooseCountryDialog((Activity) getContext());
                dialog.setOnCountryChosenListener(this);
                dialog.show();

                break;
        }
    }

    private void closeActivity() {
        // Only an CyvoZoBaseActivity host is finished; otherwise nothing happens.
        if (context != null && context instanceof CyvoZoBaseActivity) {
            ((CyvoZoBaseActivity) context).finish();
        }
    }

    /**
     * 手机号输入框长度控制
     */
    private void setPhoneNumMaxLength(String areaCode) {
        // The strict length caps what the field accepts, while the looser length is kept in
        // phoneMaxLength. Both lookups take the code with "+" prepended.
        phoneEdit.setMaxLength(UserViewHelper.getPhoneLengthForAreaStrict("+" + areaCode));
        phoneMaxLength = UserViewHelper.getPhoneLengthForArea("+" + areaCode);
    }

    /**
     * 返回请求头中的地区
     */
    private String getRegion() {
        // Also overwrites the areaCode field as a side effect. Only "86" maps to "cn"; any other
        // code, including an empty one, maps to "other".
        areaCode = getAreaCode();
        return "86".equals(areaCode) ? "cn" : "other";
    }

    /**
     * 去除"+"后的区号
     */
    private String getAreaCode() {
        String areaCode = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCode)) {
            // Strips every "+", so "+86" becomes "86"; an empty label is returned as is.
            areaCode = areaCode.replace("+", "");
        }
        return areaCode;
    }

    /**
     * 返回经RSA加密的带区号的手机号
     */
    private String getPhone() {
        String phone = phoneEdit.getText().toString().trim();
        // The area code is prefixed without a separator, e.g. "86" and "13800138000" become
        // "8613800138000" before encryption and Base64.
        phone = getAreaCode() + phone;
        String rsaPhone = "";
        try {
            InputStream inPublic = getContext().getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaUtils.loadPublicKey(inPublic);
            byte[] encryptByte = RsaUtils.encryptBytes(phone.getBytes(Charset.forName("UTF-8")), publicKey);
            rsaPhone = Base64Utils.encode(encryptByte);
        } catch (Exception e) {
            // 加密失败时返回空串
        }
        return rsaPhone;
    }

    /**
     * 返回用户输入的验证码
     */
    private String getPhoneCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    /**
     * 返回请求的Secret
     */
    private String getSecret() {
        // Uses the same concatenation as getPhone but hashes it, e.g. the MD5 of "8613800138000".
        String codeSecret = getAreaCode() + phoneEdit.getText().toString().trim();
        return Md5Utils.md5OfBytes(codeSecret.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void onCountryChosen(CityInfo info) {
        // A null choice is ignored, so the displayed country stays unchanged.
        if (info != null)
            updateCountry(info, true);
    }

    protected void setAreaCode(String areaCode) {
        countryCodeView.setText("+" + areaCode);
    }

    protected void updateCountry(CityInfo info, boolean check) {
        if (info != null) {
            // The field, label, name and length limit are all updated from the same CityInfo so
            // they stay consistent.
            areaCode = info.areaCode;
            setAreaCode(info.areaCode);
            countryNameView.setText(info.countryName);
            setPhoneNumMaxLength(info.areaCode);
            // Changing the country does not change the phone text, so the watcher is called
            // directly to recheck the countdown rule. For example, moving from 86 to another code
            // with 5 digits typed enables the countdown.
            afterTextChanged(phoneEdit.getText());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.toString().length();
        areaCode = getAreaCode();
        if ("86".equals(areaCode)) {
            // For 86 the countdown is enabled only at exactly 11 characters; for example, 10 or 12
            // digits leave it disabled.
            if (length == 11) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        } else {
            // Any other area code accepts any non-empty number.
            if (length > 0) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        }
    }


    private HttpCallback<BeanResponse<PhoneVoiceCodeModel>> voiceCodeCallback = new HttpCallback<BeanResponse<PhoneVoiceCodeModel>>() {

        @Override
        public void onSuccess(BeanResponse<PhoneVoiceCodeModel> response) {
            handleVoiceCodeResponse(response);
        }

        void handleVoiceCodeResponse(BeanResponse<PhoneVoiceCodeModel> rsp) {
            // A null response is ignored and leaves codeRequested unchanged.
            if (rsp == null) {
                return;
            }

            // Set for every non-null response, including one without data; login still waits for
            // text in the code field.
            codeRequested = true;

            PhoneVoiceCodeModel model = rsp.getData();
            String errmsg;
            String errCode;
            if (model == null) {

                // Without data the requestId is cleared and the countdown reset, so the user can
                // ask again.
                resetRequestState();

                errmsg = AppContexts.getString4(R.string.login_phone_get_captcha_fail);
                errCode = "-1";
                LoginTracker.trackLoginAuthPhone(errCode, errmsg);

                DialogUtils.showTip(getContext(), errmsg);
                if (countDownView != null) {
                    countDownView.reset();
                }
            } else {
                errmsg = model.error_msg;
                errCode = "" + model.dm_error;
                LoginTracker.trackLoginAuthPhone(errCode, errmsg);
                // After the server's own error code and message, a second event with code "0" is
                // recorded.
                LoginTracker.trackLoginAuthPhone("0", "");

                // Kept for the later unlock request sent by the login button.
                requestId = model.request_id;
            }
        }

        @Override
        public void onFail(int code, String msg) {
            codeRequested = false;

            // An empty message or code -1 is replaced by the generic captcha-failure string.
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = AppContexts.getString4(R.string.login_phone_get_captcha_fail);
            }
            DialogUtils.showTip(getContext(), msg);

            LoginTracker.trackLoginAuthPhone("-1", msg);

            // Clears the requestId so an id from an earlier request is not sent with the next
            // unlock.
            resetRequestState();
        }
    };

    private void resetRequestState() {
        requestId = "";

        // The view is checked for null before reset is called.
        if (countDownView != null) {
            countDownView.reset();
        }
    }

    private rx.functions.Action1<BeanResponse<BaseModel>> bindCallback = new rx.functions.Action1<BeanResponse<BaseModel>>() {
        @Override
        public void call(BeanResponse<BaseModel> rsp) {
            handleBindResult(rsp);
        }

        void handleBindResult(BeanResponse<BaseModel> rsp) {
            if (rsp == null)
                return;

            // Success requires both the outer response and its nested data to report success; a
            // null data object counts as failure.
            if (rsp.isSuccess() && rsp.getData() != null && rsp.getData().isSuccess()) {
                // Starts the login through LoginService before the host activity is finished.
                ServiceCenter.resolve(LoginService.class).login(getContext());

                closeActivity();
            } else {
                // Lets the user retry after a refused unlock; a tip is shown only when the server
                // sent a message.
                loginButton.setEnabled(true);
                if (!TextUtils.isEmpty(rsp.getMessage())) {
                    DialogUtils.showTip(getContext(), rsp.getMessage());
                }
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Hides the keyboard for every touch that passes through this view. Failures, such as
            // a context that is not an Activity, are only printed.
            KeyboardUtils.hideSoftInput((Activity) getContext(), getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defers to super, so hiding the keyboard never consumes the touch.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onRelease() {
        // Passing null removes every pending callback, including the delayed keyboard runnable
        // posted in onLoad.
        handler.removeCallbacksAndMessages(null);
        super.onRelease();
    }

    /**
     * 设置要解锁的UID
     */
    public void setRelieveUid(int uid) {
        // Must be set before the user taps login, because the unlock request reads this value when
        // it is sent.
        this.relieveUid = uid;
    }

}
