/*
 * Completes the device phone check by logging in with the code the user types. It expects the
 * phone number, country code and request id from the previous screen and finishes if any is
 * missing. The confirm button sends the request id, the RSA-encrypted phone, the typed code and an
 * MD5 signature over area code, number and code. On success it logs out, applies the returned
 * login data to UserManager, stores the phone against the new uid and logs the result. First
 * logins go to LoginService, and other logins refresh follows and open the main screen. Clicks go
 * through the visitor aspect, and the keyboard is raised after a delay and hidden on pause.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.rsa.RsaCipher;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.business.user.account.ui.widget.FillBlankView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowListLoader;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.log.LoginTracker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DevTelCodeIndifyActivity extends CyvoZoBaseActivity implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Used as an EditText by focusAndShowKeyboard, and its filled text is the code submitted at
     * login.
     */
    private FillBlankView codeInputView;

    private String telNum;
    private String countryNum;
    /**
     * Received from the voice-code step and passed unchanged to the login request.
     */
    private String requestId;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DevTelCodeIndifyActivity.java", DevTelCodeIndifyActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.user.account.device.DevTelCodeIndifyActivity", "android.view.View", "v",
                        "", "void"), 109);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_tel_code_indify);
        // If the extras are missing, finish() is requested but the views below are still set up.
        loadIntentExtras();

        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        Button rbtn = (Button) findViewById(R.id.rbtn);
        rbtn.setText(getString(R.string.confirm));
        rbtn.setVisibility(View.VISIBLE);
        rbtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(ResourceUtils.getString(R.string.device_indify));

        codeInputView = (FillBlankView) findViewById(R.id.fill_blank_view);
        // A six-character template for the code boxes.
        codeInputView.setOriginalText("000000");
        codeInputView.setOnClickListener(this);
        // The listener is set but does nothing with the match result.
        codeInputView.setOnTextMatchedListener(new FillBlankView.OnTextMatchedListener() {
            @Override
            public void onTextMatched(boolean isMatched, String originalText) {
            }
        });

        // Focus and keyboard are delayed by 500 ms after layout before input is prepared.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusAndShowKeyboard(codeInputView);
                codeInputView.prepareInput();
            }
        }, 500);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("TEL_NUM") && intent.hasExtra("COUNTRY_NUM")
                && intent.hasExtra("REQUEST_ID")) {
            telNum = intent.getStringExtra("TEL_NUM");
            countryNum = intent.getStringExtra("COUNTRY_NUM");
            requestId = intent.getStringExtra("REQUEST_ID");
        } else {
            finish();
        }
    }

    /**
     * Double taps are ignored. The right-hand confirm button submits, and a tap on the code boxes
     * raises the keyboard again.
     */
    static final void onClickBody(DevTelCodeIndifyActivity activity, View v, JoinPoint point) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                activity.finish();
                break;
            case R.id.rbtn:
                activity.submitLogin();
                break;
            case R.id.fill_blank_view:
                activity.focusAndShowKeyboard(activity.codeInputView);
                break;
            default:
                break;
        }
    }

    // The click is passed through the visitor aspect, which runs onClickBody.
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorAspect aspect = VisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        aspect.checkVisitor(new DevTelCodeIndifyClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen loses the foreground.
        hideSoftInput(this);
    }

    /**
     * Makes the field focusable in both modes before requesting focus, then asks the input method
     * to show the keyboard for it.
     */
    private void focusAndShowKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * With "+86", "12345678901" and code "654321", the signed text is "8612345678901#654321". It
     * is hashed from getBytes() with the platform default charset, unlike the UTF-8 used
     * elsewhere.
     */
    private void submitLogin() {
        /**
         * 验证码登录请求要验签：md5(countryCode+tel+#code)
         */
        String loginSecret = getAreaCode() + telNum + "#" + getFilledCode();
        String rsaPhoneCode = encryptPhone();
        // The typed code is read a second time here and sent in plain beside its signed form.
        // There is no loading dialog and no check that all boxes are filled.
        PhoneLoginCtrl.loginWithPhone(loginCallback, requestId, rsaPhoneCode, getFilledCode(), Md5Utils.md5OfBytes(loginSecret.getBytes())).subscribe();
    }

    /**
     * Encrypts area code plus number with the asset public key and Base64-encodes it. On any
     * exception it returns "", which is still submitted.
     */
    private String encryptPhone() {
        String phone = telNum;
        phone = getAreaCode() + phone;

        String rsaPhone = "";
        try {
            InputStream inPublic;
            inPublic = getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaCipher.loadPublicKey(inPublic);
            byte[] encryptByte = RsaCipher.encrypt(phone.getBytes(Charset.forName("UTF-8")), publicKey);
            rsaPhone = Base64Encoder.encode(encryptByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsaPhone;
    }

    private String getFilledCode() {
        // The filled text is trimmed so surrounding spaces do not enter the request or the
        // signature.
        return codeInputView.getFilledText().trim();
    }

    private String getAreaCode() {
        String areaCode = countryNum;
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }
        return areaCode;
    }

    private HttpCallback<BeanResponse<LoginResultModel>> loginCallback = new HttpCallback<BeanResponse<LoginResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<LoginResultModel> rsp) {
            // A null response does nothing: no tip, no log, and the user stays on this screen.
            if (rsp != null) {
                LoginResultModel model = rsp.getData();
                if (model == null) {
                    String errmsg = ResourceUtils.getString(R.string.login_phone_fail);
                    int errCode = -1;
                    LoginTracker.sendLoginResult("phone", -1, errCode, errmsg);
                    TipDialogs.showTip(DevTelCodeIndifyActivity.this, errmsg);
                } else {
                    // The logout runs before the new login data is applied.
                    ServiceCenter.get(LoginService.class).logout();

                    UserManager.getInstance().onLogin(model);

                    // getUid is read after onLogin, so the phone (area code plus number) is stored
                    // against the newly logged-in user.
                    CommonUtils.savePhoneForUser(getAreaCode() + telNum, UserManager.getInstance().getUid());
                    // The second value is 1 for a first login and 0 otherwise, and the code 0
                    // marks success.
                    LoginTracker.sendLoginResult("phone", model.first_login ? 1 : 0, 0, null);

                    // First logins are handed to LoginService. Every other login finishes through
                    // handleLoginResult.
                    if (model.first_login) {
                        ServiceCenter.get(LoginService.class).onLoginSuccess(DevTelCodeIndifyActivity.this, model);
                    } else {
                        handleLoginResult(model);
                    }

                    // Runs after either branch of a successful login.
                    ChatPhoneBindManager.getInstance().startLoadTimerIfNeed();
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // An empty message or code -1 falls back to the generic phone-login failure text, and
            // the server code is still logged.
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = ResourceUtils.getString(R.string.login_phone_fail);
            }

            TipDialogs.showTip(DevTelCodeIndifyActivity.this, msg);
            LoginTracker.sendLoginResult("phone", -1, code, msg);
        }
    };

    private void handleLoginResult(LoginResultModel model) {
        // The signature comparison result is not acted on.
        String loginSecret = "IKLOGIN#" + "YOUR_APP_ID" + "#" + UserManager.getInstance().getSession() + "#"
                + UserManager.getInstance().getUid() + "#" + "YOUR_APP_KEY";
        if (!TextUtils.isEmpty(model.secret) && !model.secret.equals(Md5Utils.md5OfString(loginSecret))) {
        }

        FollowListLoader.getInstance().refresh();
        // Message 1001 is dispatched with zero arguments and no payload after the follow list
        // refresh starts.
        MessageDispatcher.getInstance().dispatch(1001, 0, 0, null);
        navigateToMain();
    }

    private void navigateToMain() {
        DMGT.openMainFromLogin(this);
        // This screen is finished after the main screen opens, so back does not return to code
        // entry.
        finish();
    }

}
