/*
 * Sends the phone-number requests for verification codes, phone login, binding, changing a bound
 * number and unblocking an account. Each goes through HttpRequests with a private ParamEntity
 * whose RequestConfig names the endpoint. Every method fills the fields, picks a BeanResponse or
 * ObjectResponse for the expected model, and returns the Observable from HttpRequests.send for the
 * caller to subscribe to. Changing a number takes two calls to the same UPDATE_PHONE endpoint,
 * told apart by step 1 and step 2. The two login calls also store a 30-day expiry through
 * AccountCtrl before sending.
 */
package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.business.user.account.entity.CanUpdatePhoneModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneBindGuideModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.business.user.account.entity.ReBindPhoneModel;
import com.quavatro.cyvozo.business.user.account.entity.ShortCodeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * All methods are static and keep no state; each call builds a new params object.
 */
public class PhoneLoginCtrl {
    /**
     * 获取手机验证码
     */
    public static Observable<BeanResponse<PhoneVoiceCodeModel>> requestPhoneVoiceCode(
            HttpCallback<BeanResponse<PhoneVoiceCodeModel>> listener, String phone, String region, String secret, String source) {
        // phone, region, secret and source are passed through as given; none of them is checked
        // here.
        UserPhoneCodeRequest requestParam = new UserPhoneCodeRequest();
        requestParam.phone = phone;
        requestParam.region = region;
        requestParam.secret = secret;
        requestParam.source = source;

        BeanResponse<PhoneVoiceCodeModel> rspInkeDefault = new BeanResponse<>(PhoneVoiceCodeModel.class);
        return HttpRequests.send(requestParam, rspInkeDefault, listener, (byte) 0);
    }

