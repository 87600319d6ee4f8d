/*
 * Builds image addresses for the image server and its scaling proxy. Relative paths get the
 * "IMAGE" server prefix from ServiceInfoManager. Scaled variants URL-encode that absolute address
 * and append it to the "IMAGE_SCALE" base, followed by width, height, quality and option
 * parameters and, in most builders, a WebP flag set by a server switch and the login state. The
 * lower block exposes the same builders under more names, each a one-line delegation.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import io.netty.util.internal.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageUrlBuilder {
    public static final String TAG = ImageUrlBuilder.class.getSimpleName();

    public static String resolveUrl(String url) {
        String imageUrl = "";
        if (!TextUtils.isEmpty(url)) {
            imageUrl = url;
            //如果url中已经包含http 或者https 的地址，则不需要加上前缀
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                imageUrl = ServiceInfoManager.getInstance().getServerUrl("IMAGE") + imageUrl;
            }
        }
        return imageUrl;
    }


    public static String buildThumbnailUrl(String url) {
        return buildUrlWithQuality(url,80);
    }

    public static String buildUrlWithQuality(String url,int q) {
        // Both sides are half the screen width, e.g. 540 x 540 on a 1080 px screen.
        return buildScaledImageUrl(url, ResourceUtils.displayMetrics().widthPixels/2, ResourceUtils.displayMetrics().widthPixels/2, q, 0);
    }

    public static String buildSizedUrl(String url, int w, int h) {
        return buildScaledImageUrl(url, w, h, 80, 0);
    }

    public static String buildWidthUrl(String url, int w) {
        return buildWidthOnlyUrl(url, w, 80, 0);
    }

    public static String buildScaledUrl(String url, int w, int h) {
        return buildMultiModeUrl(url, w, h, 80, 0);
    }

    private static String buildMultiModeUrl(String url, int w, int h, int s, int o) {
        // Takes buildScaleUrl's result and adds m=1.
        return buildScaleUrl(url, w, h, s, o) + "&m=1";
    }

    private static String buildScaleUrl(String url, int w, int h, int s, int o) {
        String imageUrl = resolveUrl(url);
        // 为避免url中还含有url,需要对url进行编码
        try {
            // Encoding keeps the nested address's own "/", "?" and "&" (as %2F, %3F, %26) from
            // mixing with the proxy's query parameters.
            imageUrl = URLEncoder.encode(imageUrl, "UTF-8");

            // Unlike buildScaledImageUrl, this adds no t flag and has no fallback when the
            // configured base is empty.
            imageUrl = ServiceInfoManager.getInstance().getServerUrl("IMAGE_SCALE") + imageUrl + "&w=" + w + "&h=" + h + "&s=" + s + "&c=0&o=" + o;

        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return imageUrl;
    }

    public static String buildOriginUrl(String url) {
        // The same half-screen-width square as the thumbnail, but with o=1 where the other
        // builders pass 0.
        return buildScaleUrl(url, ResourceUtils.displayMetrics().widthPixels/2, ResourceUtils.displayMetrics().widthPixels/2, 80, 1);
    }

    public static String buildWidthOnlyUrl(String url, int w, int s, int o) {
        String imageUrl = resolveUrl(url);
        // 为避免url中还含有url,需要对url进行编码
        try {
            imageUrl = URLEncoder.encode(imageUrl, "UTF-8");
            // Sends only a width, with no h parameter.
            imageUrl = ServiceInfoManager.getInstance().getServerUrl("IMAGE_SCALE") + imageUrl + "&w=" + w + "&s=" + s + "&c=0&o=" + o;
            if (isWebpEnabled()) {
                imageUrl += "&t=1";
            } else {
                imageUrl += "&t=0";
            }
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return imageUrl;
    }

    public static String buildSizeUrl(String url, int mWidth, int mHeight) {
        return buildScaledImageUrl(url, mWidth, mHeight, 80, 0);
    }

    /**
     * The main builder: a 100 x 100 request ends in the encoded address followed by
     * "&w=100&h=100&s=80&c=0&o=0&t=" and 1 or 0.
     */
    public static String buildScaledImageUrl(String url, int w, int h, int s, int o) {
        String imageUrl = resolveUrl(url);
        try {
            imageUrl = URLEncoder.encode(imageUrl, "UTF-8");
            String baseUrl = ServiceInfoManager.getInstance().getServerUrl("IMAGE_SCALE");
            // A built-in proxy base is used when the configuration returns an empty value.
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "http://imagescale.example/imageproxy2/dimgm/scaleImage?url=";
            }
            StringBuilder builder = new StringBuilder(baseUrl);
            builder.append(imageUrl).append("&w=").append(w).append("&h=").append(h).append("&s=").append(s).append("&c=0&o=").append(o);
            builder.append("&t=");
            if (isWebpEnabled()) {
                builder.append(1);
            } else {
                builder.append(0);
            }
            imageUrl = builder.toString();
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return imageUrl;
    }

    private static boolean isWebpEnabled() {
        // The WebP switch is looked up with the current login state, so the flag can differ before
        // and after sign-in.
        return ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLoggedIn(), "image_webp");
    }

    public static String wrapPortraitUrl(String portraitUrl) {
        // Only strings starting with "http" (which also covers https) that are not already proxy
        // addresses are wrapped; null, empty and relative values come back unchanged.
        if (!StringUtil.isNullOrEmpty(portraitUrl) && portraitUrl.startsWith("http")) {
            if (!portraitUrl.startsWith("http://imagescale.example/imageproxy2/dimgm/scaleImage?")) {
                StringBuilder builder = new StringBuilder();
                builder.append("http://imagescale.example/imageproxy2/dimgm/scaleImage?");
                builder.append("url=");
                try {
                    builder.append(URLEncoder.encode(portraitUrl, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                    // On an encoding failure the original address is returned unwrapped.
                    return portraitUrl;
                }
                // Wrapped portraits always use these fixed parameters, whatever size the caller
                // will show them at.
                builder.append("&w=400&h=400");//w=400&h=400
                builder.append("&s=100");//q=100
                builder.append("&t=4");
                return builder.toString();
            }
        }
        return portraitUrl;
    }

    // ---- the same urls under the names other screens use ----

    public static String toAbsoluteUrl(String url) {
        // Each method from here on delegates in one line to a builder above, so changing that
        // builder changes every alias that uses it.
        return resolveUrl(url);
    }

    public static String toFullUrl(String url) {
        return resolveUrl(url);
    }

    public static String getImageUrl(String url) {
        return resolveUrl(url);
    }

    public static String buildUrl(String url) {
        return resolveUrl(url);
    }

    public static String build(String url) {
        return buildOriginUrl(url);
    }

    public static String buildOriginScaleUrl(String url) {
        return buildOriginUrl(url);
    }

    public static String buildDefaultScaleUrl(String url) {
        // Uses the half-screen thumbnail size at quality 80.
        return buildThumbnailUrl(url);
    }

    public static String buildUrlWithWidth(String url, int w) {
        return buildWidthUrl(url, w);
    }

    public static String toProxyUrl(String url) {
        return wrapPortraitUrl(url);
    }

    public static String buildSquareScaleUrl(String url, int w, int h) {
        // The w and h values pass through unchanged; nothing here forces a square.
        return buildSizedUrl(url, w, h);
    }

    public static String buildResizedUrl(String url, int w, int h) {
        return buildSizedUrl(url, w, h);
    }

    public static String getResizedUrl(String url, int w, int h) {
        return buildSizedUrl(url, w, h);
    }

    public static String getThumbnailUrl(String url, int w, int h) {
        // Unlike buildThumbnailUrl, this takes an explicit size rather than half the screen width.
        return buildSizedUrl(url, w, h);
    }

    public static String buildPortraitUrl(String url, int w, int h) {
        return buildSizedUrl(url, w, h);
    }

    public static String getPortraitUrl(String url, int w, int h) {
        return buildSizedUrl(url, w, h);
    }

    public static String buildCoverUrl(String url, int w, int h) {
        return buildSizedUrl(url, w, h);
    }

    public static String getCoverUrl(String url, int w, int h) {
        return buildSizedUrl(url, w, h);
    }

    public static String getResizedCoverUrl(String url, int w, int h) {
        return buildSizedUrl(url, w, h);
    }
}
