/*
 * Each check builds a param carrying the uid and sends it through HttpRequests under the
 * USER_SAFETY_CHECK config. The response data is parsed into SafetyCheckModel. The listener field
 * is read when the response arrives, not when check is called, so a listener set or replaced in
 * between is the one told.
 */
package com.quavatro.cyvozo.user.safety.checker;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.safety.SafetyCallbacks;

/**
 * Asks the server for a user's minor verification state and child-lock state and hands both to
 * the listener. A failed request reports nothing, so no safety dialog follows it.
 */
public class SafetyChecker {

    /**
     * The annotation picks the request config and the default URL builder. uid is the only field
     * the param carries.
     */
    @URLBuilder.RequestConfig(name = "USER_SAFETY_CHECK", builder = InkeDefaultURLBuilder.class)
    private static class SafetyCheckParam extends ParamEntity {
        public int uid;
    }

    public static class SafetyCheckModel extends BaseModel {
        /**
         * Both values go to onVerify unchanged; their meaning is given on that listener.
         */
        public int verify;
        public boolean lock;
    }

    private SafetyCallbacks.SafetyVerifyListener listener;

    public void setListener(SafetyCallbacks.SafetyVerifyListener listener) {
        this.listener = listener;
    }

    public void check(int uid) {
        SafetyCheckParam param = new SafetyCheckParam();
        param.uid = uid;
        HttpRequests.send(param, new ObjectResponse<>(SafetyCheckModel.class), new HttpCallback<ObjectResponse<SafetyCheckModel>>() {
            @Override
            public void onSuccess(ObjectResponse<SafetyCheckModel> response) {
                SafetyCheckModel model = response.getData();
                // A response with no data, or with no listener set, ends without any callback.
                if (model != null && listener != null) {
                    listener.onVerify(model.verify, model.lock);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        }, (byte) 0).subscribe();
    }
}
