/*
 * Builds login-related HTTP requests and hands them to HttpRequests.send, which returns an
 * Observable of a typed response. Each request is a ParamEntity subclass whose public fields carry
 * the values and whose RequestConfig annotation names the endpoint key and URL builder. An eagerly
 * created singleton exposes the instance methods, while requestWxLogin and
 * requestRedpacketCashNotice are static. markFirstInShortPlay is the only method that touches
 * local storage instead of the network.
 */
package com.quavatro.cyvozo.business.login.model.manager;

import com.quavatro.cyvozo.business.login.entity.LiveRecommendResultModel;
import com.quavatro.cyvozo.business.login.model.JsonModelResponse;
import com.quavatro.cyvozo.business.login.model.WxLoginParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class LoginDataManager {
    /**
     * Created during class initialization; the private constructor prevents other instances.
     */
    private static final LoginDataManager INSTANCE = new LoginDataManager();

    public static LoginDataManager getInstance() {
        return INSTANCE;
    }

    private LoginDataManager() {
    }

    @URLBuilder.RequestConfig(name = "USER_ACCOUNT_CODE", builder = InkeDefaultURLBuilder.class)
    private static class ReqWXLoginParam extends ParamEntity {
        public String platform;
        public String code;
        public String secret;
        public int visitor_id;// 游客的id
        public String dev_name;
    }

    /**
     * Copies the four caller-supplied values into a new parameter object and adds the device name
     * from AppConfig.devName. The response is a JsonModelResponse, so the reply is deserialized
     * straight into LoginResultModel and read with getModel(). callback may be null, as wxLogin
     * passes.
     */
    static Observable<JsonModelResponse<LoginResultModel>> requestWxLogin(WxLoginParam wxLoginParam, HttpCallback<JsonModelResponse<LoginResultModel>> callback) {
        ReqWXLoginParam param = new ReqWXLoginParam();
        param.platform = wxLoginParam.getPlatform();
        param.code = wxLoginParam.getCode();
        param.secret = wxLoginParam.getSecret();
        param.visitor_id = wxLoginParam.getVisitorId();
        param.dev_name = AppConfig.devName;

        JsonModelResponse<LoginResultModel> rspInkeDefault = new JsonModelResponse<>(LoginResultModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    public Observable<JsonModelResponse<LoginResultModel>> wxLogin(WxLoginParam param) {
        // With a null callback, the result is only available through the returned Observable.
        return requestWxLogin(param, null);
    }

    /**
     * 首次进入短视频
     */
    public void markFirstInShortPlay() {
        // Only ever sets the flag to true under a fixed key; nothing here clears it, and apply()
        // follows the put.
        LocalStorage.getInstance().putBoolean("FIRST_IN_SHORT_PLAY_PRAISE", true);
        LocalStorage.getInstance().apply();
    }

    /**
     * 推荐
     */
    @URLBuilder.RequestConfig(name = "HALL_HOMEPAGE_GET_RECOMMEND", builder = InkeDefaultURLBuilder.class)
    private static class ReqLiveRecommendParam extends ParamEntity {

    }


    /**
     * 通知服务器红包提现
     */
    public static Observable<BeanResponse<BaseModel>> requestRedpacketCashNotice(int group) {
        // group is passed through unchecked; timestamp is the current epoch time in milliseconds
        // as a decimal string, taken at the moment of the call.
        RedpacketCashNoticeParam param = new RedpacketCashNoticeParam();
        param.group = group;
        param.timestamp = String.valueOf(System.currentTimeMillis());
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        // No callback, so the caller sees the outcome only through the returned Observable.
        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * 推荐
     */
    public Observable<BeanResponse<LiveRecommendResultModel>> getLiveRecommend(HttpCallback<BeanResponse<LiveRecommendResultModel>> callback) {
        // The parameter class declares no fields, so only its annotation, which selects
        // HALL_HOMEPAGE_GET_RECOMMEND, decides what is requested; the reply is parsed as a
        // BeanResponse of LiveRecommendResultModel.
        ReqLiveRecommendParam param = new ReqLiveRecommendParam();
        BeanResponse<LiveRecommendResultModel> rspInkeDefault = new BeanResponse<>(LiveRecommendResultModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * 通知服务器红包提现的Param
     */
    @URLBuilder.RequestConfig(name = "REDPACKET_CASH_NOTICE", builder = InkeDefaultURLBuilder.class)
    private static class RedpacketCashNoticeParam extends ParamEntity {
        /**
         * Both fields are filled by requestRedpacketCashNotice.
         */
        public int group;
        public String timestamp;
    }
}
