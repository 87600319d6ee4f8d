/*
 * Classifies link strings by their URI scheme, parsing them with Android's Uri and using one
 * static check per scheme. Every check returns false for null or empty input and for a scheme that
 * is missing or does not match. If parsing or comparing throws, the exception is printed,
 * swallowed and the result is false. Schemes are compared with String.equals, so the match is
 * case-sensitive.
 */
package com.quavatro.cyvozo.mechanism.link;

import android.net.Uri;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

public class LinkSchemeChecker {

    public static boolean isBliveLink(String link) {
        if (TextUtils.isEmpty(link)) return false;

        // Starts false, so a parse failure or any other scheme falls through to false.
        boolean isBlive = false;
        try {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            if (!StringUtils.isEmpty(scheme) && scheme.equals("blive")) {
                isBlive = true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return isBlive;
    }

    public static boolean isWebLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        boolean isWeb = false;

        try {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            // A scheme of https gives true, while HTTPS gives false because equals is
            // case-sensitive.
            if (scheme.equals("http") || scheme.equals("https")) {
                isWeb = true;
            }

            // Both the scheme test and the non-empty test must pass before true is returned from
            // inside the try.
            return !TextUtils.isEmpty(scheme) && isWeb;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    public static boolean isWeixinLink(String link) {
        if (TextUtils.isEmpty(link)) return false;

        boolean isWexin = false;
        try {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            // Only the exact scheme weixin counts; anything else keeps the result false.
            if (!TextUtils.isEmpty(scheme) && scheme.equals("weixin")) {
                isWexin = true;
            }
            return isWexin;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    public static boolean isTaobaoLink(String link) {
        if (TextUtils.isEmpty(link)) return false;

        boolean isTaobao = false;
        try {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            // Two schemes count here, taobao and tbopen; for example, a tbopen link returns true.
            if (scheme.equals("taobao") || scheme.equals("tbopen")) {
                isTaobao = true;
            }

            return !TextUtils.isEmpty(scheme) && isTaobao;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    /**
     * Takes a Uri that is already parsed, so no try block is needed; a null Uri gives false.
     */
    public static boolean isAlipaysUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            return !TextUtils.isEmpty(scheme) && scheme.equals("alipays");
        }
        return false;
    }

    /**
     * Follows the same steps as isWeixinLink but matches only the tmall scheme.
     */
    public static boolean isTmallLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        boolean istmall = false;
        try {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.equals("tmall")) {
                istmall = true;
            }
            return istmall;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

}
