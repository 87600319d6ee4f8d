/*
 * Drives a phone-number screen that logs in, binds or rebinds a phone with a verification code,
 * and fromType picks the flow. onLoad wires the views, fills in the default area code and looks up
 * its country name in an asset XML, then applies per-area length limits. Two text watchers then
 * decide when the send-code button and the login button are enabled. A code request stores the
 * server's request_id in requestId, which the later login, bind or rebind call sends back;
 * failures clear it through resetCountDown. Each request reports to its own HttpCallback, which,
 * depending on fromType, finishes the activity, posts EventBus events or opens the main screen; a
 * successful login also checks a server secret and then fetches the user profile.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.InkeCountDownTextView;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.base.utils.encode.EncodeUtils;
import com.quavatro.cyvozo.business.login.event.LoginPhoneBindEvent;
import com.quavatro.cyvozo.business.login.event.PhoneBindResultEvent;
import com.quavatro.cyvozo.business.login.model.LoginModel;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.business.login.task.PhoneInfoUploadTask;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.country.ChooseCountryDialog;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.business.user.account.entity.ShortCodeModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.PhoneBindedActivity;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.business.user.visitor.manager.VisitorManager;
import com.quavatro.cyvozo.common.audio.CityXmlParser;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.event.ActionEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.UserUpdateEvent;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.log.LoginTracker;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.OnCountryChosenListener;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

public class PhoneLoginView extends CyvoZoBaseView implements TextWatcher, View.OnClickListener, OnCountryChosenListener {
    /**
     * Static, so every instance shares it; it is passed as the tag to every LoginTracker call in
     * this view.
     */
    public static String logTag;
    /**
     * Picks the flow by comparison with fixed strings. onLoad reads it, so it must be set before
     * onLoad runs for the title, button text and subtitle to match. Any value that is not a login
     * or rebind value, including the empty default, takes the bind paths in onClick.
     */
    public String fromType = "";
    private RelativeLayout chooseAreaLayout;
    private TextView countryCodeText;
    private TextView countryNameText;
    private InkeEditText phoneNumEdit;
    private InkeCountDownTextView countDownText;
    private InkeEditText verifyCodeEdit;
    private Button loginButton;
    /**
     * Area code without "+", refreshed by getRegion, afterTextChanged and applyAreaInfo; the
     * number shown and saved after an account-safe bind or a rebind is built from it.
     */
    private String lastAreaCode;
    private GlobalTitleBar titleBar;
    /**
     * Starts at 8 and is replaced by the looser per-area length in setPhoneNumMaxLength.
     */
    private int phoneMaxLength = 8;
    /**
     * Server id from the last successful code request, sent back with login, bind and rebind;
     * resetCountDown sets it to "" after a failed code request.
     */
    private String requestId = "";
    /**
     * Runs the delayed keyboard request from onLoad; onRelease clears it.
     */
    private Handler handler = new Handler();
    private int countDownSeconds = 60;
    /**
     * Blocks a second bind request while one is pending: cleared when a bind is sent, set again
     * only when the bind fails, so after a successful bind it stays false.
     */
    private boolean canSubmitBind = true;

    /**
     * Receives the result of the rebind-code request made in getVeriftyCode.
     */
    private HttpCallback<BeanResponse<ShortCodeModel>> shortCodeCallback = new HttpCallback<BeanResponse<ShortCodeModel>>() {
        @Override
        public void onSuccess(BeanResponse<ShortCodeModel> response) {
            handleResponse(response);
        }

        public void handleResponse(BeanResponse<ShortCodeModel> response) {
            if (response == null) {
                ToastUtil.show(AppContexts.getString4(R.string.login_phone_get_captcha_fail));
                return;
            }
            ShortCodeModel model = response.getData();
            // Without data, the countdown is reset so the user can ask again, and requestId is
            // cleared.
            if (model == null) {
                resetCountDown();
                ToastUtil.show(AppContexts.getString4(R.string.login_phone_get_captcha_fail));
            } else {
                // Kept for the rebind call that follows.
                requestId = model.request_id;
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Clears requestId and the countdown on every failure before any message is shown.
            resetCountDown();
            countDownText.reset();
            // Code 604 shows a session-timeout dialog that stays up; confirming it logs out and
            // starts login through LoginService. Code 0 shows nothing, and any other code shows
            // the server message as a toast.
            if (code == 604) {
                DialogUtils.showPersistentOneButton(getContext(), AppContexts.getString4(R.string.login_session_timeout), AppContexts.getString4(R.string.confirm), new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        UserManager.getInstance().logout();
                        ServiceCenter.resolve(LoginService.class).login(getContext());
                    }
                });
            } else if (code != 0) {
                ToastUtil.show(msg);
            }
        }
    };

    public PhoneLoginView(Context context) {
        super(context);
        // Kept apart from getContext because the back button and a successful rebind finish this
        // context.
        activityContext = context;
    }

    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activityContext = context;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Must run first: every findViewById call below needs the inflated layout.
        setContentView(R.layout.phone_login);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString4(R.string.phone_login));
        titleBar.setStyle(2);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                // For LOGIN_PHONE_BIND, leaving the screen reports that the bind did not happen
                // before the activity finishes.
                if ("LOGIN_PHONE_BIND".equals(fromType)) {
                    EventBus.getDefault().post(new LoginPhoneBindEvent(false));
                }
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void onSubTitleClick() {
                // FROM_REBIND submits the rebind from the subtitle, which onLoad labels as next;
                // any other flow with a subtitle, such as FROM_OTHER_LOGIN with its skip label,
                // opens the main screen instead.
                if ("FROM_REBIND".equals(fromType)) {
                    PhoneLoginCtrl.rebindPhone(rebindCallback, getAreaCode() + phoneNumEdit.getText().toString().trim(), requestId, getPhoneCode()).subscribe();
                } else {
                    exitToHome();
                }
            }
        });
        loginButton = (Button) findViewById(R.id.btn_phone_login);
        loginButton.setText(getResources().getString(R.string.login_login));
        loginButton.setOnClickListener(this);

        // Bind-type flows get the bind title and button text. FROM_OTHER_LOGIN also gets a skip
        // subtitle and loses the back button, so the user either binds or skips.
        if ("LOGIN_PHONE_BIND".equals(fromType) || "ACCOUNT_SAFE".equals(fromType) || "FROM_REBIND".equals(fromType) || "JS_AUTHENTICATION".equals(fromType) || "CREATE_ROOM_PHONE_BIND".equals(fromType)) {
            hasData();
        } else if ("FROM_OTHER_LOGIN".equals(fromType)) {
            hasData();
            titleBar.setSubTitle("跳过");
            titleBar.hideBackButton();
        }


        chooseAreaLayout = (RelativeLayout) findViewById(R.id.phone_login_choose_area);
        chooseAreaLayout.setOnClickListener(this);

        countryCodeText = (TextView) findViewById(R.id.tv_phone_login_country_code);
        countryNameText = (TextView) findViewById(R.id.tv_phone_login_country);

        phoneNumEdit = (InkeEditText) findViewById(R.id.edit_phone_login_phonenum);

        countDownText = (InkeCountDownTextView) findViewById(R.id.check_bind_count_down);
        // Starts disabled; afterTextChanged enables it once the typed number meets the rule for
        // the area.
        countDownText.setEnabled(false);
        countDownText.setOnClickListener(this);
        countDownText.setTime(60);

        phoneNumEdit.addTextChangedListener(this);

        verifyCodeEdit = (InkeEditText) findViewById(R.id.edit_phone_login_verifycode);

        verifyCodeEdit.addTextChangedListener(codeTextWatcher);

        // The resource may hold a leading "+". It is stripped here because setAreaCode adds
        // exactly one back, so a value of +86 becomes 86 and then shows as +86.
        String areaCode = AppContexts.getString4(R.string.login_default_areacode);

        setAreaCode(areaCode.replace("+", ""));

        InputStream is = null;
        // Language 1 and any unknown value use the Chinese area list, and 2 uses the English one.
        // If the asset cannot be opened, is stays null and the stack trace is printed.
        int currentLanguage = getResources().getInteger(R.integer.current_language);
        AssetManager am = getContext().getAssets();
        try {
            String xmlName;
            switch (currentLanguage) {
                case 1: {
                    xmlName = "areacode_cn.xml";
                    break;
                }
                case 2: {
                    xmlName = "areacode_en.xml";
                    break;
                }
                default: {
                    xmlName = "areacode_cn.xml";
                    break;
                }
            }
            is = am.open(xmlName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lookup uses the raw resource value, which may still contain the "+" that was
        // stripped for display.
        String countryName = CityXmlParser.findKeyByCode(is, areaCode);

        // Falls back to the default country name when the lookup finds nothing.
        if (TextUtils.isEmpty(countryName)) {
            countryName = AppContexts.getString4(R.string.login_default_country);
        }

        countryNameText.setText(countryName);

        // Shows the keyboard on the number field 500 ms later; if the view is released first,
        // onRelease drops this request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput4(getContext(), phoneNumEdit);
            }
        }, 500);

        // Uses the area code just written to countryCodeText, so it must come after setAreaCode.
        setPhoneNumMaxLength(getAreaCode());

        // Rebind hides the login button (INVISIBLE keeps its space) and moves submission to the
        // subtitle, which now reads next. codeTextWatcher only toggles the button while it is
        // visible, so it leaves it hidden.
        if ("FROM_REBIND".equals(fromType)) {
            loginButton.setVisibility(INVISIBLE);
            titleBar.setSubTitle(AppContexts.getString4(R.string.global_next));
            titleBar.hideBackButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a repeated tap that comes too soon after the previous one.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                if (activityContext != null && activityContext instanceof CyvoZoBaseActivity) {
                    ((CyvoZoBaseActivity) activityContext).finish();
                }
                break;
            case R.id.phone_login_choose_area: {
                // The chosen country comes back through onCountryChosen, since this view is the
                // listener.
                ChooseCountryDialog dialog = new ChooseCountryDialog((Activity) getContext());
                dialog.setOnCountryChosenListener(this);
                dialog.show();
                break;
            }
            case R.id.check_bind_count_down: {// 获取验证码
                // Disabled at once so a second tap cannot send a second request. The no-network
                // branch turns it back on, and the failure callbacks reset the countdown.
                countDownText.setEnabled(false);
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    countDownText.setEnabled(true);
                    ToastUtil.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }
                // The login flows ask for a code with purpose "login", rebind uses the separate
                // update-code request, and every other flow uses purpose "bind". The phone number
                // goes RSA-encrypted, together with the region and the MD5 of area plus number.
                if ("FROM_LOGIN".equals(fromType) || "FROM_LOGIN_DIALOG".equals(fromType)) {
                    PhoneLoginCtrl.requestPhoneVoiceCode(voiceCodeCallback, getPhone(), getRegion(), getSecret(), "login").subscribe();
                } else if ("FROM_REBIND".equals(fromType)) {//change phone
                    getVeriftyCode();
                } else {
                    PhoneLoginCtrl.requestPhoneVoiceCode(voiceCodeCallback, getPhone(), getRegion(), getSecret(), "bind").subscribe();
                }
                break;
            }
            // Does the same as the subtitle click: rebind for FROM_REBIND, otherwise open the main
            // screen.
            case R.id.rbtn:
                if ("FROM_REBIND".equals(fromType)) {
                    PhoneLoginCtrl.rebindPhone(rebindCallback, getAreaCode() + phoneNumEdit.getText().toString().trim(), requestId, getPhoneCode()).subscribe();
                } else {
                    exitToHome();
                }
                break;
            case R.id.btn_phone_login: {
                // Checks run in order: network, then a non-empty number, then a non-empty code;
                // the first that fails shows its toast and stops.
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    ToastUtil.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }
                if (TextUtils.isEmpty(phoneNumEdit.getText())) {
                    ToastUtil.show(AppContexts.getString4(R.string.login_phone_name_null));
                    return;
                }
                if (TextUtils.isEmpty(getPhoneCode())) {
                    ToastUtil.show(AppContexts.getString4(R.string.login_input_code_tip));
                    return;
                }
                if ("FROM_LOGIN".equals(fromType) || "FROM_LOGIN_DIALOG".equals(fromType)) {
                    // Joins area, number and code with "#": area 86, number 13800000000 and code
                    // 1234 give 8613800000000#1234, whose MD5 is sent with the encrypted phone.
                    String loginSecret = (getAreaCode() + phoneNumEdit.getText().toString().trim() + "#" + getPhoneCode());
                    String rsaPhoneCode = getPhone();
                    PhoneLoginCtrl.loginWithPhoneAndVisitor(loginCallback, requestId, rsaPhoneCode, getPhoneCode(), Md5Utils.md5OfBytes(loginSecret.getBytes()), VisitorManager.getInstance().getCount()).subscribe();
                    // Stays disabled until loginCallback fails or afterLogin rejects the secret.
                    loginButton.setEnabled(false);
                } else if ("FROM_REBIND".equals(fromType)) {
                    // Rebind sends area plus number in plain text, while login and bind send the
                    // RSA form from getPhone.
                    PhoneLoginCtrl.rebindPhone(rebindCallback, getAreaCode() + phoneNumEdit.getText().toString().trim(), requestId, getPhoneCode()).subscribe();
                } else if (!"FROM_LOGIN".equals(fromType) && !"FROM_LOGIN_DIALOG".equals(fromType) && !"FROM_REBIND".equals(fromType)) {
                    // Any other fromType ends up here, the bind path, guarded by canSubmitBind.
                    if (canSubmitBind) {
                        canSubmitBind = false;
                        // Adds uid and session to the login form: 8613800000000#1234#uid#session,
                        // encoded as UTF-8 and hashed with MD5.
                        String bindSecret = (getAreaCode() + phoneNumEdit.getText().toString().trim()
                                + "#" + getPhoneCode() + "#" + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession());
                        PhoneLoginCtrl.bindPhone(bindCallback, requestId, getPhone(), getPhoneCode(), Md5Utils.md5OfBytes(bindSecret.getBytes(Charset.forName("UTF-8")))).subscribe();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty or missing code disables the login button; any non-empty code enables it,
            // but only while the button is visible.
            String strVerifyCode = "";
            if (verifyCodeEdit != null) {
                strVerifyCode = verifyCodeEdit.getText().toString().trim();
            }
            if (TextUtils.isEmpty(strVerifyCode)) {
                if (loginButton.getVisibility() == VISIBLE) {
                    loginButton.setEnabled(false);
                }
            } else if (loginButton.getVisibility() == VISIBLE) {
                loginButton.setEnabled(true);
            }
        }
    };

    private void getVeriftyCode() {
        // Sends area plus number in plain text, the region and type "2"; shortCodeCallback stores
        // the request id.
        PhoneLoginCtrl.requestUpdatePhoneCode(shortCodeCallback, getAreaCode() + phoneNumEdit.getText().toString().trim(), getRegion(), "2").subscribe();
    }

    private void setPhoneNumMaxLength(String areaCode) {
        // The strict length caps what can be typed, while the looser length is stored in
        // phoneMaxLength; both lookups take the code with "+" added, so 86 is looked up as +86.
        phoneNumEdit.setMaxLength(UserViewHelper.getPhoneLengthForAreaStrict("+" + areaCode));
        phoneMaxLength = UserViewHelper.getPhoneLengthForArea("+" + areaCode);
    }

    private void hasData() {
        titleBar.setTitle(getResources().getString(R.string.account_safe_phonenum_bind));
        loginButton.setText(getResources().getString(R.string.charge_bind));
    }

    private String getRegion() {
        // Also refreshes lastAreaCode as a side effect. Area 86 maps to "cn"; any other code, such
        // as 44, maps to "other".
        lastAreaCode = getAreaCode();
        if ("86".equals(lastAreaCode)) {
            return "cn";
        } else {
            return "other";
        }
    }

    private String getAreaCode() {
        // Reads the shown code and removes "+", so "+86" gives "86"; an empty label gives "".
        String areaCode = countryCodeText.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }
        return areaCode;
    }

    private String getPhone() {
        // Area and number are joined before encryption, so 86 and 13800000000 encrypt
        // 8613800000000.
        String phone = phoneNumEdit.getText().toString().trim();
        phone = getAreaCode() + phone;
        String rsaPhone = "";
        try {
            // The public key is read from the asset on each call; any failure while reading,
            // encrypting or encoding returns "".
            InputStream inPublic = getContext().getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaUtils.loadPublicKey(inPublic);
            byte[] encryptByte = RsaUtils.encrypt(phone.getBytes(Charset.forName("UTF-8")), publicKey);
            rsaPhone = EncodeUtils.encode(encryptByte);
        } catch (Exception e) {

        }
        return rsaPhone;

    }

    private String getPhoneCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    private String getSecret() {
        // MD5 of the plain area-plus-number string, 8613800000000 in the example above.
        String codeSecret = getAreaCode() + phoneNumEdit.getText().toString().trim();
        return Md5Utils.md5OfBytes(codeSecret.getBytes(Charset.forName("UTF-8")));

    }

    @Override
    public void onCountryChosen(CityInfo info) {
        // A null choice keeps the current area.
        if (info != null) {
            applyAreaInfo(info, true);
        }
    }

    protected void setAreaCode(String areaCode) {
        countryCodeText.setText("+" + areaCode);
    }

    protected void applyAreaInfo(CityInfo info, boolean check) {
        if (info != null) {
            lastAreaCode = info.code;
            setAreaCode(info.code);
            countryNameText.setText(info.name);
            setPhoneNumMaxLength(info.code);
            // Re-runs the number rule for the new area, so switching from 44 to 86 with 9 digits
            // typed disables the send-code button.
            afterTextChanged(phoneNumEdit.getText());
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
        // Area 86 enables sending only at exactly 11 characters; every other area enables it at
        // one or more. For example, 10 digits under 86 stay disabled.
        int length = s.toString().length();
        lastAreaCode = getAreaCode();
        if ("86".equals(lastAreaCode)) {
            if (length == 11) {
                countDownText.setEnabled(true);
            } else {
                countDownText.setEnabled(false);
            }
        } else {
            if (length > 0) {
                countDownText.setEnabled(true);
            } else {
                countDownText.setEnabled(false);
            }
        }
    }

    /**
     * Receives the voice-code requests sent for login and bind.
     */
    private HttpCallback<BeanResponse<PhoneVoiceCodeModel>> voiceCodeCallback = new HttpCallback<BeanResponse<PhoneVoiceCodeModel>>() {

        @Override
        public void onSuccess(BeanResponse<PhoneVoiceCodeModel> response) {
            handleResponse(response);
        }

        public void handleResponse(BeanResponse<PhoneVoiceCodeModel> response) {
            // A null response does nothing: nothing is tracked, and requestId and the countdown
            // are left as they are.
            if (response != null) {
                PhoneVoiceCodeModel model = response.getData();
                if (model == null) {
                    // Without data, requestId and the countdown are cleared, the failure is
                    // tracked with code "-1" and a tip is shown.
                    resetCountDown();
                    String errmsg = AppContexts.getString4(R.string.login_phone_get_captcha_fail);
                    String errCode = "-1";
                    if (model != null) {
                        errmsg = model.error_msg;
                        errCode = model.dm_error + "";
                    }
                    LoginTracker.trackVerifyCode(errCode, errmsg, logTag);
                    DialogUtils.showTip(getContext(), errmsg);
                    if (countDownText != null) {
                        countDownText.reset();
                    }
                } else {
                    // Tracked as success with code "0", and the id is kept for the next login or
                    // bind.
                    LoginTracker.trackVerifyCode("0", "", logTag);
                    requestId = model.request_id;
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // An empty message or code -1 is replaced by the default failure text; the failure is
            // always tracked with "-1".
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = AppContexts.getString4(R.string.login_phone_get_captcha_fail);
            }
            DialogUtils.showTip(getContext(), msg);
            LoginTracker.trackVerifyCode("-1", msg, logTag);
            resetCountDown();
        }
    };

    /**
     * Receives bindPhone results; on success it routes by fromType.
     */
    private HttpCallback<BeanResponse<BaseModel>> bindCallback = new HttpCallback<BeanResponse<BaseModel>>() {
        @Override
        public void onSuccess(BeanResponse<BaseModel> response) {
            handleResponse(response);
        }

        public void handleResponse(BeanResponse<BaseModel> response) {
            if (response != null) {
                BaseModel model = response.getData();
                if (model == null) {
                    // Without data, another bind is allowed, the button is re-enabled and the
                    // default failure text is shown.
                    canSubmitBind = true;
                    loginButton.setEnabled(true);
                    String errmsg = AppContexts.getString4(R.string.login_phone_get_captcha_fail);
                    if (model != null) {
                        errmsg = model.error_msg;
                    }
                    DialogUtils.showTip(getContext(), errmsg);
                } else {
                    if (phoneNumEdit != null) {
                        // Saves area plus number against the current uid before any navigation.
                        UserViewHelper.savePhoneNumber(getAreaCode() + phoneNumEdit.getText().toString().trim(), UserManager.getInstance().getUid());
                    }
                    // Create-room binds open room creation; login binds report true; account-safe
                    // binds post ActionEvent(2) and open the bound-phone screen; JS binds post
                    // result 0. Every other flow opens the main screen.
                    if ("CREATE_ROOM_PHONE_BIND".equals(fromType)) {
                        DMGT.openCreateRoom(getContext());
                        finishActivity();
                    } else if ("LOGIN_PHONE_BIND".equals(fromType)) {
                        EventBus.getDefault().post(new LoginPhoneBindEvent(true));
                        finishActivity();
                    } else if ("ACCOUNT_SAFE".equals(fromType)) {
                        EventBus.getDefault().post(new ActionEvent(2));
                        openPhoneBinded(getContext(), lastAreaCode + phoneNumEdit.getText().toString().trim());
                        finishActivity();
                    } else if ("JS_AUTHENTICATION".equals(fromType)) {
                        EventBus.getDefault().post(new PhoneBindResultEvent(0, ""));
                        finishActivity();
                    } else {
                        exitToHome();
                    }
                }
            }
        }

        private void finishActivity() {
            ((Activity) getContext()).finish();
        }

        @Override
        public void onFail(int code, String msg) {
            if ("JS_AUTHENTICATION".equals(fromType)) {
                // The JS flow receives the raw code and message before any fallback text replaces
                // them.
                EventBus.getDefault().post(new PhoneBindResultEvent(code, msg));
            }
            if (TextUtils.isEmpty(msg) || code == -1) {
                // An empty message or code -1 falls back to a fixed text, and then another bind is
                // allowed.
                msg = "请求失败";
            }
            DialogUtils.showTip(getContext(), msg);
            canSubmitBind = true;
            loginButton.setEnabled(true);
        }
    };

    /**
     * Receives loginWithPhoneAndVisitor results. On success it stores the login, tracks it, then
     * either hands off a first login or runs afterLogin.
     */
    private HttpCallback<BeanResponse<LoginResultModel>> loginCallback = new HttpCallback<BeanResponse<LoginResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<LoginResultModel> response) {
            handleResponse(response);
        }

        public void handleResponse(BeanResponse<LoginResultModel> response) {
            if (response != null) {
                LoginResultModel model = response.getData();
                if (model == null) {
                    // Without data, the failure is tracked with code -1, the default text is shown
                    // and the button is re-enabled.
                    String errmsg = AppContexts.getString4(R.string.login_phone_fail);
                    int errCode = -1;
                    if (model != null) {
                        errmsg = model.error_msg;
                        errCode = model.dm_error;
                    }
                    LoginTracker.trackLogin("phone", -1, errCode, errmsg, logTag);
                    DialogUtils.showTip(getContext(), errmsg);
                    loginButton.setEnabled(true);
                } else {
                    LoginDataManager.getInstance().markFirstInShortPlay();
                    // The login type and onLogin run before savePhoneNumber, so the number is
                    // saved under the uid read after onLogin.
                    UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_phone"));
                    UserManager.getInstance().onLogin(model);
                    UserViewHelper.savePhoneNumber(getAreaCode() + phoneNumEdit.getText().toString().trim(), UserManager.getInstance().getUid());
                    // The dialog flow tracks with the login group as its source and sends the
                    // red-packet notice for that group; other flows use plain tracking.
                    if ("FROM_LOGIN_DIALOG".equals(fromType)) {
                        LoginTracker.trackLoginWithSource("phone", model.first_login ? 1 : 0, 0, null, logTag,
                                String.valueOf(LoginDialog.getLoginGroup()));
                        LoginModel.sendRedpacketCashNotice(LoginDialog.getLoginGroup());
                    } else {
                        LoginTracker.trackLogin("phone", model.first_login ? 1 : 0, 0, null, logTag);
                    }
                    // A first login hands off to PhoneInfoUploadTask and does not call afterLogin
                    // here.
                    if (model.first_login) {
                        PhoneInfoUploadTask uploadPhoneInfoTask = new PhoneInfoUploadTask(getContext(), model);
                        uploadPhoneInfoTask.fetchUserInfo();
                    } else {
                        afterLogin(model);
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Re-enables the button, falls back to the default text for an empty message or code
            // -1, and tracks the code it received.
            loginButton.setEnabled(true);
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = AppContexts.getString4(R.string.login_phone_fail);
            }
            DialogUtils.showTip(getContext(), msg);
            LoginTracker.trackLogin("phone", -1, code, msg, logTag);
        }
    };


    /**
     * Receives rebindPhone results.
     */
    private HttpCallback<BeanResponse<BaseModel>> rebindCallback = new HttpCallback<BeanResponse<BaseModel>>() {
        @Override
        public void onSuccess(BeanResponse<BaseModel> response) {
            handleResponse(response);
        }

        public void handleResponse(BeanResponse<BaseModel> response) {
            // Only a null response counts as failure; any other response counts as success,
            // whatever data it holds.
            if (response == null) {
                ToastUtil.show(AppContexts.getString4(R.string.login_bind_fail));
            } else {
                ToastUtil.show(AppContexts.getString4(R.string.login_bind_success));
                // Built from lastAreaCode, which the preceding rebind-code request refreshed
                // through getRegion.
                UserViewHelper.savePhoneNumber(lastAreaCode + phoneNumEdit.getText().toString().trim(), UserManager.getInstance().getUid());
                openPhoneBinded(getContext(), lastAreaCode + phoneNumEdit.getText().toString().trim());
                // Checks for Activity but casts to CyvoZoBaseActivity, so the context must be that
                // subtype.
                if (activityContext != null && activityContext instanceof Activity) {
                    ((CyvoZoBaseActivity) activityContext).finish();
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // As in shortCodeCallback, confirming 604 logs out and opens login again.
            if (code == 604) {
                DialogUtils.showPersistentOneButton(getContext(), AppContexts.getString4(R.string.login_session_timeout), AppContexts.getString4(R.string.confirm), new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        UserManager.getInstance().logout();
                        ServiceCenter.resolve(LoginService.class).login(getContext());
                    }
                });
            } else {
                // Any other code, including 0, is shown as a toast with the message as received.
                ToastUtil.show(msg);
            }
        }
    };

    /**
     * Static, so other screens can call it. It passes the bound number and the
     * "phone_bind_success" type as extras.
     */
    public static void openPhoneBinded(Context context, String phone) {
        Intent intent = new Intent(context, PhoneBindedActivity.class);
        intent.putExtra("phone_bind_type", "phone_bind_success");
        intent.putExtra("phone_bind_num", phone);
        ActivityLauncher.start(context, intent);
    }

    /**
     * Runs after UserManager.onLogin, so the session and uid in the string belong to the
     * account just logged in. The check is skipped when the server sends no secret.
     */
    private void afterLogin(LoginResultModel model) {
        // Joins fixed parts with the current session and uid using "#"; its MD5 must equal
        // model.secret.
        String loginSecret = "IKLOGIN#SECRET_PART_1#" + UserManager.getInstance().getSession() +
                "#" + UserManager.getInstance().getUid() + "#SECRET_PART_2";
        if (!TextUtils.isEmpty(model.secret)) {
            String localSecret = Md5Utils.md5OfString(loginSecret);
            if (!model.secret.equals(localSecret)) {
                // a mismatching secret ends the login
                UserManager.getInstance().logout();
                loginButton.setEnabled(true);
                DialogUtils.showTip(getContext(), AppContexts.getString4(R.string.login_phone_fail));
                return;
            }
        }

        // Only reached when the secret matches or is absent: refreshes the follow data, posts
        // message 1001, and, for the dialog flow, a user update event.
        FollowRepository.getInstance().refresh();
        MessageDispatcher.getInstance().postMessage(1001, 0, 0, null);
        if ("FROM_LOGIN_DIALOG".equals(fromType)) {
            EventBus.getDefault().post(new UserUpdateEvent());
        }
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        // Fetches the profile only when a login result exists, the user is logged in and the uid
        // is not 0; otherwise nothing happens and the screen stays open.
        if (UserManager.getInstance().getLoginResult() != null) {
            if (UserManager.getInstance().isLoggedIn()) {
                if (UserManager.getInstance().getLoginResult().uid != 0) {
                    UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getLoginResult().uid).subscribe();
                }
            }
        }
    }

    private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new HttpCallback<BeanResponse<UserResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserResultModel> response) {
            handleResponse(response);
        }
        @Override
        public void onFail(int code, String msg) {
            showLoginError(code, msg);
        }
        public void handleResponse(BeanResponse<UserResultModel> response) {
            // A response without data returns silently and does not open the main screen.
            if (response == null || response.getData() == null) {
                return;
            }
            UserResultModel model = response.getData();
            // The update event is posted before UserManager stores the new user, and then the main
            // screen opens.
            EventBus.getDefault().post(new UserUpdateEvent());
            UserManager.getInstance().updateUser(model.user);
            exitToHome();

        }
    };

    public void showLoginError(int errorCode, String errorMsg) {
        // Code 709 shows no toast. Other codes show the message, or the generic login failure text
        // when the message is empty or the code is -1.
        if (errorCode != 709) {
            ToastUtil.show(TextUtils.isEmpty(errorMsg) || errorCode == -1 ? AppContexts.getString4(R.string.login_fail) : errorMsg);
        }
    }

    /**
     * Opens the main screen, then finishes the host; the cast requires the context to be an
     * Activity.
     */
    private void exitToHome() {
        DMGT.openMain(getContext());
        ((Activity) getContext()).finish();
    }
    private void resetCountDown() {
        // Clearing requestId keeps a later login, bind or rebind from sending the id of the failed
        // request.
        requestId = "";
        if (countDownText != null) {
            countDownText.reset();
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Hides the keyboard on every touch that reaches this view. Any exception, such as a
            // context that is not an Activity, is printed, and the event still goes to the parent.
            KeyboardUtils.hideSoftInput((Activity) getContext(), getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Set by both constructors; used to finish the host after back and after a successful rebind.
     */
    private Context activityContext;

    @Override
    public void onRelease() {
        // Removes pending handler work, such as the delayed keyboard request, before the base
        // release.
        handler.removeCallbacksAndMessages(null);
        super.onRelease();
    }
}
