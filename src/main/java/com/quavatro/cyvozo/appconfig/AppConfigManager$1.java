/*
 * HTTP callback that reports the preset resultCode to the IntResultCallback once the request ends:
 * on failure, on a raw body that parses as JSON, or when parsing throws. An empty raw body only
 * logs and reports nothing. Both fields are set by no constructor, so they must be assigned before
 * the request completes.
 */
package com.quavatro.cyvozo.appconfig;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import org.json.JSONObject;

final class AppConfigManager$1 implements HttpCallback {

  AppConfigManager.IntResultCallback callback;
  int resultCode;

  @Override public void onSuccess(BaseHttpResponse response) {
    parseResponse((BeanResponse<AppConfigManager.AppConfigModel>) response);
  }

  public void parseResponse(BeanResponse<AppConfigManager.AppConfigModel> rsp) {
    String result = rsp.getRawResult();
    try {
      if (TextUtils.isEmpty(result)) {
        IKLog.debug("response is empty!");
        return;
      }
      JSONObject json = new JSONObject(result);
      callback.onResult(resultCode);
    } catch (Throwable e) {
      e.printStackTrace();
      callback.onResult(resultCode);
    }
    AppConfigManager.AppConfigModel model = rsp.getData();
  }

  @Override public void onFail(int code, String msg) {
    callback.onResult(resultCode);
  }
}
