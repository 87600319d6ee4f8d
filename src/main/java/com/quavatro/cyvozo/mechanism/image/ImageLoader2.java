package com.quavatro.cyvozo.mechanism.image;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.common.helper.StringUtils;

public class ImageLoader2 {

    /**
     * An empty portrait shows defRes as given, even 0; otherwise the image is requested at 100 x
     * 100 into the SMALL cache.
     */
    public static void displayHead(String portrait, SimpleDraweeView head, int defRes) {
        if (TextUtils.isEmpty(portrait)) {
            head.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + defRes));
        } else {
            String url = ImageUrlBuilder.buildSizedUrl(portrait, 100, 100);
            ImageLoader.display(head, url, ImageRequest.CacheChoice.SMALL);
        }
    }

    public static void displayPortrait(String portrait, SimpleDraweeView head, int defRes) {
        if (TextUtils.isEmpty(portrait)) {
            head.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + defRes));
        } else if (isNumeric(portrait)) {
            head.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + portrait));
        } else {
            // Relative paths get the image-server prefix here; buildSizedUrl resolves again, which
            // leaves an http(s) address unchanged.
            portrait = ImageUrlBuilder.resolveUrl(portrait);
            String url = ImageUrlBuilder.buildSizedUrl(portrait, 100, 100);
            ImageLoader.display(head, url, ImageRequest.CacheChoice.SMALL);
        }
    }

    public static void displayCover(String portrait, SimpleDraweeView img_cover, int defRes) {
        // The fallback needs a non-zero defRes; an empty portrait with defRes 0 still goes to the
        // else branch, building a scale URL whose url parameter is empty.
        if (TextUtils.isEmpty(portrait) && defRes != 0) {
            img_cover.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + defRes));
        } else {
            // Covers use a larger 300 x 300 size and the DEFAULT cache.
            String bigUrl = ImageUrlBuilder.buildSizedUrl(portrait, 300, 300);
            ImageLoader.display(img_cover, bigUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    public static void displayBanner(String url, SimpleDraweeView simpleDraweeView, int defRes, int w, int h) {
        // A null view returns silently, before any URL work.
        if (simpleDraweeView == null) {
            return;
        }
        if (!StringUtils.isBlank(url)) {
            // A non-blank url requires both sizes positive or a RuntimeException is thrown; a
            // blank url with defRes 0 or less leaves the view unchanged.
            if (w > 0 && h > 0) {
                String newUrl = ImageUrlBuilder.buildSizedUrl(url, w, h);
                ImageLoader.display(simpleDraweeView, newUrl, ImageRequest.CacheChoice.DEFAULT);

            } else {
                throw new RuntimeException("loadBannerPic both width and height should not be negative or zero");
            }
        } else if (defRes > 0) {
            simpleDraweeView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + defRes));
        }
    }

    public static void displayBannerDp(String url, SimpleDraweeView simpleDraweeView, int defRes, int wDp, int hDp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 50 dp at density 1.5
        // gives 75 px.
        int w = (int) (AndroidUnit.DP.toPx(wDp) + 0.5f);
        int h = (int) (AndroidUnit.DP.toPx(hDp) + 0.5f);
        displayBanner(url, simpleDraweeView, defRes, w, h);

    }

    public static void displayImageOrDefault(String url, SimpleDraweeView simpleDraweeView, int defRes) {
        if (!StringUtils.isBlank(url)) {
            // Requests the image at half the screen width in both directions with o=1; a blank url
            // with defRes 0 or less changes nothing.
            String newUrl = ImageUrlBuilder.buildOriginUrl(url);
            ImageLoader.display(simpleDraweeView, newUrl, ImageRequest.CacheChoice.DEFAULT);
        } else if (defRes > 0) {
            simpleDraweeView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + defRes));
        }
    }

    public static void displayImage(String url, SimpleDraweeView simpleDraweeView) {
        // Passing 0 as defRes means a blank url leaves the view as it was.
        displayImageOrDefault(url, simpleDraweeView, 0);
    }


    public static void displayResizedImage(String url, final SimpleDraweeView simpleDraweeView) {
        if (!StringUtils.isBlank(url)) {
            String newUrl = ImageUrlBuilder.buildOriginUrl(url);
            ImageLoader.display(simpleDraweeView, newUrl, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                    // Once the final image is known, the view is resized from the image's real
                    // dimensions.
                    resize(id, imageInfo, animatable);
                }

                // Fixes the view height at 14 dp and scales the width to keep the image's aspect
                // ratio: a 300 x 56 image at 28 px per 14 dp gives scale 2 and width 150.
                public void resize(String id, final ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    float sacle = height / AndroidUnit.DP.toPx(14);
                    ViewGroup.LayoutParams lp = simpleDraweeView.getLayoutParams();
                    lp.height = (int) (AndroidUnit.DP.toPx(14) + 0.5f);
                    lp.width = (int) (width / sacle);
                    simpleDraweeView.setLayoutParams(lp);
                }
            });
        }
    }

    //　*　判断一个字符串是否都为数字
    private static boolean isNumeric(String str) {
        // Scans from the last character back; reaching index -1 means every character was a digit,
        // so an empty string returns true. Character.isDigit also accepts non-ASCII digits.
        int i = str.length();
        do {
            if (--i < 0) {
                return true;
            }
        } while (Character.isDigit(str.charAt(i)));
        return false;
    }

    /**
     * url scaled to w x h pixels, or defRes when url is blank.
     */
    public static void displayImage(String url, SimpleDraweeView simpleDraweeView, int defRes, int w, int h) {
        // Same rules as displayBanner, including the exception for a non-blank url with a size of
        // zero or less.
        displayBanner(url, simpleDraweeView, defRes, w, h);
    }

    /**
     * A portrait scaled to wDp x hDp, or defRes when there is none.
     */
    public static void displayPortrait(String portrait, SimpleDraweeView head, int defRes, int wDp, int hDp) {
        // An empty portrait is passed on unchanged so displayBanner falls back to defRes; any
        // other value is made absolute first.
        displayBannerDp(TextUtils.isEmpty(portrait) ? portrait : ImageUrlBuilder.resolveUrl(portrait), head, defRes, wDp, hDp);
    }
}
