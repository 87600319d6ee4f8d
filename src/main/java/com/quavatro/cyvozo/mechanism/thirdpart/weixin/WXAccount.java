/*
 * Drives WeChat OAuth login. sendAuthRequest opens WeChat to get an authorization code,
 * requestAccessToken exchanges that code for tokens, and the success callback then fetches the
 * user profile. Both requests report back through onRequestSuccess and onRequestFail, which tell
 * them apart by request id. Tokens, expiry and openid from the first reply are kept in fields and
 * copied onto the profile from the second, which is then partly persisted and posted on EventBus.
 * One instance is shared through getInstance until release clears it.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.weixin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidConfig;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.AccessTokenBean;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.WxUserInfo;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.listener.JsonRequestListener;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.request.AccessTokenRequest;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.request.UserInfoRequest;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginAuthThird;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

public class WXAccount implements JsonRequestListener {

    /**
     * Created in the constructor; release sets it to null, after which isWxInstalled and
     * sendAuthRequest throw NullPointerException.
     */
    public IWXAPI api;

    /**
     * loginType and requestType are request ids that route onRequestSuccess and onRequestFail, so the
     * two must stay distinct.
     */
    private final int loginType = 0;

    private final int requestType = 1;

    private WxUserInfo userInfo = null;

    /**
     * Filled from the token reply and copied onto the profile in the second step; openid starts as
     * an empty string rather than null.
     */
    private String accessToken = null;

    private String refreshToken = null;

    private long expiresIn = 0;

    private String openid = "";

    private SoftReference<Context> contextRef;

    public WXAccount(Context context) {
        contextRef = new SoftReference<Context>(context);
        if (contextRef.get() != null) {
            api = WXAPIFactory.createWXAPI(contextRef.get(), "YOUR_WX_APP_ID", false);
        }
    }

    private static WXAccount instance = null;

    /**
     * Only the first call's context is used, and only as its application context; later calls get
     * the same instance whatever context they pass, until release resets it.
     */
    public static synchronized WXAccount getInstance(Context context) {
        if (instance == null) {
            instance = new WXAccount(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    public void sendAuthRequest() {

        // registerApp runs before each send; a false result from sendReq only produces a toast,
        // with no retry.
        api.registerApp("YOUR_WX_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        boolean wxresssq = api.sendReq(req);
        if (!wxresssq) {
            ToastUtil.show(AppContexts.getString4(R.string.login_goto_checkwx));
        }
    }

    /**
     * The code is read from data under _wxapi_sendauth_resp_token; if the key is missing,
     * getString yields null, which is concatenated into the query as the text null.
     */
    public void requestAccessToken(Bundle data) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                + data.getString("_wxapi_sendauth_resp_token")
                + "&grant_type=authorization_code";

        AccessTokenRequest requestAccessToken = new AccessTokenRequest(loginType);
        requestAccessToken.setOnRequestJsonListener(this);
        try {
            // AndroidConfig.useRxIo chooses between the Io executor and execute2; exceptions from
            // starting the request are caught and printed.
            if (AndroidConfig.useRxIo) {
                requestAccessToken.executeOnExecutor(RxExecutors.Io, new String[]{url});
            } else {
                requestAccessToken.execute2(new String[]{url});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(Object obj, int requestId) {
        switch (requestId) {
            case loginType:
                AccessTokenBean bean = (AccessTokenBean) obj;
                openid = bean.openid;
                accessToken = bean.access_token;
                refreshToken = bean.refresh_token;
                expiresIn = bean.expires_in;
                // A null or empty errcode counts as success. The profile request starts with the
                // new token and openid, the auth is tracked as result 0, and the token and expiry
                // are committed to LocalStorage, with expiry stored as decimal text, so 7200
                // becomes "7200".
                if (TextUtils.isEmpty(bean.errcode)) {
                    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + bean.access_token + "&openid=" + bean.openid;
                    UserInfoRequest requestAccessToken = new UserInfoRequest(requestType);
                    requestAccessToken.setOnRequestJsonListener(this);
                    if (AndroidConfig.useRxIo) {
                        requestAccessToken.executeOnExecutor(RxExecutors.Io, new String[]{url});
                    } else {
                        requestAccessToken.execute2(new String[]{url});
                    }
                    trackLoginAuth("weixin", 0, null);
                    LocalStorage.getInstance().putString("wxLoginToken", bean.access_token);
                    LocalStorage.getInstance().putString("wxLoginExpires", bean.expires_in + "");
                    LocalStorage.getInstance().commit();
                } else {
                    // With a non-empty errcode, no profile request is made and the failure is
                    // tracked with result -1.
                    ToastUtil.show(AppContexts.getString4(R.string.login_wxauth_failure));
                    trackLoginAuth("weixin", -1, AppContexts.getString4(R.string.login_request_wx_unionid_failure));
                }
                break;
            case requestType:
                // The token, refresh token and expiry kept from the first reply are set on the
                // profile before it is saved.
                userInfo = (WxUserInfo) obj;
                userInfo.access_token = this.accessToken;
                userInfo.expires_in = this.expiresIn;
                userInfo.refresh_token = this.refreshToken;
                saveLoginInfo(userInfo, openid);
                break;
        }
    }

    /**
     * Commits the profile's unionid to LocalStorage, sets the token and openid from the fields,
     * then posts the profile on the default EventBus, where WxUserInfo subscribers receive it.
     */
    private void saveLoginInfo(WxUserInfo wxUserInfo, String openid) {
        LocalStorage.getInstance().putString("wxLoginOpenid", wxUserInfo.unionid);
        LocalStorage.getInstance().commit();
        wxUserInfo.access_token = this.accessToken;
        wxUserInfo.openid = this.openid;
        EventBus.getDefault().post(wxUserInfo);
    }

    @Override
    public void onRequestFail(int requestId) {
        switch (requestId) {
            case loginType:
                ToastUtil.show(AppContexts.getString4(R.string.login_request_wx_accesstoken_failure));
                break;
            case requestType:
                ToastUtil.show(AppContexts.getString4(R.string.login_request_wx_unionid_failure));
                break;
            default:
                break;
        }
    }

    /**
     * Detaches and drops api, clears the context and resets the singleton, so the next getInstance
     * builds a fresh account; the null checks let a second call pass without error.
     */
    public void release() {
        if (api != null) {
            api.detach();
            api = null;
        }
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        instance = null;
    }

    /**
     * 统计微信帐号授权登录
     */
    private static void trackLoginAuth(String platform, int result, String errmsg) {
        TrackLoginAuthThird auth = new TrackLoginAuthThird();
        auth.errmsg = errmsg;
        auth.platform = platform;
        auth.errcode = String.valueOf(result);
        Trackers.sendTrackData(auth);
    }
}
