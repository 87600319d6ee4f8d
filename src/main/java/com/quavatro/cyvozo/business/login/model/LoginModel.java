/*
 * Stores login layout and user info in LocalStorage, and runs the WeChat login, live
 * recommendation and red-packet notice requests, turning their responses into ResultCallback
 * calls. Each request method calls the listener's onStart first. Results then arrive through
 * onResult, either as a model with an error code or as null with -1 on failure.
 */
package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.google.gson.Gson;
import com.quavatro.cyvozo.business.login.entity.LiveRecommendResultModel;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorCodeMapper;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LoginModel {

    @URLBuilder.RequestConfig(name = "SERVICEINFO_LAYOUT", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class LoginLayoutParam extends ParamEntity {
    }

    /**
     * Valid layouts are 0 to 3. LoginLayoutSubscriber clamps to that range before calling, but
     * this method stores any int.
     */
    public static void saveLoginLayout(int layout) {
        LocalStorage.getInstance().putInt("login_layout", layout);
        LocalStorage.getInstance().commit();
    }

    public static void saveUserInfo(LoginUserInfoBean loginUserInfoBean) {
        // The bean is serialized with a new default Gson; a null bean is written as the JSON text
        // "null".
        String string = new Gson().toJson(loginUserInfoBean);
        LocalStorage.getInstance().putString("user_info", string);
        LocalStorage.getInstance().commit();
    }

    /**
     * 微信登录
     */
    public static void loginWithWechat(WxLoginParam WXLoginParam, final ResultCallback<LoginResultModel> listener) {
        listener.onStart();
        long startTime = System.currentTimeMillis();
        // Results are observed on the Android main thread, so the listener runs there.
        LoginDataManager.getInstance().wxLogin(WXLoginParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleLoginResult((JsonModelResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any stream error becomes onResult(null, -1).
                        listener.onResult(null, -1);
                    }

                    public void handleLoginResult(JsonModelResponse<LoginResultModel> rsp) {
                        // A null response calls no listener method, so onStart is left without a
                        // matching onResult.
                        if (rsp != null) {
                            listener.onResult(rsp.getModel(), rsp.getErrorCode());
                        }
                    }
                });
    }

    /**
     * 开播推荐
     */
    public static void loadRecommendLive(final ResultCallback<LiveRecommendResultModel> listener) {
        listener.onStart();
        LoginDataManager.getInstance().getLiveRecommend(new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                handleLiveRecommend((BeanResponse) response);
            }

            public void handleLiveRecommend(BeanResponse<LiveRecommendResultModel> rsp) {
                if (listener != null) {
                    if (rsp.isSuccess() && rsp.getData() != null) {
                        // Success with data passes the error code through ErrorCodeMapper.map,
                        // whereas the WeChat path hands back the raw code.
                        listener.onResult(rsp.getData(), ErrorCodeMapper.map(rsp.getErrorCode()));
                    } else {
                        // Failure and missing data both report null with -1, the same as onFail
                        // below.
                        listener.onResult(null, -1);
                    }
                }
            }


            @Override
            public void onFail(int code, String msg) {
                if (listener != null) {
                    listener.onResult(null, -1);
                }
            }
        }).subscribe(new DefaultSubscriber("getFirstGotoRoomInfo"));
    }

    public static void sendRedpacketCashNotice(int loginType) {
        // The response only goes to a DefaultSubscriber, and nothing reaches the caller.
        LoginDataManager.requestRedpacketCashNotice(loginType).subscribe(new DefaultSubscriber("LoginModel:redpacketCashNotice"));
    }
}
