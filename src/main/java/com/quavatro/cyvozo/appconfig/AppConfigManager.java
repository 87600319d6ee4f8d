/*
 * Fetches one remote configuration value by key and hands it to a ConfigCallback as a string.
 * fetchConfig fills an AppConfigParam, whose annotation names the request and the URL builder, and
 * sends it through HttpRequests. networkCallback then reads the top-level "data" field of the raw
 * JSON body. A request failure or a body that fails to parse yields defValue instead, while an
 * empty body yields no callback at all.
 */
package com.quavatro.cyvozo.appconfig;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import org.json.JSONObject;

public class AppConfigManager {


    /**
     * A null callback is rejected at once, before any request is built; key itself is not checked.
     */
    public static void fetchConfig(String key, final String defValue, final ConfigCallback configCallBack) {
        if (configCallBack == null) {
            throw new IllegalArgumentException("you need a callback!");
        }
        AppConfigParam param = new AppConfigParam();
        param.key = key;
        BeanResponse<AppConfigModel> rspInkeDefault = new BeanResponse<>(AppConfigModel.class);
        HttpCallback<BeanResponse<AppConfigModel>> networkCallback = new HttpCallback<BeanResponse<AppConfigModel>>() {

            @Override public void onSuccess(BeanResponse<AppConfigModel> response) {
                parseResponse(response);
            }

            public void parseResponse(BeanResponse<AppConfigModel> rsp) {
                String result = rsp.getRawResult();
                try {
                    if (TextUtils.isEmpty(result)) {
                        IKLog.debug("response is empty!");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    // optString returns an empty string when "data" is absent, and the string form
                    // of a nested object or array, so a missing key reaches the caller as ""
                    // rather than defValue.
                    String value = json.optString("data");
                    configCallBack.onValue(value);
                } catch (Throwable e) {
                    e.printStackTrace();
                    configCallBack.onValue(defValue);
                }
                AppConfigModel model = rsp.getData();

            }

            @Override public void onFail(int code, String msg) {
                configCallBack.onValue(defValue);
            }
        };
        HttpRequests.send(param, rspInkeDefault, networkCallback, (byte) 0).subscribe();
    }


    public interface ConfigCallback {
        void onValue(String value);
    }


    public interface IntResultCallback {
        void onResult(int result);
    }


    @URLBuilder.RequestConfig(name = "APPCONFIG_GET_RAW", builder = InkeDefaultURLBuilder.class)
    private static class AppConfigParam extends ParamEntity {
        public String key;
    }

    static class AppConfigModel extends BaseModel {

        public String status;
        public String version;
        public JSONObject data;

    }
}
