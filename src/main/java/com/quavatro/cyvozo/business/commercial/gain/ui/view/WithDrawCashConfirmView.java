/*
 * Confirms a cash withdrawal. It shows the bound account's portrait and name from the
 * ConversionIsBindModel passed as view data, and an amount from the "money" extra that the
 * conversion-rate response overwrites on every show or refresh. Pressing OK starts two chained
 * requests through ExchangePresenter. First, loadConversionToken is sent with an MD5 of nonce,
 * timestamp, uid and session. Then onTokenLoaded calls loadConversionMoney with a fresh nonce and
 * timestamp and an RSA-encrypted, Base64-encoded string that includes the returned token. A
 * successful money response opens the withdraw-success page; a failure at either step shows the
 * server's error_msg or a generic failure toast.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.crypto.RsaCipher;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionTokenModel;
import com.quavatro.cyvozo.business.commercial.gain.model.conversion.ConversionUtils;
import com.quavatro.cyvozo.business.commercial.gain.presenter.ExchangePresenter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.InputStream;
import java.security.PublicKey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WithDrawCashConfirmView extends CyvoZoBaseView implements View.OnClickListener, ConversionMoneyCallback {

    private ImageButton backButton;
    private TextView titleView;
    private SimpleDraweeView portraitView;
    private TextView usernameView;
    private TextView moneyView;
    private Button okButton;

    private ExchangePresenter presenter;

    public WithDrawCashConfirmView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_withdraw_cash_confirm);

        this.backButton = (ImageButton) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        this.titleView = (TextView) this.findViewById(R.id.title);

        this.portraitView = (SimpleDraweeView) this.findViewById(R.id.user_portrait);
        this.portraitView.setOnClickListener(this);

        this.usernameView = (TextView) this.findViewById(R.id.tv_username);
        this.moneyView = (TextView) this.findViewById(R.id.txt_money);

        this.okButton = (Button) this.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        // The view data must be a ConversionIsBindModel; onMoneyLoaded casts it again to read the
        // account.
        ConversionIsBindModel model = (ConversionIsBindModel) this.getViewParam().data;
        loadPortrait(model.image, true);// 头像
        showUsername(model.account, UserManager.getInstance().getUid());// 用户名

        Bundle bundle = this.getViewParam().extras;
        // Without extras, the amount stays blank until the rate response arrives.
        if (null != bundle) {
            double money = bundle.getDouble("money");
            this.moneyView.setText(String.valueOf(money));// 提现金额
        }

        // The presenter is created at the end of init, and refresh uses it, so init must run
        // before the view is shown.
        presenter = new ExchangePresenter(this);
    }

    /**
     * The host shows the page (OnePageSwipebackActivity.showView): its data is loaded then.
     */
    @Override
    public void onViewShow() {
        refresh();
        super.onViewShow();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Each show or refresh reloads the rate, and the result replaces the displayed amount in
        // onRateLoaded.
        presenter.loadConversionRate();
    }

    /**
     * 统一点击事件
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("WithDrawCashConfirmView.java", WithDrawCashConfirmView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.quavatro.cyvozo.business.commercial.gain.ui.view.WithDrawCashConfirmView", "android.view.View", "v", "", "void"), 112);
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, point};
        aspect.aroundOnClick(new WithDrawCashConfirmViewClosure(args).linkClosureAndJoinPoint(69648));
    }
    static final void handleClick(WithDrawCashConfirmView view, View v, JoinPoint point) {

        int nonce;
        long timestamp;
        String srcStr;
        String secret;
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) view.getContext()).onBackPressed();
                break;
            case R.id.btn_ok:
                // For example, nonce 7, timestamp 1000 and uid 42 give "7#1000#42#" followed by
                // the session. The MD5 is taken over its bytes in the platform default charset.
                nonce = ConversionUtils.randomNonce();
                timestamp = ConversionUtils.currentTimeSeconds();
                srcStr = nonce + "#" + timestamp + "#" + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession();
                secret = Md5Utils.md5OfBytes(srcStr.getBytes());

                // Only the token is requested here; the withdrawal request itself is sent from
                // onTokenLoaded.
                view.presenter.loadConversionToken(nonce, timestamp, secret);
                break;
        }
    }

    private void loadPortrait(String url, boolean needDefaultImage) {
        // Requests a 100x100 version of the portrait and caches it in the small-image cache.
        url = ImageUrlBuilder.buildSizedUrl(url, 100, 100);
        ImageLoader.load(this.portraitView, url, ImageRequest.CacheChoice.SMALL);
    }

    private void showUsername(String name, int user_id) {
        // The uid is passed along so a default nickname can be produced when the account name is
        // missing.
        usernameView.setText(CommonUtils.getNickOrDefault(name, user_id));
    }


    //rate
    @Override
    public void onRateLoaded(ConversionRateModel conversionRateModel) {
        if (null != conversionRateModel && conversionRateModel.dm_error == 0) {
            // For example, with money 100 and today_money 50 the page shows 50. With money 30 and
            // today_money 50 it shows min_money instead.
            double d = conversionRateModel.money >= conversionRateModel.today_money ? conversionRateModel.today_money : conversionRateModel.min_money;
            this.moneyView.setText(String.valueOf(d));// 提现金额
        }
    }

    @Override
    public void onTokenLoaded(ConversionTokenModel model) {
        if (null != model && model.dm_error == 0) {

            // A new nonce and timestamp are generated; they are separate from the values used for
            // the token request.
            int nonce = ConversionUtils.randomNonce();
            long timestamp = ConversionUtils.currentTimeSeconds();

            final String androidId = Settings.Secure.getString(ResourceUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.debug("conversionTokenListener:token received");
            // The fields are nonce, timestamp, uid, session, then the key followed directly by the
            // Android ID with no separator, then the token, with '#' between the groups.
            String secretStr = nonce + "#" + timestamp + "#" + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession() + "#" + AppConfig2.key + androidId + "#" + model.token;
            try {
                // The RSA public key is read from the rsa_public_key.pem asset each time a token
                // arrives.
                InputStream inPublic = this.getContext().getResources().getAssets().open("rsa_public_key.pem");
                PublicKey publicKey = RsaCipher.loadPublicKey(inPublic);
                byte[] encryptByte = RsaCipher.encrypt(secretStr.getBytes(), publicKey);
                String secret = Base64Encoder.encode(encryptByte);

                presenter.loadConversionMoney(nonce, timestamp, secret);
            } catch (Exception e1) {
                // If loading the key or encrypting throws, the stack trace is printed and no money
                // request is sent; no toast is shown.
                ThrowableExtension.printStackTrace(e1);
            }

        } else {
            // A null model, or one with an empty error_msg, falls back to the generic failure
            // text.
            if (null == model || TextUtils.isEmpty(model.error_msg)) {
                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
            } else {
                ToastUtils.show(model.error_msg);
            }
        }
    }

    @Override
    public void getConversionTokenFail() {
        // This is called when the token request fails outright, as opposed to returning an error
        // code.
        ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
    }

    @Override
    public void onMoneyLoaded(ConversionMoneyModel model) {
        // Only a response with dm_error 0 opens the success page, passing the money model and the
        // bound account name.
        if (null != model && model.dm_error == 0) {
            //success 去成功页面
            DMGT.openWithDrawSuccess(getContext(), model
                    , ((ConversionIsBindModel) this.getViewParam().data).account);
        } else {
            if (null == model || TextUtils.isEmpty(model.error_msg)) {
                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
            } else {
                ToastUtils.show(model.error_msg);
            }
        }
    }

    @Override
    public void getConversionMoneyFail() {
        // A failed money request shows the same generic failure toast as a failed token request.
        ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
    }
}
