/*
 * Downloads a user-info JSON reply from the URL given to execute and copies its fields into a
 * WxUserInfo off the calling thread. It reports back through a JsonRequestListener with the id
 * fixed at construction. Any failure to fetch or parse yields null, which onPostExecute turns into
 * onRequestFail, and a non-null result goes to onRequestSuccess. The listener is read only when
 * the task completes.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.weixin.request;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.WxUserInfo;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.listener.JsonRequestListener;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 获取微信的用户信息
 * 获取user信息
 * 同样采用okhttp三方的工具进行网络请求
 */
public class UserInfoRequest extends AsyncTask<String, Integer, Object> {
    /**
     * Returned in both callbacks to identify this request.
     */
    private int requestId;
    private JsonRequestListener listener;

    public UserInfoRequest(int id) {
        this.requestId = id;
    }

    public void setOnRequestJsonListener(JsonRequestListener l) {
        this.listener = l;
    }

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
        // Fetch errors are printed and swallowed above, so this path ends in onRequestFail.
        if (jsonObj == null) return null;
        try {
            JSONObject json = new JSONObject(jsonObj);
            WxUserInfo wxUserInfo = new WxUserInfo();
            // An error reply also parses, with empty strings for absent fields, so it is reported
            // as success and callers must check errcode.
            wxUserInfo.errcode = json.optString("errcode");
            wxUserInfo.errmsg = json.optString("errmsg");
            wxUserInfo.openid = json.optString("openid");
            wxUserInfo.nickname = json.optString("nickname");
            // An absent or non-numeric sex becomes 0.
            wxUserInfo.sex = json.optInt("sex");
            wxUserInfo.province = json.optString("province");
            wxUserInfo.city = json.optString("city");
            wxUserInfo.country = json.optString("country");
            wxUserInfo.headimgurl = json.optString("headimgurl");
            // Stays null when the reply has no privilege key but becomes an empty list for an
            // empty array, so null and empty mean different things.
            ArrayList<String> listPrivilege = null;
            if (json.has("privilege")) {
                JSONArray array = json.optJSONArray("privilege");
                listPrivilege = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    listPrivilege.add(array.getString(i));
                }
            }
            wxUserInfo.privilege = listPrivilege;
            wxUserInfo.unionid = json.optString("unionid");

            return wxUserInfo;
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

    /**
     * This is a blocking OkHttp call. body().string() reads the whole body, which is returned for
     * parsing whatever the status code.
     */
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
