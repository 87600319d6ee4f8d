package com.quavatro.cyvozo.mechanism.http.build;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.http.HttpsParamsSigner;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilderHelper;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.Map;

public class InkeURLBuilder extends DefaultURLBuilder {

    /**
     * Every builder gets the header map from HttpParamsManager as its atom params.
     */
    public InkeURLBuilder() {
        setRequestType((byte) 0);
        setAtomParamsMap(HttpParamsManager.getInstance().getHeaderMap());
    }

    @Override
    protected void parseAfter() {
        parseCacheKey();
    }

    /**
     * The key is the MD5 of the URL rebuilt with the common and request params. Any change in a
     * common value, such as sid, yields a new cache key.
     */
    @Override
    public void parseCacheKey() {
        String cacheKey = parseCacheKey(url, commonParamsMap, paramsMap);
        setCacheKey(cacheKey);
    }

    private String parseCacheKey(String url, Map... params) {
        return Md5Utils.md5OfString(UrlBuilderHelper.getInstance().buildUrl(url, params));
    }

    /**
     * A null or empty URL returns null. Otherwise the server URL comes from ServiceInfoManager.
     */
    @Override
    public String parseUrlInterceptor(String url) {
        String newUrl = null;
        if (!StringUtils.isEmpty(url)) {
            newUrl = ServiceInfoManager.getInstance().getServerUrl(url);
        }
        return newUrl;
    }


    /**
     * Returns the URL unchanged. It is logged only in debuggable builds.
     */
    @Override
    public String urlEncryption(String url) {
        if (AppContexts.isDebuggable()) {
            IKLog.debug("secretUrl：" + url);
        }
        return url;
    }

    /**
     * The signature is computed from the current url field, so url must already be set.
     */
    @Override
    public Map<String, String> getHttpsCommonParams() {
        String sign = HttpsParamsSigner.createSign(url);
        return HttpsParamsSigner.buildSignedParams(url, sign);
    }


    @Override
    public RetryStrategy getRetryStrategy() {
        return new RetryStrategy() {
            @Override
            public int getRetryCount() {
                return 2; // 设置重连两次
            }

            // When nanoTime is non-negative, attempt 1 waits 2000–3999 and attempt 2 waits
            // 5000–6999. Any other attempt number returns 0. Example: nanoTime 7001234 gives 1234
            // + 2000 = 3234 on attempt 1.
            @Override
            public long getRetryDelay(int attemptNum) {
                long interval = 0;
                if (attemptNum == 1) {
                    interval = (System.nanoTime() % 2000L) + 2000; // 用 nanoTime 取带随机抖动的重连间隔
                    IKLog.debug("HTTP", "retry interval: " + interval);
                } else if (attemptNum == 2) {
                    interval = (System.nanoTime() % 2000L) + 5000;

                    IKLog.debug("HTTP", "retry interval: " + interval);
                }
                return interval;
            }
        };
    }
}
