/*
 * Handles the first step of a phone check on a device: it takes the phone number and country code
 * from the launching intent, shows the number masked, and on the confirm tap asks the server to
 * send a voice code. The phone is sent RSA-encrypted and Base64-encoded, together with a country
 * type and an MD5 signature of area code plus number. A response carrying data opens the
 * code-entry screen with the returned request id. A failed or empty response shows a tip and logs
 * the failure. Every click is routed through the visitor aspect before its handler runs, and a
 * loading dialog covers the request until a callback, a network check, pause or destroy hides it.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.rsa.RsaCipher;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.log.LoginTracker;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DevIndifyActivity extends CyvoZoBaseActivity implements View.OnClickListener {
    /**
     * Built once in the static initializer and reused by onClick to describe each click to the
     * aspect.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    private TextView indifyNowView;
    private TextView telUselessView;

    /**
     * Empty defaults matter: when the extras are missing, finish() is called but onCreate still
     * runs to the end, so the masking code below reads these as "" rather than null.
     */
    private String telNum = "";
    private String countryNum = "";
    /**
     * Set only by a successful voice-code response and reset to "" by any failure, so it never
     * keeps a stale id after an error.
     */
    private String requestId = "";
    private TextView telNumView;
    /**
     * Non-null only while a dialog is showing, because hideLoading drops the reference after
     * dismissing it.
     */
    private InkeLoadingDialog loadingDialog;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DevIndifyActivity.java", DevIndifyActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.user.account.device.DevIndifyActivity", "android.view.View", "v", "",
                        "void"), 126);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_indify);
        // Must run before the masking below, which reads telNum.
        loadIntentExtras();

        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(ResourceUtils.getString(R.string.device_indify));

        telNumView = (TextView) findViewById(R.id.tel_num);
        indifyNowView = (TextView) findViewById(R.id.indify_now);
        telUselessView = (TextView) findViewById(R.id.tel_useless);

        indifyNowView.setOnClickListener(this);
        telUselessView.setOnClickListener(this);

        // Numbers longer than five characters keep the first and last three characters, so
        // "12345678901" becomes "123*****901" and "123456" becomes "123*****456". Shorter numbers
        // are shown unmasked.
        if (telNum.length() > 5) {
            telNumView.setText(telNum.substring(0, 3) + "*****" + telNum.substring(telNum.length() - 3, telNum.length()));
        } else {
            telNumView.setText(telNum);
        }
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("TEL_NUM") && intent.hasExtra("COUNTRY_NUM")) {
            telNum = intent.getStringExtra("TEL_NUM");
            countryNum = intent.getStringExtra("COUNTRY_NUM");
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is released before the activity goes away so it does not outlive its window.
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen also removes the spinner, even if a request is still pending.
        hideLoading();
    }

    /**
     * Fast repeated taps on the same view are dropped. The confirm case shows the loading dialog
     * before sending, because every path out of the request (no network, success or failure) hides
     * it again.
     */
    static final void onClickBody(DevIndifyActivity activity, View v, JoinPoint point) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                activity.finish();
                break;
            case R.id.indify_now:
                activity.showLoading();
                activity.sendVoiceCode();
                break;
            case R.id.tel_useless:
                DMGT.openCustomerServiceNoLogin(activity);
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
        aspect.checkVisitor(new DevIndifyClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    private void sendVoiceCode() {
        // Without a usable network nothing is sent, and the dialog that onClickBody just showed is
        // hidden here.
        if (Network.NetworkMode.NET_WORK_OK != Network.getNetworkMode()) {
            ToastUtils.show(getResources().getString(R.string.network_no_avaliable_check));
            hideLoading();
            return;
        }
        // The response goes to phoneVoiceCodeCallback. The encrypted phone, country type and
        // signature are rebuilt from the current fields on every tap.
        PhoneLoginCtrl.requestPhoneVoiceCode(phoneVoiceCodeCallback, getEncryptedPhone(), getCountryType(), getSignedSecret(), "login").subscribe();
    }

    private String getCountryType() {
        String mCountryCode = getAreaCode();
        // "+86" is stripped to "86", which gives "cn". Any other code, including an empty one,
        // gives "other".
        return "86".equals(mCountryCode) ? "cn" : "other";
    }

    private String getAreaCode() {
        String areaCode = countryNum;
        // Empty or null codes are returned unchanged. Otherwise every "+" is removed.
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }
        return areaCode;
    }

    /**
     * Encrypts area code plus number, for example "86" + "12345678901", with the public key read
     * from assets and Base64-encodes the result. Any exception leaves "", and that empty value is
     * still sent.
     */
    private String getEncryptedPhone() {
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

    /**
     * The signature is the MD5 of the UTF-8 bytes of area code plus number, the same plain text
     * that getEncryptedPhone encrypts.
     */
    private String getSignedSecret() {
        String codeSecret = getAreaCode() + telNum;
        return Md5Utils.md5OfBytes(codeSecret.getBytes(Charset.forName("UTF-8")));
    }

    private HttpCallback<BeanResponse<PhoneVoiceCodeModel>> phoneVoiceCodeCallback = new HttpCallback<BeanResponse<PhoneVoiceCodeModel>>() {
        @Override
        public void onSuccess(BeanResponse<PhoneVoiceCodeModel> rsp) {
            hideLoading();
            // A null response only hides the dialog: nothing is logged and no tip is shown.
            if (rsp != null) {
                PhoneVoiceCodeModel model = rsp.getData();
                if (model == null) {
                    clearRequestId();
                    String errmsg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
                    String errCode = "-1";
                    LoginTracker.sendLoginAuthPhone(errCode, errmsg);
                    TipDialogs.showTip(DevIndifyActivity.this, errmsg);
                } else {
                    LoginTracker.sendLoginAuthPhone("0", "");
                    // The id ties the voice code to the next step and is forwarded with the number
                    // and country code to the code-entry screen.
                    requestId = model.request_id;
                    DMGT.openDevTelCodeIndify(DevIndifyActivity.this, telNum, countryNum, requestId);
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // An empty message or code -1 is replaced by the generic captcha-failure text before
            // it is shown and logged.
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
            }

            TipDialogs.showTip(DevIndifyActivity.this, msg);
            LoginTracker.sendLoginAuthPhone("-1", msg);
            clearRequestId();
            hideLoading();
        }
    };

    private void clearRequestId() {
        requestId = "";
    }

    /**
     * Repeated taps reuse one dialog: an existing one is dismissed and shown again instead of
     * stacking a second.
     */
    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog.showSafely();
        } else {
            loadingDialog = new InkeLoadingDialog(this);
            loadingDialog.showSafely();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

}
