/*
 * Builds image URLs. toAbsoluteUrl prefixes relative paths with the image server address, and the
 * build methods URL-encode that absolute URL and append it to an image-scaling service prefix,
 * followed by width, height, quality and further parameters. Server prefixes and the webp switch
 * are read from ServiceInfoManager at call time, so results depend on the current service config
 * and the signed-in user's id. buildFullScaleUrl falls back to a built-in prefix when no scale
 * server is configured. toProxyUrl wraps absolute URLs in a fixed proxy request.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * url区分为绝对路径和相对路径，见 {@link #toAbsoluteUrl(String)}。
 */
public class ImageUrlBuilder {

    public static final String TAG = ImageUrlBuilder.class.getSimpleName();

    /**
     * 返回一个绝对路径，直接使用即可
     * @param url 相对路径或绝对路径
     */
    public static String toAbsoluteUrl(String url) {
        String result = "";
        // Null or empty input gives an empty string, not null.
        if (!TextUtils.isEmpty(url)) {
            String header = "http://";
            String altHeader = "https://";
            if (url.startsWith(header) || url.startsWith(altHeader)) {
                result = url;
            } else {
                result = ServiceInfoManager.getInstance().getServerUrl("IMAGE") + url;
            }
        }
        return result;
    }

    public static String buildDefaultScaleUrl(String url) {
        return buildUrlWithQuality(url, 80);
    }

    public static String buildUrlWithQuality(String url, int quality) {
        // Width and height are both half the screen width, so the requested box is square: on a
        // 1080 px wide screen it is 540 by 540.
        return buildFullScaleUrl(url, AppContexts.getDisplayMetrics2().widthPixels / 2,AppContexts.getDisplayMetrics2().widthPixels / 2,  quality, 0);
    }

    public static String buildSquareScaleUrl(String url, int width, int height) {
        return buildFullScaleUrl(url, width, height, 80, 0);
    }

    public static String buildUrlWithWidth(String url, int width) {
        return buildWidthQualityUrl(url, width, 80, 0);
    }

    private static String buildScaleUrl(String url, int width, int height, int quality, int origin) {

        String scaleUrl = toAbsoluteUrl(url);

        try {
            // Encoding turns the whole absolute URL into a single query value, so its own : / ? &
            // characters don't mix with the scale parameters.
            scaleUrl = URLEncoder.encode(scaleUrl, "UTF-8");
            // Unlike buildFullScaleUrl, this variant has no fallback prefix and adds no t
            // parameter.
            scaleUrl = ServiceInfoManager.getInstance().getServerUrl("IMAGE_SCALE")
                    + scaleUrl + "&w=" + width + "&h=" + height + "&s=" + quality + "&c=0&o=" + origin;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return scaleUrl;

    }

    public static String buildOriginScaleUrl(String url) {
        // origin 1 is sent where the square and width builders in this class send 0.
        return buildScaleUrl(url, AppContexts.getDisplayMetrics2().widthPixels / 2,AppContexts.getDisplayMetrics2().widthPixels / 2, 80, 1);
    }

    //解析图时候，只改变图宽度，高度自适应
    public static String buildWidthQualityUrl(String url, int width, int quality, int origin) {

        String scaleUrl = toAbsoluteUrl(url);

        try {
            scaleUrl = URLEncoder.encode(scaleUrl, "UTF-8");
            scaleUrl = ServiceInfoManager.getInstance().getServerUrl("IMAGE_SCALE")
                    + scaleUrl + "&w=" + width +  "&s=" + quality + "&c=0&o=" + origin;
            if (isWebpEnabled()) {
                // 根据开关决定是否开启webp格式图片
                scaleUrl += "&t=1";
            } else {
                scaleUrl += "&t=0";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return scaleUrl;

    }



    public static String buildFullScaleUrl(String url, int width, int height, int quality, int origin) {

        String scaleUrl = toAbsoluteUrl(url);
        try {
            scaleUrl = URLEncoder.encode(scaleUrl, "UTF-8");
            final String defaultUrl = "http://imagescale.example/imageproxy2/dimgm/scaleImage?url=";
            final String keyName = "IMAGE_SCALE";
            String prefix = ServiceInfoManager.getInstance().getServerUrl(keyName);
            // An empty configured prefix falls back to the built-in scale service address.
            if(TextUtils.isEmpty(prefix)){
                prefix = defaultUrl;
            }
            StringBuilder builder = new StringBuilder(prefix);
            builder.append(scaleUrl)
                    .append("&w=").append(width)
                    .append("&h=").append(height)
                    .append("&s=").append(quality)
                    .append("&c=0&o=").append(origin);
            if (isWebpEnabled()) {
                // 根据开关决定是否开启webp格式图片
                builder.append("&t=");
                builder.append(1);
            } else {
                builder.append("&t=");
                builder.append(0);
            }
            scaleUrl = builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return scaleUrl;

    }

    private static boolean isWebpEnabled() {
        // The switch is looked up for the current user id, so the same url can build differently
        // after the user changes.
        return ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().getUid(), "image_webp");
    }

    public static String toProxyUrl(String url) {
        // Only strings starting with http are wrapped. Relative paths, null and empty strings come
        // back unchanged, as do URLs that already start with the proxy prefix.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            if (!url.startsWith("http://imagescale.example/imageproxy2/dimgm/scaleImage?")) {
                final StringBuilder url_builder = new StringBuilder();
                url_builder.append("http://imagescale.example/imageproxy2/dimgm/scaleImage?");
                url_builder.append("url=");
                try {
                    url_builder.append(URLEncoder.encode(url, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If encoding fails, the original url is returned rather than a half-built
                    // one.
                    return url;
                }
                // The proxy request is fixed at 400 by 400 with quality 100 and t=4, whatever the
                // source image.
                url_builder.append("&w=400&h=400");
                url_builder.append("&s=100");
                url_builder.append("&t=4");
                url = url_builder.toString();
            }
        }
        return url;
    }
}
