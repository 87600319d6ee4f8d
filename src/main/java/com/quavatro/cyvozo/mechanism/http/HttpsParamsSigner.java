package com.quavatro.cyvozo.mechanism.http;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.network.utils.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Signs a URL's params: the sign is the MD5 of the path and its query params sorted by name, so
 * the same params in any order give the same sign and any change of a value gives another.
 */
public final class HttpsParamsSigner {

    private HttpsParamsSigner() {
    }

    public static String createSign(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        List<String> pairs = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            if (!"sign".equals(name)) {
                pairs.add(name + "=" + uri.getQueryParameter(name));
            }
        }
        Collections.sort(pairs);
        return HashUtils.hash(uri.getPath() + "?" + TextUtils.join("&", pairs));
    }

    public static Map<String, String> buildSignedParams(String url, String sign) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", sign);
        return params;
    }

    public static String appendSign(String url, String sign) {
        return Uri.parse(url).buildUpon().appendQueryParameter("sign", sign).build().toString();
    }
}
