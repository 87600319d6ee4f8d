/*
 * Runs the first step of a first-withdrawal binding flow, from a confirm tap through WXAccount
 * authorization to a server bind call. A tap on the confirm button starts the WXAccount auth
 * request. The code arrives back as a LoginEvent, and the token request it triggers ends with a
 * WxUserInfo event. The unionid from that event is saved under the "wechat_unionid" preference and
 * sent to BindUnionPresenter. onBindResult then closes the host activity and routes on to the
 * second step or the withdraw page. EventBus delivery works only while the view is attached to a
 * window.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionBindResultModel;
import com.quavatro.cyvozo.business.commercial.gain.presenter.BindUnionPresenter;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.event.LoginEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.WxUserInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

public class FirstWithdrawCashStepOne extends CyvoZoBaseView implements View.OnClickListener, ConversionBindResultCallback {
    private SimpleDraweeView tipsImage;
    private Button confirmButton;
    private ImageButton backButton;
    private TextView titleView;
    /**
     * Created in init with this view as its callback, so the presenter reports back through
     * onBindResult and hideLoading.
     */
    private BindUnionPresenter bindPresenter;

    public FirstWithdrawCashStepOne(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_first_withdraw_nowechat);
        this.backButton = ((ImageButton) findViewById(R.id.back));
        this.backButton.setOnClickListener(this);

        this.titleView = ((TextView) findViewById(R.id.title));
        this.titleView.setText(ResourceUtils.getString(R.string.charge_first_withdraw_bind));

        this.tipsImage = ((SimpleDraweeView) findViewById(R.id.img_tips));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.tipsImage.getLayoutParams();
        // The size is set in raw pixels and equals the w and h values in the image request below;
        // the cast needs the image's parent to be a LinearLayout.
        params.width = 749;
        params.height = 435;
        this.tipsImage.setLayoutParams(params);
        ImageLoader.displayImage(this.tipsImage, "http://imagescale.media.example/imageproxy2/dimgm/scaleImage?url=http://img2.media.example/MTUyNTIzMjA4MDczOSM0OTUjanBn.jpg&w=749&s=80&h=435&c=0&o=0&t=1", ImageRequest.CacheChoice.DEFAULT);

        this.confirmButton = ((Button) findViewById(R.id.btn_ok));
        this.confirmButton.setText(ResourceUtils.getString(R.string.charge_bind));
        this.confirmButton.setOnClickListener(this);

        this.bindPresenter = new BindUnionPresenter(this);
    }

    /**
     * Registering on attach and unregistering on detach means LoginEvent and WxUserInfo events
     * posted while the view is off screen never reach it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * 反注册EventBus
     */
    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    @Override
    public void onClick(View view) {
        if (getContext() != null) {
            switch (view.getId()) {
                case R.id.btn_ok:
                    // Every branch casts getContext() to Activity, so the view must be hosted
                    // directly by an Activity or the click throws ClassCastException.
                    if (WXAccount.getInstance((Activity) getContext()).isWxInstalled()) {
                        // The result of this request does not return here; it comes back as the
                        // LoginEvent handled by onEventMainThread below.
                        WXAccount.getInstance((Activity) getContext()).sendAuthRequest();
                    } else {
                        TipDialogs.showTip((Activity) getContext(), ResourceUtils.getString(R.string.share_fail_not_install_tip));
                    }
                    break;
                case R.id.back:
                    ((CyvoZoBaseActivity) getContext()).finish();
                    break;
            }
        }
    }

    /**
     * Only a LoginEvent of kind "get_weixin_code" that carries a bundle moves the flow on to the
     * token request; every other login event is ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if ((event.loginKind.equals("get_weixin_code")) && (event.bundle != null)) {
            WXAccount.getInstance((Activity) getContext()).requestAccessToken(event.bundle);
        }
    }

    /**
     * A null user info ends the flow with the bind-failure toast; otherwise the unionid is
     * committed to preferences before the bind request is sent.
     */
    public void onEventMainThread(WxUserInfo event) {
        if (event == null) {
            showBindFailToast(-1);
        } else {
            PreferenceManager.getInstance().putString("wechat_unionid", event.unionid);
            PreferenceManager.getInstance().commit();
            // The last argument is the MD5 of unionid, uid and session joined by "#". For example,
            // unionid "u1", uid 42 and session "s" hash the bytes of "u1#42#s".
            this.bindPresenter.bindUnion(event.unionid, event.nickname, event.headimgurl, Md5Utils.md5OfBytes((event.unionid + "#" + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession()).getBytes()));
        }
    }

    @Override
    public void onBindResult(ConversionBindResultModel bindResultModel) {
        // Only dm_error 0 counts as success. The activity is finished before the next screen
        // opens, so the back key does not return to this step. The next flag picks step two or the
        // withdraw page.
        if ((bindResultModel != null) && (bindResultModel.dm_error == 0)) {
            ((Activity) getContext()).finish();
            if (bindResultModel.next) {
                DMGT.showFirstWithdrawStepTwo(getContext());
            } else {
                DMGT.showWithdrawCash(getContext());
            }
        } else if (bindResultModel == null || TextUtils.isEmpty(bindResultModel.error_msg)) {
            ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
        } else {
            ToastUtils.show(bindResultModel.error_msg);
        }
    }

    /**
     * Every hideLoading call from the presenter shows the bind-failure toast, whatever code is
     * passed to showBindFailToast.
     */
    @Override
    public void hideLoading() {
        showBindFailToast(2);
    }

    private void showBindFailToast(int what) {
        ToastUtils.show(ResourceUtils.getString(R.string.charge_bind_fail));
    }
}
