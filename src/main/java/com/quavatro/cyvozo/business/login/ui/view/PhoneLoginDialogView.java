/*
 * Runs a phone-number form that either logs in, binds a phone to the current account, or rebinds
 * it, depending on the loginFrom value. The user picks an area code, types a number, taps the
 * countdown view to request a code, then types the code and taps the login button. Each code
 * request's callback stores the server's request_id in requestId, and the later login, bind or
 * rebind call sends it back. Login and bind send the number RSA-encrypted and Base64-encoded,
 * together with MD5 digests built from the area code, number and code. The shared flags codeSent
 * and canSubmitBind decide when the button may be used, and each successful flow saves the number
 * and finishes the hosting activity.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.crypto.RsaCipher;
import com.quavatro.cyvozo.business.login.model.LoginModel;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.business.login.task.PostLoginHandler;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialog;
import com.quavatro.cyvozo.business.login.ui.dialog.country.ChooseCountryDialog;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.business.user.account.entity.ShortCodeModel;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.business.user.account.model.manager.PhoneBindGuideConfigManager;
import com.quavatro.cyvozo.business.user.account.ui.PhoneBindedActivity;
import com.quavatro.cyvozo.business.user.auth.AuthManager;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowListLoader;
import com.quavatro.cyvozo.business.user.visitor.manager.VisitorManager;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.event.ActionEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.StartSignal;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.log.LoginTracker;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

public class PhoneLoginDialogView extends CyvoZoBaseView implements TextWatcher, View.OnClickListener, LoginCallback {

    /**
     * Shows the area code with a leading "+". getAreaCode reads this text back and strips the
     * plus, so the view, not the areaCode field, is where the current area code is read from.
     */
    private TextView countryCodeView;
    private InkeEditText phoneEdit;
    /**
     * Disabled until afterTextChanged judges the number complete. A click disables it again while
     * the code request is made.
     */
    private LoginDialogCountDownTextView countDownView;
    private InkeEditText verifyCodeEdit;
    private Button loginButton;

    /**
     * Cast to Activity or CyvoZoBaseActivity for the country dialog and for finishing, so those
     * paths need an activity context.
     */
    private Context context;

    /**
     * Cached area code, refreshed by getRegion, afterTextChanged and applyLoginInfo.
     * rebindCallback and the ACCOUNT_SAFE bind success read this cache instead of the view.
     */
    private String areaCode;

    /**
     * Selects the flow: "FROM_LOGIN" and "FROM_LOGIN_DIALOG" log in, "FROM_REBIND" rebinds, and
     * any other value (for example "ACCOUNT_SAFE") binds.
     */
    public String loginFrom = "FROM_LOGIN_DIALOG";

    /**
     * Recomputed from CommonUtils by setPhoneNumMaxLength on every area code change.
     */
    private int maxPhoneLength = 8;

    /**
     * Empty until a code request succeeds, and cleared again by resetCountDown on failure. Every
     * login, bind and rebind call passes it.
     */
    private String requestId = "";

    /**
     * Runs the delayed keyboard task. onRelease clears it so the task cannot run after release.
     */
    private Handler handler = new Handler();

    private int countDownSeconds = 60;

    /**
     * True once a code response has arrived. It is set false on failure and when a rebind code
     * request starts, and codeInputWatcher enables the button only while it is true.
     */
    private boolean codeSent = false;

    /**
     * Cleared before a bind request and restored on failure, so repeated taps cannot send a second
     * bind while one is pending.
     */
    private boolean canSubmitBind = true;

    /**
     * Static, so every instance shares it. Passed as the page name to each LoginTracker call.
     */
    public static String logPageName;

    /**
     * Both constructors run after the field initializers, so initViews sees loginFrom and
     * countDownSeconds at their declared values.
     */
    public PhoneLoginDialogView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PhoneLoginDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Swaps the context used for casts, resources and dialogs without rebuilding any view.
     */
    public void setContext(Context mContext) {
        this.context = mContext;
    }

    public int getContentViewId() {
        return R.layout.phone_login_dialog;
    }

    public void initViews() {
        setContentView(this.getContentViewId());

        loginButton = (Button) findViewById(R.id.btn_phone_login);
        loginButton.setText(getResources().getString(R.string.login_login));
        loginButton.setOnClickListener(this);
        if ("ACCOUNT_SAFE".equals(loginFrom) || "FROM_REBIND".equals(loginFrom)) {
            setBindButtonText();
        } else if ("FROM_OTHER_LOGIN".equals(loginFrom)) {
            setBindButtonText();
        }

        countryCodeView = (TextView) findViewById(R.id.tv_phone_login_country_code);
        countryCodeView.setOnClickListener(this);
        phoneEdit = (InkeEditText) findViewById(R.id.edit_phone_login_phonenum);
        SpannableString hintSp = new SpannableString(getResources().getString(R.string.phone_login_num));
        // One 13-unit, dip-based size span is applied to the hints of both the phone field and the
        // code field.
        AbsoluteSizeSpan hintAss = new AbsoluteSizeSpan(13, true);
        hintSp.setSpan(hintAss, 0, hintSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneEdit.setHint(new SpannedString(hintSp));
        countDownView = (LoginDialogCountDownTextView) findViewById(R.id.check_bind_count_down);
        // Stays disabled until afterTextChanged enables it for a complete number.
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(this);
        // Gives the countdown its length of countDownSeconds, that is 60 seconds.
        countDownView.setTime(countDownSeconds);
        phoneEdit.addTextChangedListener(this);
        verifyCodeEdit = (InkeEditText) findViewById(R.id.edit_phone_login_verifycode);
        SpannableString verifySp = new SpannableString(getResources().getString(R.string.input_verifycode));
        verifySp.setSpan(hintAss, 0, verifySp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        verifyCodeEdit.setHint(new SpannedString(verifySp));
        verifyCodeEdit.addTextChangedListener(codeInputWatcher);

        // The default area code resource has its "+" removed here. setAreaCode adds it back for
        // display and applies the length limit.
        setAreaCode(ResourceUtils.getString(R.string.login_default_areacode).replace("+", ""));

        // Language value 2 selects the English area code asset, and 1 or any other value selects
        // the Chinese one. Open errors are printed, and the stream is closed in finally.
        int currentLanguage = getResources().getInteger(R.integer.current_language);
        InputStream is = null;
        AssetManager am = this.getContext().getAssets();
        try {
            switch (currentLanguage) {
                case 1:
                    is = am.open("areacode_cn.xml");
                    break;
                case 2:
                    is = am.open("areacode_en.xml");
                    break;
                default:
                    is = am.open("areacode_cn.xml");
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        // The keyboard is posted on handler after 500 ms, so onRelease can cancel it if the view
        // is released first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext(), phoneEdit);
            }
        }, 500);

        setPhoneNumMaxLength(getAreaCode());
        // In a rebind the button is hidden but keeps its space. codeInputWatcher checks
        // visibility, so it never enables the hidden button.
        if ("FROM_REBIND".equals(loginFrom)) {
            loginButton.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Every click within the fast-double-click window of ClickUtils is dropped.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                if (context != null && context instanceof CyvoZoBaseActivity) {
                    ((CyvoZoBaseActivity) context).finish();
                }
                break;
            case R.id.btn_phone_login: {
                // Checks run in order: network, non-empty phone, non-empty code. Each failure
                // shows a toast and stops.
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    ToastUtils.show(context.getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_phone_name_null));
                    return;
                }

                if (TextUtils.isEmpty(getPhoneCode())) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_input_code_tip));
                    return;
                }

                if ("FROM_LOGIN".equals(loginFrom) || "FROM_LOGIN_DIALOG".equals(loginFrom)) {
                    // The digest covers "<area><digits>#<code>". For example, area 86, text "138
                    // 0013 8000" and code 1234 give "8613800138000#1234", hashed with the platform
                    // default charset. The button stays disabled until loginCallback re-enables it
                    // on failure.
                    StringBuilder loginCode = new StringBuilder();
                    loginCode.append(getAreaCode()).append(phoneEdit.getText().toString().replace(" ", "")).append("#")
                            .append(getPhoneCode());
                    String rsaPhoneCode = getPhone();
                    PhoneLoginCtrl
                            .loginWithPhoneAndVisitor(loginCallback, requestId, rsaPhoneCode, getPhoneCode(),
                                    Md5Utils.md5(loginCode.toString().getBytes()),
                                    VisitorManager.getInstance().getVisitorId())
                            .subscribe();
                    loginButton.setEnabled(false);
                } else if ("FROM_REBIND".equals(loginFrom)) {
                    // A rebind sends the area code and digits unencrypted, together with requestId
                    // and the code.
                    PhoneLoginCtrl
                            .rebindPhone(rebindCallback,
                                    getAreaCode() + phoneEdit.getText().toString().replace(" ", ""), requestId,
                                    getPhoneCode()).subscribe();
                } else if (!"FROM_LOGIN".equals(loginFrom) && !"FROM_LOGIN_DIALOG".equals(loginFrom) && !"FROM_REBIND".equals(loginFrom)) {
                    if (canSubmitBind) {
                        canSubmitBind = false;
                        StringBuilder codeSecret = new StringBuilder();
                        codeSecret.append(getAreaCode()).append(phoneEdit.getText().toString().replace(" ", ""))
                                .append("#").append(getPhoneCode()).append("#").append(UserManager.getInstance().getUid())
                                .append("#").append(UserManager.getInstance().getSession());
                        PhoneLoginCtrl.bindPhone(bindCallback, requestId, getPhone(), getPhoneCode(),
                                Md5Utils.md5(codeSecret.toString().getBytes(Charset.forName("UTF-8"))))
                                .subscribe();
                    }
                }

                break;
            }
            case R.id.rbtn:
                if ("FROM_REBIND".equals(loginFrom)) {
                    PhoneLoginCtrl
                            .rebindPhone(rebindCallback,
                                    getAreaCode() + phoneEdit.getText().toString().replace(" ", ""), requestId,
                                    getPhoneCode()).subscribe();
                } else {
                    enterMainAndFinish();
                }
                break;
            case R.id.tv_phone_login_country_code: {
                // The chooser needs an Activity. The chosen CityInfo comes back through
                // onLoginResult, which updates the area code.
                ChooseCountryDialog dialog = new ChooseCountryDialog((Activity) context);
                dialog.setOnCountryChosenListener(this::onLoginResult);
                dialog.show();
                break;
            }
            case R.id.check_bind_count_down:

                // The view disables itself before anything else and is re-enabled here only when
                // the network is unavailable. Login and bind ask for a voice code typed "login" or
                // "bind", while a rebind asks for an update code.
                countDownView.setEnabled(false);
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    countDownView.setEnabled(true);
                    ToastUtils.show(context.getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }
                if ("FROM_LOGIN".equals(loginFrom) || "FROM_LOGIN_DIALOG".equals(loginFrom)) {
                    PhoneLoginCtrl.requestPhoneVoiceCode(voiceCodeCallback, getPhone(), getRegion(), getSecret(), "login")
                            .subscribe();
                } else if ("FROM_REBIND".equals(loginFrom)) {
                    getVeriftyCode();
                } else {
                    PhoneLoginCtrl.requestPhoneVoiceCode(voiceCodeCallback, getPhone(), getRegion(), getSecret(), "bind")
                            .subscribe();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the update code with the unencrypted area code plus digits, the region and type
     * "2". codeSent is reset until verifyCodeCallback sets it again.
     */
    private void getVeriftyCode() {
        PhoneLoginCtrl
                .requestUpdatePhoneCode(verifyCodeCallback, getAreaCode() + phoneEdit.getText().toString().replace(" ", ""),
                        getRegion(), "2").subscribe();
        codeSent = false;
    }

    /**
     * For area code 86 the field allows two more characters than the CommonUtils length, leaving
     * room for the two spaces afterTextChanged inserts (11 digits become 13 characters).
     */
    private void setPhoneNumMaxLength(String areaCode) {
        if (areaCode.equals("86")) {
            phoneEdit.setMaxLength(CommonUtils.getPhoneLength(areaCode) + 2);
        } else {
            phoneEdit.setMaxLength(CommonUtils.getPhoneLength(areaCode));
        }
        maxPhoneLength = CommonUtils.getMaxPhoneLength(areaCode);
    }

    private void setBindButtonText() {
        loginButton.setText(getResources().getString(R.string.charge_bind));
    }

    /**
     * Returns "cn" for area code 86 and "other" for anything else, and refreshes the cached
     * areaCode as a side effect.
     */
    private String getRegion() {
        areaCode = getAreaCode();
        return areaCode.equals("86") ? "cn" : "other";
    }

    /**
     * Returns the trimmed view text with every "+" removed. Empty text is returned unchanged.
     */
    private String getAreaCode() {
        String areaCode = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }
        return areaCode;
    }

    /**
     * Encrypts the UTF-8 bytes of the area code plus digits with the public key from
     * rsa_public_key.pem, then Base64-encodes them. Any exception is swallowed and "" is returned.
     */
    private String getPhone() {
        String phone = phoneEdit.getText().toString().replace(" ", "");
        phone = getAreaCode() + phone;
        String rsaPhone = "";
        try {
            InputStream inPublic = context.getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaCipher.readPublicKey(inPublic);
            byte[] encryptByte = RsaCipher.encrypt(phone.getBytes(Charset.forName("UTF-8")), publicKey);
            rsaPhone = Base64Encoder.encode(encryptByte);
        } catch (Exception e1) {
        }
        return rsaPhone;
    }

    private String getPhoneCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    /**
     * MD5 of the UTF-8 area code plus digits, sent with each voice code request.
     */
    private String getSecret() {
        StringBuilder codeSecret = new StringBuilder();
        codeSecret.append(getAreaCode()).append(phoneEdit.getText().toString().replace(" ", ""));
        return Md5Utils.md5(codeSecret.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Receives the country chosen in the dialog. A null choice changes nothing.
     */
    @Override
    public void onLoginResult(CityInfo info) {
        if (info != null) {
            applyLoginInfo(info, true);
        }
    }

    /**
     * The "+" is added only for display. The length limit is then computed from the parsed text,
     * not from the argument.
     */
    protected void setAreaCode(String areaCode) {
        countryCodeView.setText("+" + areaCode);
        setPhoneNumMaxLength(getAreaCode());
    }

    /**
     * Updates both the cached areaCode and the displayed code from the chosen city.
     */
    protected void applyLoginInfo(CityInfo info, boolean check) {
        if (info != null) {
            this.areaCode = info.areaCode;
            this.setAreaCode(info.areaCode);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * For area code 86, formats the number as 3-4-4 with spaces at indexes 3 and 8. Typing "1380"
     * becomes "138 0". setPhoneNumContent replaces the text, which calls this method again, and
     * the checks at indexes 3 and 8 make that nested call leave formatted text alone. The
     * countdown is enabled only at length 13, that is 11 digits plus 2 spaces. Other area codes
     * enable it for any non-empty text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.toString().length();
        areaCode = getAreaCode();
        if (areaCode.equals("86")) {
            StringBuffer sb = new StringBuffer(s);
            if (s.length() >= 4) {
                char[] chars = s.toString().toCharArray();
                if (chars[3] != ' ') {
                    sb.insert(3, ' ');
                    setPhoneNumContent(sb);
                }
            }
            if (s.length() >= 9) {
                char[] chars = s.toString().toCharArray();
                if (chars[8] != ' ') {
                    sb.insert(8, ' ');
                    setPhoneNumContent(sb);
                }
            }

            if (length == 11 + 2) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        } else {
            if (length > 0) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        }
    }

    private void setPhoneNumContent(StringBuffer sb) {
        // Replacing the text would move the cursor, so it is put back at the end for continued
        // typing.
        phoneEdit.setText(sb.toString());
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    /**
     * Handles the rebind code request. Its handleResponse sets codeSent true before checking the
     * response, and stores request_id only when the data is present.
     */
    private HttpCallback<BeanResponse<ShortCodeModel>> verifyCodeCallback = new HttpCallback<BeanResponse<ShortCodeModel>>() {

        @Override
        public void onSuccess(BeanResponse<ShortCodeModel> object) {
            handleResponse(object);
        }

        public void handleResponse(BeanResponse<ShortCodeModel> rsp) {
            codeSent = true;
            if (rsp == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.login_phone_get_captcha_fail));
            } else {
                ShortCodeModel model = rsp.getData();
                if (model == null) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_phone_get_captcha_fail));
                } else {
                    requestId = model.request_id;
                }
            }
        }

        // Code 604 shows a session-timeout dialog whose confirm logs out and opens login. Code 0
        // shows nothing, and any other code shows msg.
        @Override
        public void onFail(int code, String msg) {
            codeSent = false;
            resetCountDown();
            countDownView.reset();
            if (code == 604) {
                TipDialogs.showTipNoTitle(context, ResourceUtils.getString(R.string.login_session_timeout),
                        ResourceUtils.getString(R.string.confirm), new InkeDialogOneButton.OnConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                UserManager.getInstance().logout();
                                ServiceCenter.getService(LoginService.class).gotoLogin(context);
                            }
                        });
            } else if (code != 0) {
                ToastUtils.show(msg);
            }
        }
    };

    /**
     * Clearing requestId stops a later submit from reusing the id of a failed request.
     */
    private void resetCountDown() {
        requestId = "";
        if (countDownView != null) {
            countDownView.reset();
        }
    }

    /**
     * Handles login and bind voice code requests. A null response is ignored. A response without
     * data resets the countdown, is tracked as "-1" and shows a failure tip. A response with data
     * is tracked as "0" and its request_id is stored.
     */
    private HttpCallback<BeanResponse<PhoneVoiceCodeModel>> voiceCodeCallback = new HttpCallback<BeanResponse<PhoneVoiceCodeModel>>() {

        @Override
        public void onSuccess(BeanResponse<PhoneVoiceCodeModel> object) {
            handleResponse(object);
        }

        public void handleResponse(BeanResponse<PhoneVoiceCodeModel> rsp) {
            if (rsp != null) {
                codeSent = true;
                PhoneVoiceCodeModel model = rsp.getData();
                if (model == null) {
                    resetCountDown();
                    String errmsg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
                    String errCode = "-1";
                    if (model != null) {
                        errmsg = model.error_msg;
                        errCode = "" + model.dm_error;
                    }
                    LoginTracker.trackCodeRequest(errCode, errmsg, logPageName);
                    TipDialogs.showTip(context, errmsg);
                    if (countDownView != null) {
                        countDownView.reset();
                    }
                } else {
                    LoginTracker.trackCodeRequest("0", "", logPageName);
                    requestId = model.request_id;
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            codeSent = false;
            // An empty message or code -1 is replaced by the generic code-request failure text
            // before it is shown and tracked.
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
            }
            TipDialogs.showTip(context, msg);
            LoginTracker.trackCodeRequest("-1", msg, logPageName);
            resetCountDown();
        }
    };

    private HttpCallback<BeanResponse<BaseModel>> bindCallback = new HttpCallback<BeanResponse<BaseModel>>() {

        @Override
        public void onSuccess(BeanResponse<BaseModel> object) {
            handleResponse(object);
        }

        // A null response changes nothing, so canSubmitBind stays false. Missing data restores
        // canSubmitBind and the button and shows the failure tip.
        public void handleResponse(BeanResponse<BaseModel> rsp) {
            if (rsp != null) {
                BaseModel model = rsp.getData();
                if (model == null) {
                    canSubmitBind = true;
                    loginButton.setEnabled(true);
                    String errmsg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
                    if (model != null) {
                        errmsg = model.error_msg;
                    }
                    TipDialogs.showTip(context, errmsg);
                } else {
                    if (phoneEdit != null) {
                        // Saves area code plus digits under the current uid before the flow
                        // branches.
                        CommonUtils.savePhoneNum(getAreaCode() + phoneEdit.getText().toString().replace(" ", ""),
                                UserManager.getInstance().getUid());
                    }
                    // From account safety the bind clears the bind guide config, posts
                    // ActionEvent(2), opens the bind-success screen, finishes the activity and
                    // cancels the bind timer. Other sources go to the main screen.
                    if ("ACCOUNT_SAFE".equals(loginFrom)) {
                        PhoneBindGuideConfigManager.ins().clear();
                        EventBus.getDefault().post(new ActionEvent(2));
                        showBindSuccess(context, areaCode + phoneEdit.getText().toString().replace(" ", ""));
                        ((Activity) context).finish();
                        ChatPhoneBindManager.getInstance().cancelTimer();
                    } else {
                        enterMainAndFinish();
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Falls back to a fixed message when msg is empty or code is -1, then allows the bind
            // to be submitted again.
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = "\u8bf7\u6c42\u5931\u8d25";
            }
            TipDialogs.showTip(context, msg);
            canSubmitBind = true;
            loginButton.setEnabled(true);
        }
    };

    private HttpCallback<BeanResponse<LoginResultModel>> loginCallback = new HttpCallback<BeanResponse<LoginResultModel>>() {

        @Override
        public void onSuccess(BeanResponse<LoginResultModel> object) {
            handleResponse(object);
        }

        // Missing data is tracked as a failure with code -1 and re-enables the button. On success
        // the login type and result are stored first, so the getUid used by savePhoneNum returns
        // the new user.
        public void handleResponse(BeanResponse<LoginResultModel> rsp) {
            if (rsp != null) {
                LoginResultModel model = rsp.getData();
                if (model == null) {
                    String errmsg = ResourceUtils.getString(R.string.login_phone_fail);
                    int errCode = -1;
                    LoginTracker.trackLogin("phone", -1, errCode, errmsg, logPageName);
                    TipDialogs.showTip(context, errmsg);
                    loginButton.setEnabled(true);
                } else {
                    LoginDataManager.getInstance().markFirstInShortPlay();
                    // 插入所有的登录信息
                    UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_phone"));
                    UserManager.getInstance().setLoginResult(model);

                    CommonUtils.savePhoneNum(getAreaCode() + phoneEdit.getText().toString().replace(" ", ""),
                            UserManager.getInstance().getUid());
                    // Tracks first_login as 1 or 0 along with the login group of LoginDialog.
                    LoginTracker.trackLoginWithSource("phone", model.first_login ? 1 : 0, 0, null,
                            logPageName, String.valueOf(LoginDialog.getLoginGroup()));
                    LoginModel.sendRedpacketCashNotice(LoginDialog.getLoginGroup());

                    // A first login hands off to PostLoginHandler.fetchUserInfo instead of
                    // onLoginSuccess. Both branches then start the chat phone-bind timer when
                    // needed.
                    if (model.first_login) {
                        PostLoginHandler uploadPhoneInfoTask = new PostLoginHandler(context, model);
                        uploadPhoneInfoTask.fetchUserInfo();
                    } else {
                        onLoginSuccess(model);
                    }

                    ChatPhoneBindManager.getInstance().startLoadTimerIfNeed();
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Re-enables the button, replaces an empty message or code -1 with the phone-login
            // failure text, and tracks the failure with the server code.
            loginButton.setEnabled(true);
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = ResourceUtils.getString(R.string.login_phone_fail);
            }
            TipDialogs.showTip(context, msg);
            LoginTracker.trackLogin("phone", -1, code, msg, logPageName);
        }
    };

    private TextWatcher codeInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Enables the button only for non-empty code, after a code was sent, and while the button
        // is visible. Clearing the code never disables it.
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.toString().length() != 0) {
                if (codeSent && loginButton.getVisibility() == View.VISIBLE) {
                    loginButton.setEnabled(true);
                }
            }
        }

    };

    /**
     * Opens PhoneBindedActivity with extras "phone_bind_type" set to "phone_bind_success" and
     * "phone_bind_num" set to the number. Both bind and rebind use it.
     */
    public static void showBindSuccess(Context context, String phone) {
        Intent intent = new Intent(context, PhoneBindedActivity.class);
        intent.putExtra("phone_bind_type", "phone_bind_success");
        intent.putExtra("phone_bind_num", phone);
        ActivityStarter.startActivity(context, intent);
    }

    private HttpCallback<BeanResponse<BaseModel>> rebindCallback = new HttpCallback<BeanResponse<BaseModel>>() {

        @Override
        public void onSuccess(BeanResponse<BaseModel> object) {
            handleResponse(object);
        }

        @Override
        public void onFail(int code, String msg) {
            // Code 604 leads to the same timeout dialog, logout and login as verifyCodeCallback.
            // Any other failure shows msg as it is.
            if (code == 604) {
                TipDialogs.showTipNoTitle(context, ResourceUtils.getString(R.string.login_session_timeout),
                        ResourceUtils.getString(R.string.confirm), new InkeDialogOneButton.OnConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                UserManager.getInstance().logout();
                                ServiceCenter.getService(LoginService.class).gotoLogin(context);
                            }
                        });
            } else {
                ToastUtils.show(msg);
            }
        }

        // Any non-null response counts as success without checking its data. It saves the number
        // with the cached areaCode, opens the bind-success screen and finishes when the context is
        // an Activity.
        public void handleResponse(BeanResponse<BaseModel> rsp) {
            if (rsp == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.login_bind_fail));
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.login_bind_success));
                CommonUtils.savePhoneNum(areaCode + phoneEdit.getText().toString().replace(" ", ""),
                        UserManager.getInstance().getUid());
                showBindSuccess(context, areaCode + phoneEdit.getText().toString().replace(" ", ""));
                if (context != null && context instanceof Activity) {
                    ((CyvoZoBaseActivity) context).finish();
                }
            }
        }
    };

    private void onLoginSuccess(LoginResultModel model) {
        // Builds an MD5 of a salted string of session and uid and compares it with model.secret
        // only when the server sent one.
        String loginSecret = "IKLOGIN#LOGIN_SALT_PREFIX#" + UserManager.getInstance().getSession() + "#"
                + UserManager.getInstance().getUid() + "#LOGIN_SALT_SUFFIX";
        if (!TextUtils.isEmpty(model.secret)) {
            if (!model.secret.equals(Md5Utils.md5(loginSecret))) {
                // a mismatching secret is not acted upon
            }
        }

        // Refreshes the follow list and auth state, then dispatches message 1001.
        FollowListLoader.getInstance().refresh();
        AuthManager.getInstance().refresh();

        MessageDispatcher.getInstance().dispatch(1001, 0, 0, null);

        // The login dialog finishes its activity and posts StartSignal. Every other source opens
        // the main screen through enterMainAndFinish.
        if ("FROM_LOGIN_DIALOG".equals(loginFrom)) {
            ((Activity) context).finish();
            EventBus.getDefault().post(new StartSignal());
        } else {
            enterMainAndFinish();
        }
    }

    /**
     * Starts the main activity through DMGT, then finishes the current one. This needs a
     * CyvoZoBaseActivity context.
     */
    private void enterMainAndFinish() {
        DMGT.startMainActivity(context);
        ((CyvoZoBaseActivity) context).finish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 为输入框焦点时，点击屏幕收起输入法
        try {
            // Runs on every touch passing through this view. Failures are printed, and the event
            // is still handled by super.
            KeyboardUtils.hideKeyboard((Activity) context, getWindowToken());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onRelease() {
        // Drops every pending handler task, including the delayed keyboard, before the base
        // release runs.
        handler.removeCallbacksAndMessages(null);
        super.onRelease();
    }
}