    /**
     * 用户绑定手机
     */
    public static Observable<BeanResponse<BaseModel>> bindPhone(HttpCallback<BeanResponse<BaseModel>> listener
            , String requestId, String phone, String code, String secret) {
        // requestId and code are sent as given alongside the phone. No login expiry is saved here,
        // unlike in the login methods.
        UserPhoneBindRequest params = new UserPhoneBindRequest();
        params.request_id = requestId;
        params.phone = phone;
        params.code = code;
        params.secret = secret;

        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, listener, (byte) 0);
    }


    /**
     * 用户登录手机
     */
    public static Observable<BeanResponse<LoginResultModel>> loginWithPhone(HttpCallback<BeanResponse<LoginResultModel>> listener
            , String requestId, String phone, String code, String secret) {
        // visitor_uid is left at the int default 0 here, which is the only difference from
        // loginWithPhoneAndVisitor.
        UserPhoneLoginRequest requestParams = new UserPhoneLoginRequest();
        requestParams.phone = phone;
        requestParams.code = code;
        requestParams.secret = secret;
        requestParams.request_id = requestId;
        requestParams.dev_name = AppConfig.devName;
        //登录设置session 失效时间
        AccountCtrl.saveLoginExpireTime(TimeUnit.DAYS.toMillis(30));

        // The 30-day expiry, 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, was saved just above,
        // before sending, so it is stored whether or not the login succeeds.
        BeanResponse<LoginResultModel> rsqInkeDefault = new BeanResponse<>(LoginResultModel.class);
        return HttpRequests.send(requestParams, rsqInkeDefault, listener, (byte) 0);
    }

    public static Observable<BeanResponse<LoginResultModel>> loginWithPhoneAndVisitor(HttpCallback<BeanResponse<LoginResultModel>> listener
            , String requestId, String phone, String code, String secret, int visitor_id) {
        UserPhoneLoginRequest requestParams = new UserPhoneLoginRequest();
        requestParams.phone = phone;
        requestParams.code = code;
        requestParams.secret = secret;
        requestParams.request_id = requestId;
        requestParams.dev_name = AppConfig.devName;
        // The visitor uid is the one field added to the phone login request.
        requestParams.visitor_uid = visitor_id;
        //登录设置session 失效时间
        AccountCtrl.saveLoginExpireTime(TimeUnit.DAYS.toMillis(30));

        // The expiry saving and the response type match loginWithPhone.
        BeanResponse<LoginResultModel> rsqInkeDefault = new BeanResponse<>(LoginResultModel.class);
        return HttpRequests.send(requestParams, rsqInkeDefault, listener, (byte) 0);
    }


    /**
     * The phone-binding guide's config: per place (hot, home, charge) how often it may be refused
     * and its text.
     */
    public static Observable<ObjectResponse<PhoneBindGuideModel>> reqBindGuideConfig(HttpCallback<ObjectResponse<PhoneBindGuideModel>> listener) {
        // This request takes no parameters, and its answer is read as an ObjectResponse rather
        // than a BeanResponse.
        BindGuideConfigRequest params = new BindGuideConfigRequest();
        return HttpRequests.send(params, new ObjectResponse<>(PhoneBindGuideModel.class), listener, (byte) 0);
    }

    /**
     * 判断是否能够更换手机
     */
    public static Observable<BeanResponse<CanUpdatePhoneModel>> canUpdatePhone(HttpCallback<BeanResponse<CanUpdatePhoneModel>> listener) {
        NearBindPhoneRequest params = new NearBindPhoneRequest();
        BeanResponse<CanUpdatePhoneModel> request = new BeanResponse<>(CanUpdatePhoneModel.class);
        return HttpRequests.send(params, request, listener, (byte) 0);
    }


    /**
     * 请求用户更换绑定手机的短信
     */
    public static Observable<BeanResponse<ShortCodeModel>> requestUpdatePhoneCode(HttpCallback<BeanResponse<ShortCodeModel>> listener
            , String phone, String region, String functype) {
        UpdatePhoneCodeRequest params = new UpdatePhoneCodeRequest();
        // The uid comes from UserManager when the call is made, not from a parameter.
        params.uid = UserManager.getInstance().getUid();
        params.phone = phone;
        params.region = region;
        // channel is always the fixed value "authen", while functype comes from the caller.
        params.channel = "authen";
        params.functype = functype;

        BeanResponse<ShortCodeModel> request = new BeanResponse<>(ShortCodeModel.class);
        return HttpRequests.send(params, request, listener, (byte) 0);
    }


    /**
     * 更换手机第一步
     */
    public static Observable<BeanResponse<ReBindPhoneModel>> unbindPhone(HttpCallback<BeanResponse<ReBindPhoneModel>> listener
            , String phone, String requestId, String shortCode) {
        UnbindPhoneRequest params = new UnbindPhoneRequest();
        params.uid = UserManager.getInstance().getUid();
        // Step 1 here and step 2 in rebindPhone share the UPDATE_PHONE endpoint and the same field
        // set; step alone tells the two stages apart.
        params.step = 1;
        params.phone = phone;
        params.request_id = requestId;
        params.shortcode = shortCode;

        BeanResponse<ReBindPhoneModel> request = new BeanResponse<>(ReBindPhoneModel.class);
        return HttpRequests.send(params, request, listener, (byte) 0);
    }


    /**
     * 更新绑定手机
     */

    public static Observable<BeanResponse<BaseModel>> rebindPhone(HttpCallback<BeanResponse<BaseModel>> listener
            , String phone, String requestId, String shortCode) {
        RebindNumberRequest params = new RebindNumberRequest();
        params.uid = UserManager.getInstance().getUid();
        // This is the second stage of the change. It sends the same fields as unbindPhone with
        // step 2, and its answer is a plain BaseModel.
        params.step = 2;
        params.phone = phone;
        params.request_id = requestId;
        params.shortcode = shortCode;

        BeanResponse<BaseModel> request = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, request, listener, (byte) 0);
    }


    /**
     * 手机解除黑名单
     */
    public static Observable<BeanResponse<BaseModel>> relieveBlack(HttpCallback<BeanResponse<BaseModel>> listener
            , int uid, String phone, String secret, String requestId, String code) {
        RelieveBlackRequest params = new RelieveBlackRequest();
        // Unlike the update calls, the uid here is the caller's argument rather than the logged-in
        // user's, and dev_name is sent empty.
        params.uid = uid;
        params.phone = phone;
        params.secret = secret;
        params.request_id = requestId;
        params.code = code;
        params.dev_name = "";

        BeanResponse<BaseModel> request = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, request, listener, (byte) 0);
    }

    /**
     * 获取手机验证码
     */
    @URLBuilder.RequestConfig(name = "USER_PHONE_CODE", builder = InkeDefaultURLBuilder.class)
    private static class UserPhoneCodeRequest extends ParamEntity {
        public String phone;
        public String region;
        public String secret;
        public String source;
    }

    /**
     * 用户绑定手机
     */
    @URLBuilder.RequestConfig(name = "USER_PHONE_BIND", builder = InkeDefaultURLBuilder.class)
    private static class UserPhoneBindRequest extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
        public String secret;
    }


    /**
     * 用户手机登录
     */
    @URLBuilder.RequestConfig(name = "USER_PHONE_LOGIN", builder = InkeDefaultURLBuilder.class)
    private static class UserPhoneLoginRequest extends ParamEntity {
        public String phone;
        public String code;
        public String secret;
        public String request_id;
        public String dev_name;

        /**
         * This field stays 0 when not set, as in loginWithPhone.
         */
        public int visitor_uid;
    }

    /**
     * 修改手机,判断是否能够更换
     */
    @URLBuilder.RequestConfig(name = "USER_PHONE_BIND_GUIDE", builder = InkeDefaultURLBuilder.class)
    private static class BindGuideConfigRequest extends ParamEntity {
    }

    @URLBuilder.RequestConfig(name = "CAN_UPDATE", builder = InkeDefaultURLBuilder.class)
    private static class NearBindPhoneRequest extends ParamEntity {
    }

    /**
     * 修改用户的绑定手机
     */
    @URLBuilder.RequestConfig(name = "UPDATE_PHONE_CODE", builder = InkeDefaultURLBuilder.class)
    private static class UpdatePhoneCodeRequest extends ParamEntity {


        public int uid;
        public String phone;
        public String region;
        //authen
        public String channel;
        public String functype;
    }


    /**
     * 更换手机第一步
     */
    @URLBuilder.RequestConfig(name = "UPDATE_PHONE", builder = InkeDefaultURLBuilder.class)
    private static class UnbindPhoneRequest extends ParamEntity {


        public int uid;
        /**
         * 1 marks the first stage. RebindNumberRequest below has the same fields and endpoint and
         * is sent with 2.
         */
        public int step;
        public String request_id;
        public String phone;
        public String shortcode;
    }

    /**
     * 修改用户手机之重新绑定手机
     */
    @URLBuilder.RequestConfig(name = "UPDATE_PHONE", builder = InkeDefaultURLBuilder.class)
    private static class RebindNumberRequest extends ParamEntity {


        public int uid;
        public int step;
        public String request_id;
        public String phone;
        public String shortcode;
    }


    /**
     * 手机解封
     */
    @URLBuilder.RequestConfig(name = "USER_ACCOUNT_UNLOCK", builder = InkeDefaultURLBuilder.class)
    private static class RelieveBlackRequest extends ParamEntity {
        int uid;
        String phone;
        String secret;
        String dev_name;
        String request_id;
        String code;
    }
}
