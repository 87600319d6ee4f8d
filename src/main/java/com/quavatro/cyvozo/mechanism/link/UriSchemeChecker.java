/*
 * Classifies link strings by exact, case-sensitive comparison of the URI scheme; for Alipay, the
 * check takes an already parsed Uri. Every method returns false for empty or null input and for
 * any other scheme. In the string methods, any exception while parsing or reading the scheme is
 * printed and also yields false.
 */
package com.quavatro.cyvozo.mechanism.link;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.text.StringUtils;

/**
 * Uri解析类
 */
public class UriSchemeChecker {
    /**
     * 是否为blive link
     */
    public static boolean isBliveLink(String link) {
        // Accepts scheme blive only; the match is exact, so BLIVE is rejected.
        boolean flag = false;
        if (!TextUtils.isEmpty(link)) {
            try {
                Uri uri = Uri.parse(link);
                if (!StringUtils.isEmpty((CharSequence) uri.getScheme()) && uri.getScheme().equals("blive")) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 是否为web link
     */
    public static boolean isWebLink(String link) {
        // Accepts http and https only; e.g. scheme https gives true, ftp gives false.
        boolean flag = false;
        if (!TextUtils.isEmpty(link)) {
            try {
                Uri uri = Uri.parse(link);
                String scheme = uri.getScheme();
                boolean is_web = scheme.equals("http") || scheme.equals("https");
                if (!TextUtils.isEmpty(scheme) && is_web) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 是否为微信 link
     */
    public static boolean isWeixinLink(String link) {
        // Accepts scheme weixin only, compared exactly after an emptiness check.
        boolean flag = false;
        if (!TextUtils.isEmpty(link)) {
            try {
                Uri uri = Uri.parse(link);
                if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().equals("weixin")) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 是否为淘宝 link
     */
    public static boolean isTaobaoLink(String link) {
        // Accepts taobao or tbopen; is_web here just holds that match.
        boolean flag = false;
        if (!TextUtils.isEmpty(link)) {
            try {
                Uri uri = Uri.parse(link);
                String scheme = uri.getScheme();
                boolean is_web = scheme.equals("taobao") || scheme.equals("tbopen");
                if (!TextUtils.isEmpty(scheme) && is_web) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    /**
     * 判断是否支付宝link
     */
    public static boolean isAlipayUri(Uri data) {
        // Takes an already parsed Uri, so there is no parse and no catch. Null data or a missing
        // scheme gives false, and only alipays matches.
        boolean flag = false;
        if (data != null) {
            String scheme = data.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.equals("alipays")) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 是否为天猫Link
     */
    public static boolean isTmallLink(String link) {
        // Accepts scheme tmall only, compared exactly after an emptiness check.
        boolean flag = false;
        if (!TextUtils.isEmpty(link)) {
            try {
                Uri uri = Uri.parse(link);
                if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().equals("tmall")) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}
