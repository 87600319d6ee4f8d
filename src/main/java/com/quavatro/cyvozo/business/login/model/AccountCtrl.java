/*
 * Builds and sends the account requests for session checks and third-party login through
 * HttpRequests. Each request is a ParamEntity subclass whose RequestConfig annotation names the
 * endpoint. The login calls first persist the given expiry in LocalStorage. They then sign the
 * open id and expire time with buildSecret, an RSA-encrypted and Base64-encoded string, and send
 * it with the device name and visitor uid. Every method is static and returns the Observable from
 * HttpRequests.send.
 */
package com.quavatro.cyvozo.business.login.model;

import android.text.TextUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.codec.Base64Utils;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.business.user.entity.UserCheckSessionResultModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

import rx.Observable;

public class AccountCtrl {
    private static final String TAG = AccountCtrl.class.getSimpleName();
    private static long expireTime = -1;

    /**
     * This request is marked cacheable, unlike the login requests below, which share the
     * USER_ACCOUNT_SECRET endpoint.
     */
    @URLBuilder.RequestConfig(name = "USER_CHECK_SESSION", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class CheckSessionRequestParams extends ParamEntity {
        public String session;
    }

    @URLBuilder.RequestConfig(name = "USER_ACCOUNT_SECRET", builder = InkeDefaultURLBuilder.class)
    private static class LoginWithWechatRequestParams extends ParamEntity {
        public String platform;
        public String access_token;
        public String weixin_openid;
        public String expire_time;
        public String secret;
        public String dev_name;
        public String openid;
        public int visitor_uid;
    }

    @URLBuilder.RequestConfig(name = "USER_ACCOUNT_SECRET", builder = InkeDefaultURLBuilder.class)
    private static class UserAccountSecretRequestParams extends ParamEntity {
        public String platform;
        public String access_token;
        public String expire_time;
        public String secret;
        public String dev_name;
        public String openid;
        public int visitor_uid;
    }

    /**
     * Asks whether the session is still valid; an expired one is answered with the session-expired
     * error, which the request layer handles.
     */
    public static Observable<ObjectResponse<UserCheckSessionResultModel>> checkSession(HttpCallback<ObjectResponse<UserCheckSessionResultModel>> handler, String session) {
        CheckSessionRequestParams params = new CheckSessionRequestParams();
        params.session = session;
        return HttpRequests.send(params, new ObjectResponse<>(UserCheckSessionResultModel.class), handler, (byte) 0);
    }

    /**
     * 微信登录
     */
    public static Observable<JsonModelResponse<LoginResultModel>> requestLogin(String platform, String openid, String access_token, long expireMillis, String expire_time, HttpCallback<JsonModelResponse<LoginResultModel>> handler, int visitor_id) {

        // 写入过期时间
        saveLoginExpireTime(expireMillis);
        // The expiry is saved before the request is sent, so it is stored even if the login then
        // fails.
        UserAccountSecretRequestParams params = new UserAccountSecretRequestParams();
        params.platform = platform;
        params.openid = openid;
        params.access_token = access_token;
        params.expire_time = expire_time;
        // The secret covers the same openid and expire_time that are sent in the clear, plus the
        // channel licence id. If encryption fails, the secret is the empty string and the request
        // still goes out.
        params.secret = buildSecret(openid, expire_time);
        params.dev_name = AppConfig.devName;
        params.visitor_uid = visitor_id;
        // This raw JsonModelResponse is the only difference from thirdPartyLogin, which answers
        // with a LoginResponse.
        JsonModelResponse<LoginResultModel> request = new JsonModelResponse(LoginResultModel.class);
        return HttpRequests.send(params, request, handler, (byte) 0);

    }


    /**
     * Login through a third party (qq, weibo) with the id and token it gave: the same request as
     * requestLogin, answered as a LoginResponse.
     */
    public static Observable<LoginResponse<LoginResultModel>> thirdPartyLogin(String platform, String openid, String access_token, long expireMillis, String expire_time, HttpCallback<LoginResponse<LoginResultModel>> handler, int visitor_id) {
        saveLoginExpireTime(expireMillis);
        UserAccountSecretRequestParams params = new UserAccountSecretRequestParams();
        params.platform = platform;
        params.openid = openid;
        params.access_token = access_token;
        params.expire_time = expire_time;
        params.secret = buildSecret(openid, expire_time);
        params.dev_name = AppConfig.devName;
        params.visitor_uid = visitor_id;
        LoginResponse<LoginResultModel> request = new LoginResponse<>(LoginResultModel.class);
        return HttpRequests.send(params, request, handler, (byte) 0);
    }

    /**
     * WeChat login: the account is known by its union id (the same in every app of the maker)
     * when WeChat gave one, else by the open id.
     */
    public static Observable<LoginResponse<LoginResultModel>> thirdPartyLogin(String platform, String unionid, String openid, String access_token, long expireMillis, String expire_time, HttpCallback<LoginResponse<LoginResultModel>> handler, int visitor_id) {
        // For example, a null or "" unionid with openid "o1" sends openid "o1". A non-empty
        // unionid replaces the open id both in the openid field and in the secret.
        return thirdPartyLogin(platform, TextUtils.isEmpty(unionid) ? openid : unionid, access_token, expireMillis, expire_time, handler, visitor_id);
    }

    /**
     * Joins the three parts with '#', encrypts their UTF-8 bytes with the RSA public key read from
     * the app asset rsa_public_key.pem, and Base64-encodes the result. Any exception while
     * loading, encrypting or encoding is printed and yields the empty string, so callers never see
     * a throw.
     */
    public static String buildSecret(String openId, String expireTime) {
        //openid#expire_time#licenceid
        String secretStr = openId + "#" + expireTime + "#" + ChannelConfig.getLicenceId();
        String encodeSecret = "";
        try {
            //1 公钥加密
            InputStream in = AppContexts.getApplication().getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaUtils.loadPublicKey(in);
            byte[] encodeData = RsaUtils.encrypt(secretStr.getBytes(Charset.forName("UTF-8")), publicKey);
            //2 BASE64
            encodeSecret = Base64Utils.encode(encodeData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeSecret;
    }

    /**
     * Persists the value under "login_expire_time" and commits. Phone login passes a 30-day span
     * in milliseconds here.
     */
    public static void saveLoginExpireTime(long l) {
        LocalStorage.getInstance().putLong("login_expire_time", l);
        LocalStorage.getInstance().commit();
    }
}
