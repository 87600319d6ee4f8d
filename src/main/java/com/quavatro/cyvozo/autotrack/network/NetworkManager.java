/*
 * Sends tracking requests asynchronously through one shared OkHttpClient and hands each JSON reply
 * to a caller-supplied AutoTrackResponse. One of the init methods must run before any request.
 * Until a client is set, getAsyncHttp and postAsyncHttp log an error and return without calling
 * the callback. Each call goes through buildRequest, which chooses GET or POST and, for POST, a
 * form body or a raw byte body. The reply string is parsed into a JSONObject and passed to
 * parserBody, and the object's getResultEntity value goes to onSuccess on an OkHttp background
 * thread.
 */
package com.quavatro.cyvozo.autotrack.network;

import android.content.Context;
import android.os.Environment;

import com.quavatro.cyvozo.autotrack.model.AutoTrackRequest;
import com.quavatro.cyvozo.autotrack.model.AutoTrackResponse;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    /**
     * Null until init(OkHttpClient) stores a client; both request methods check it before doing
     * anything else.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final NetworkManager ourInstance = new NetworkManager();

    public static NetworkManager getInstance() {
        return ourInstance;
    }

    private NetworkManager() {
    }

    //请求方法类型
    public enum REQ_TYPE {
        GET, POST
    }

    //带有POST表单的参数类型
    public enum BUILD_TYPE {
        FORM_DATA, BYTE
    }

    /**
     * Builds the default client with a 15 s connect timeout, 20 s write and read timeouts, and a
     * disk cache of 10 * 1024 * 1024 = 10,485,760 bytes. A null context logs an error and leaves
     * any earlier client in place.
     */
    public void init(Context context) {
        if (null == context) {
            AutoTrackLogger.e("please initAutoTrack first! context is NULL.");
            return;
        }

        AutoTrackLogger.i("AutoTrack NetworkManager init");
        final int NET_TIME_OUT_SEC = 15;
        final int NET_CACHE_SIZE_BYTES = 10 * 1024 * 1024;

        File cacheDirectory = null;
        // The external cache is used only when external storage is mounted, otherwise the internal
        // cache. getExternalCacheDir can still return null, so the files directory is the last
        // fallback.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDirectory = context.getExternalCacheDir();
        } else {
            cacheDirectory = context.getCacheDir();
        }
        if (cacheDirectory == null) {
            cacheDirectory = context.getFilesDir();
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(NET_TIME_OUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(cacheDirectory.getAbsoluteFile(), NET_CACHE_SIZE_BYTES));

        // Delegating keeps a single place that assigns the client.
        this.init(builder.build());
    }

    /**
     * Replaces any client set earlier, so calling either init again swaps the client used by later
     * requests. A null argument is ignored with an error log.
     */
    public void init(OkHttpClient httpClient) {

        if (null == httpClient) {
            AutoTrackLogger.e("please initAutoTrack first! httpClient is NULL.");
            return;
        }

        mOkHttpClient = httpClient;
    }


    public interface AutoTrackCallback<T> {
        void onSuccess(T result);

        /**
         * The only code this class passes is 1001, for transport failures, a request that cannot
         * be built, and a response body that is not JSON. Other HTTP error statuses still arrive
         * through onSuccess.
         */
        void onFailure(int errorCode);
    }

    /**
     * get方式请求网络
     *
     * @param req
     * @param autoTrackResponse
     */
    public <T extends AutoTrackResponse> void getAsyncHttp(final AutoTrackRequest req, T autoTrackResponse, AutoTrackCallback callback) {

        // Without a client this returns to the caller silently, and no failure callback is fired.
        if (null == mOkHttpClient) {
            AutoTrackLogger.e("please init NetworkManager first!");
            return;
        }

        Request request = null;
        try {
            // Exceptions from buildRequest, for example from byte2ForBody, are printed here and
            // then handled as a null request below.
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (request == null) {
            AutoTrackLogger.e("request can not be null!");
            if (callback != null) {
                callback.onFailure(1001);
            }
            return;
        }

        final Call mcall = mOkHttpClient.newCall(request);
        // enqueue returns at once, and one of the two callbacks below runs later on an OkHttp
        // thread.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Decodes the full body with the charset from Content-Type before the response is
                // closed, because a closed body can no longer be read.
                String ret = getResponseBody(response);
                response.close();
                AutoTrackLogger.i("network---" + ret);
                if (callback != null) {
                    try {
                        // The same autoTrackResponse object receives the parse and then supplies
                        // the result entity, so its state carries from parserBody to
                        // getResultEntity. A body that is not a JSON object, such as an empty
                        // string or an HTML error page, throws JSONException, reports 1001 and
                        // skips onSuccess.
                        autoTrackResponse.parserBody(ret, new JSONObject(ret));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(1001);
                        return;
                    }
                    callback.onSuccess(autoTrackResponse.getResultEntity());
                }
            }
        });
    }

    /**
     * post方式请求网络
     *
     * @param req
     * @param autoTrackResponse
     */
    public <T extends AutoTrackResponse> void postAsyncHttp(final AutoTrackRequest req, final T autoTrackResponse, AutoTrackCallback callback) {

        if (null == mOkHttpClient) {
            AutoTrackLogger.e("please init NetworkManager first!");
            return;
        }

        Request request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (request == null) {
            AutoTrackLogger.e("request can not be null!");
            if (callback != null) {
                callback.onFailure(1001);
            }
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body, decoding it with the Content-Type charset, or
                // with UTF-8 when none is given.
                String result = response.body().string();
                AutoTrackLogger.i(result);
                if (callback != null && callback != null) {
                    try {
                        // Parsing follows the GET path: a JSONException gives onFailure(1001), and
                        // otherwise onSuccess gets the entity filled by parserBody.
                        autoTrackResponse.parserBody(result, new JSONObject(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(1001);
                        return;
                    }
                    callback.onSuccess(autoTrackResponse.getResultEntity());
                }
            }

        });

    }

    /**
     * 获取完整的返回数据
     *
     * @param response
     * @return
     */
    private String getResponseBody(Response response) {

        // Returns the body text. When buffering fails part-way, the bytes already buffered are
        // still decoded and returned.
        String netResult = "";
        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // charset(UTF8) returns the declared charset, or UTF-8 when the header has none.
                // An unsupported name is printed and UTF-8 is kept.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading from a clone leaves the source buffer untouched, so this read does not consume
        // the body.
        netResult = buffer.clone().readString(charset);
        return netResult;
    }


    /**
     * 构建get或者post方式请求体
     *
     * @param req
     * @return
     */
    private Request buildRequest(AutoTrackRequest req) {

        Request.Builder builder;
        Request request = null;
        // A null request, and any exception thrown while building, such as a switch on a null
        // reqType or buildType, make the caller log and report failure 1001.
        if (req == null) {
            return request;
        }
        // reqType picks the method. For GET only reqUrl is used, so any parameters must already be
        // in the URL.
        switch (req.reqType) {
            case GET:
                builder = new Request.Builder().url(req.reqUrl);
                builder.method("GET", null);
                request = builder.build();
                break;

            case POST:
                RequestBody body = null;
                switch (req.buildType) {
                    case FORM_DATA:
                        FormBody.Builder builder_form = new FormBody.Builder();

                        // Gson turns the request object's serialized fields into JSON, and each
                        // top-level key becomes a form field. getString converts non-string
                        // values, so a numeric field 3 becomes "3" and a nested object becomes its
                        // JSON text. Gson leaves out null fields by default, so they add no form
                        // field.
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String strBody = gson.toJson(req);
                        AutoTrackLogger.d(strBody);
                        try {
                            final JSONObject jsonObj = new JSONObject(strBody);
                            Iterator<String> iterator = jsonObj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = jsonObj.getString(key);
                                builder_form.add(key, value);
                            }
                        } catch (JSONException e) {
                            // On a JSON error the form keeps only the fields added before the
                            // failure.
                            e.printStackTrace();
                        }

                        // Entries of reqBody are appended after the serialized fields. If a key
                        // appears in both, FormBody keeps both copies.
                        if (req.reqBody != null) {
                            Iterator<String> iterator = req.reqBody.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = req.reqBody.get(key);
                                builder_form.add(key, value);
                            }
                        }

                        body = builder_form.build();
                        break;
                    case BYTE:
                        // The BYTE body comes only from extInfo; reqBody and the object's other
                        // fields are not sent.
                        body = byte2ForBody(req.extInfo);
                        break;
                }
                request = new Request.Builder().url(req.reqUrl).post(body).build();
                break;
        }

        return request;
    }

    /**
     * byte[]类型转化为Request Body
     *
     * @param byteParam
     * @return
     */
    public static RequestBody byte2ForBody(Map<String, Object> byteParam) {

        // Sends at most one byte[] value as text/plain; charset=utf-8. An empty map gives a
        // zero-length body. More than one entry throws IllegalArgumentException, and a value that
        // is not a byte[] throws ClassCastException at the cast. Inside buildRequest these
        // exceptions end as failure 1001.
        byte[] bt = new byte[0];

        Object object = bt;
        Iterator<String> iterator = byteParam.keySet().iterator();

        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (iterator.hasNext()) {
            String key = iterator.next();
            object = byteParam.get(key);
            bt = (byte[]) object;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), bt);

        return requestBody;
    }
}
