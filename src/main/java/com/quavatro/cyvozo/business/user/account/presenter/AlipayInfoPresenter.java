/*
 * Runs the Alipay account authorization flow. loadLoginInfo fetches an auth info string through
 * AlipayInfoModelImpl, and on success with non-empty data the callback calls startAuth. startAuth
 * runs the SDK's AuthTask on a background executor, parses the returned string into an
 * AlipayAuthInfo and posts it as an AlipayAuthEvent on the default EventBus. Results reach callers
 * only through that event.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.business.commercial.pay.model.alipay.PayResult;
import com.quavatro.cyvozo.business.user.account.entity.AlipayAuthInfo;
import com.quavatro.cyvozo.business.user.account.entity.AlipayInfoModel;
import com.quavatro.cyvozo.business.user.account.model.AlipayInfoModelImpl;
import com.quavatro.cyvozo.mechanism.event.AlipayAuthEvent;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

public class AlipayInfoPresenter {
    private static final String TAG = AlipayInfoPresenter.class.getSimpleName();


    /**
     * Held through a soft reference, so startAuth skips the whole flow once the context has been
     * cleared or when it is not an Activity.
     */
    private SoftReference<Context> contextRef;
    private AlipayInfoModelImpl infoModel;

    public AlipayInfoPresenter(Context context) {
        contextRef = new SoftReference<>(context);
        infoModel = new AlipayInfoModelImpl();
    }

    public void loadLoginInfo() {
        // Called with no arguments; outcomes arrive through loginInfoCallback, which is passed
        // into the model, not through this subscription.
        infoModel.getAlipayLoginInfo(loginInfoCallback).subscribe();
    }

    private HttpCallback<BeanResponse<AlipayInfoModel>> loginInfoCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse rsp) {
            handleResponse((BeanResponse<AlipayInfoModel>) rsp);
        }

        @Override
        public void onFail(int errCode, String errMsg) {

        }

        public void handleResponse(BeanResponse<AlipayInfoModel> rsp) {
            AlipayInfoModel model = rsp.getData();
            // Authorization starts only when the response carries a model with a non-empty data
            // string.
            if (model != null && !TextUtils.isEmpty(model.data)) {
                startAuth(model.data);
            }
        }
    };

    public void startAuth(final String info) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {

                if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
                    AuthTask authTask = new AuthTask((Activity) contextRef.get());
                    // auth returns the result string synchronously, which is why the whole block
                    // runs on the background executor rather than the caller's thread.
                    String result = authTask.auth(info, true);
                    PayResult payResult = new PayResult(result);
                    AlipayAuthInfo alipayAuthInfo = parseAuthResult(payResult);
                    // The event is posted from the background thread that ran the auth.
                    EventBus.getDefault().post(new AlipayAuthEvent(alipayAuthInfo));
                }
            }
        };

        ThreadUtils.backgroundExecutor.get().execute(authRunnable);
    }

    /**
     * parse auth result
     */
    public AlipayAuthInfo parseAuthResult(PayResult payResult) {
        AlipayAuthInfo alipayAuthInfo = new AlipayAuthInfo();

        alipayAuthInfo.resultStatus = payResult.getResultStatus();

        // The result is split on "&", and auth_code and result_code are picked by prefix; every
        // other pair is ignored. An empty result leaves both fields unset and carries only
        // resultStatus.
        if (!TextUtils.isEmpty(payResult.getResult())) {
            String[] vals = payResult.getResult().split("&");
            for (String val : vals) {
                if (val.startsWith("auth_code")) {
                    alipayAuthInfo.auth_code = extractValue(val, "auth_code");
                }
                if (val.startsWith("result_code")) {
                    alipayAuthInfo.result_code = extractValue(val, "result_code");
                }
            }
        }
        return alipayAuthInfo;
    }

    private String extractValue(String str, String key) {
        // Returns the text between key=" and the last quote in the pair. Example: for
        // auth_code="abc", indexOf gives 0, temp has length 11, the last quote is at 14, so
        // substring(11, 14) is abc.
        String temp = key + "=\"";
        return str.substring(str.indexOf(temp) + temp.length(), str.lastIndexOf("\""));
    }
}
