/*
 * Fetches a JSON reply from the URL given to execute on a background worker, copies its fields
 * into an AccessTokenBean, and returns the result to a listener along with this task's id.
 * doInBackground2 does the blocking fetch and parse. onPostExecute then picks the callback, with
 * null meaning failure. The listener is read only at completion, so set it before the task
 * finishes or the result is dropped.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.weixin.request;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.AccessTokenBean;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.listener.JsonRequestListener;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 获取下一步的access_token的任务
 * 得到code之后,就要根据code来获取access_token
 */
public class AccessTokenRequest extends AsyncTask<String, Integer, Object> {
    /**
     * Passed back in both listener callbacks so that one listener can tell several requests apart.
     */
    private int requestId;
    private JsonRequestListener listener;

    public AccessTokenRequest(int id) {
        this.requestId = id;
    }

    public void setOnRequestJsonListener(JsonRequestListener l) {
        this.listener = l;
    }

    /**
     * Only params[0], the URL, is read, so execute needs at least one argument.
     */
    @Override
    protected Object doInBackground2(String... params) {
        // 同步请求网络数据
        String url = params[0];
        String jsonObj = null;
        try {
            jsonObj = fetchContent(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed fetch is printed and swallowed, which leaves jsonObj null and ends in
        // onRequestFail.
        if (jsonObj == null) return null;
        try {
            JSONObject json = new JSONObject(jsonObj);
            AccessTokenBean accessTokenBean = new AccessTokenBean();
            // optString gives an empty string for a missing key. An error reply therefore still
            // builds a bean and reaches onRequestSuccess, and callers tell the two apart by
            // errcode.
            accessTokenBean.errcode = json.optString("errcode");
            accessTokenBean.errmsg = json.optString("errmsg");

            accessTokenBean.access_token = json.optString("access_token");
            // A missing or non-numeric expires_in becomes 0.
            accessTokenBean.expires_in = json.optLong("expires_in");
            accessTokenBean.refresh_token = json.optString("refresh_token");
            accessTokenBean.openid = json.optString("openid");
            accessTokenBean.scope = json.optString("scope");

            return accessTokenBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(o==null) {
            if (listener != null) listener.onRequestFail(requestId);
        } else {
            if (listener != null) listener.onRequestSuccess(o, requestId);
        }
    }

    @Deprecated
    private static String fetchContent(String url) throws Exception {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Connection", "close")
                .build();
        return OkHttpClientHolder.createClient().newCall(request).execute().body().string();
    }
}
