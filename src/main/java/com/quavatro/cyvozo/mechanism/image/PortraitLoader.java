/*
 * Chooses what a SimpleDraweeView shows for portraits, covers, banners, fixed-size pictures and
 * small icons. Each method first decides between a bundled drawable, addressed by a res URI built
 * from a resource id, and a remote image. For a remote image it asks ImageUrlBuilder for a scaled
 * URL and passes that to ImageLoader with a cache choice. Each method handles blank URLs and
 * non-positive sizes in its own way: some show a placeholder, some do nothing, and loadBannerPic
 * throws. loadSmallIcon also resizes the view's layout once the image has arrived.
 */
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
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.logger.IKLog;

public class PortraitLoader {
    /**
     * 加载头像
     *
     * @param image_url  图片url
     * @param head       显示头像的控件
     * @param default_id 默认图id
     */
    public static void loadPortrait(String image_url, SimpleDraweeView head, int default_id) {
        if (TextUtils.isEmpty(image_url)) {
            // An empty or null url shows the default drawable directly on the view, bypassing
            // ImageLoader.
            head.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + default_id));
        } else {
            // Portraits are requested at 100 by 100 pixels and go to the small-image cache; a
            // relative url is made absolute inside the builder.
            String scaleUrl = ImageUrlBuilder.buildSquareScaleUrl(image_url, 100, 100);
            ImageLoader.loadImage(head, scaleUrl, ImageRequest.CacheChoice.SMALL);
        }
    }

    /**
     * 加载头像，支持本地资源id
     *
     * @param image_url  图片url或资源id
     * @param head       显示头像的控件
     * @param default_id 默认图id
     */
    public static void loadPortraitOrLocal(String image_url, SimpleDraweeView head, int default_id) {
        if (TextUtils.isEmpty(image_url)) {
            head.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + default_id));
        } else {
            // A string made only of digits, such as 12345, is treated as a resource id rather than
            // a path.
            if (isAllDigits(image_url)) {
                // 纯数字视为本地资源id
                head.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + image_url));
            } else {
                // The url is made absolute here as well as inside the builder. An absolute url
                // passes through toAbsoluteUrl unchanged, so the second call changes nothing.
                image_url = ImageUrlBuilder.toAbsoluteUrl(image_url);
                String scaleUrl = ImageUrlBuilder.buildSquareScaleUrl(image_url, 100, 100);
                ImageLoader.loadImage(head, scaleUrl, ImageRequest.CacheChoice.SMALL);
            }
        }
    }


    /**
     * 加载封面图片
     *
     * @param img_url    图片url
     * @param img_cover  显示封面的控件
     * @param default_id 默认图id
     */
    public static void loadCoverImage(String img_url, SimpleDraweeView img_cover, int default_id) {
        // The default drawable is used only when the url is empty and default_id is non-zero. An
        // empty url with default_id 0 still goes to the builder and is loaded as a 300 by 300
        // request.
        if (TextUtils.isEmpty(img_url) && default_id != 0) {
            img_cover.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + default_id));
        } else {
            String scaleUrl = ImageUrlBuilder.buildSquareScaleUrl(img_url, 300, 300);
            ImageLoader.loadImage(img_cover, scaleUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    /**
     * 加载固定大小的图片，需要设置网络url，默认图片，以及尺寸大小.
     *
     * @param url               对应的网络url地址
     * @param simpleDraweeView  放置图片的ImageView
     * @param placeholderResId  占位显示的默认图片
     * @param pxWidth           固定的宽，单位像素
     * @param pxHeight          固定的高，单位像素
     */
    public static void loadPicWithSize(String url, SimpleDraweeView simpleDraweeView, int placeholderResId, int pxWidth, int pxHeight) {
        if (simpleDraweeView == null) {
            return;
        }

        // A url that StringUtils.isBlank rejects shows the placeholder only when its id is
        // positive; otherwise the view is left as it was.
        if (!StringUtils.isBlank(url)) {
            // Both sides must be positive; otherwise only a warning is logged and nothing is
            // loaded.
            if (pxWidth > 0 && pxHeight > 0) {
                String scaleUrl = ImageUrlBuilder.buildSquareScaleUrl(url, pxWidth, pxHeight);
                // The pixel size is used twice: in the server scale request and as the resize
                // passed to ImageLoader.
                ImageLoader.loadResizedImage(simpleDraweeView, scaleUrl, ImageRequest.CacheChoice.DEFAULT, pxWidth, pxHeight);
            } else {
                IKLog.warn("LoadPicUtils : loadPic both width and height should not be negative or zero");
            }
        } else {
            if (placeholderResId > 0) {
                ImageLoader.loadImage(simpleDraweeView, "res://com.quavatro.cyvozo/" + placeholderResId, ImageRequest.CacheChoice.DEFAULT);
            }
        }
    }

    /**
     * 加载特定比例 banner 图片
     *
     * @param url              图片url
     * @param simpleDraweeView 显示图片的控件
     * @param default_id       默认图id
     * @param mw               宽，单位像素
     * @param mh               高，单位像素
     * @param cacheChoice      默认图使用的缓存类型
     */
    public static void loadBannerPic(String url, SimpleDraweeView simpleDraweeView, int default_id, int mw,
                                     int mh, ImageRequest.CacheChoice cacheChoice) {
        if (simpleDraweeView == null) {
            return;
        }

        if (!StringUtils.isBlank(url)) {
            // Unlike loadPicWithSize, a non-positive size here throws a RuntimeException to the
            // caller.
            if (mw > 0 && mh > 0) {
                String scaleUrl = ImageUrlBuilder.buildSquareScaleUrl(url, mw, mh);
                // The remote image always uses the DEFAULT cache; cacheChoice applies only to the
                // default drawable below.
                ImageLoader.loadResizedImage(simpleDraweeView, scaleUrl, ImageRequest.CacheChoice.DEFAULT, mw, mh);
            } else {
                throw new RuntimeException("loadBannerPic both width and height should not be negative or zero");
            }
        } else {
            if (default_id > 0) {
                ImageLoader.loadImage(simpleDraweeView, "res://com.quavatro.cyvozo/" + default_id, cacheChoice);
            }
        }
    }

    /**
     * 加载固定大小的图片，需要设置网络url，默认图片，以及尺寸大小.
     *
     * @param url               对应的网络url地址
     * @param simpleDraweeView  放置图片的ImageView
     * @param placeholderResId  占位显示的默认图片
     * @param dpWidth           固定的宽，单位dp
     * @param dpHeight          固定的高，单位dp
     */
    public static void loadPicWithDpSize(String url, SimpleDraweeView simpleDraweeView, int placeholderResId, int dpWidth, int dpHeight) {
        // Adding 0.5 before the int cast rounds a positive pixel value to the nearest whole
        // number: 90.75 becomes 91, and 90.4 stays 90.
        int pxWidth = (int) (AndroidUnit.DP.toPx(dpWidth) + 0.5f);
        int pxHeight = (int) (AndroidUnit.DP.toPx(dpHeight) + 0.5f);
        loadPicWithSize(url, simpleDraweeView, placeholderResId, pxWidth, pxHeight);
    }


    /**
     * 加载原始图片，支持自定义默认占位图片
     *
     * @param url               图片的url地址
     * @param simpleDraweeView  显示图片的ImageView
     * @param placeholderResId  占位的默认图片id
     */
    public static void loadPicOriginal(String url, SimpleDraweeView simpleDraweeView, int placeholderResId) {

        // The view must be non-null, since both branches use it without a check.
        if (!StringUtils.isBlank(url)) {
            // Requests a box of half the screen width with the origin flag set, through
            // buildOriginScaleUrl.
            String scaleUrl = ImageUrlBuilder.buildOriginScaleUrl(url);
            ImageLoader.loadImage(simpleDraweeView, scaleUrl, ImageRequest.CacheChoice.DEFAULT);
        } else {
            // With a blank url and placeholderResId 0, as loadPicSimple passes, the view keeps
            // whatever it showed before.
            if (placeholderResId > 0) {
                simpleDraweeView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + placeholderResId));
            }
        }
    }

    /**
     * 加载原始图片，不使用占位图片
     *
     * @param url               图片的url地址
     * @param simpleDraweeView  显示图片的ImageView
     */
    public static void loadPicSimple(String url, SimpleDraweeView simpleDraweeView) {
        loadPicOriginal(url, simpleDraweeView, 0);
    }

    /**
     * 加载小图标，高度固定为14dp，宽度按图片比例计算
     *
     * @param url               图片的url地址
     * @param simpleDraweeView  显示图片的ImageView
     */
    public static void loadSmallIcon(String url, SimpleDraweeView simpleDraweeView) {

        // A blank url leaves the view untouched, and no listener is registered.
        if (!StringUtils.isBlank(url)) {
            String scaleUrl = ImageUrlBuilder.buildOriginScaleUrl(url);
            ImageLoader.loadImageWithListener(simpleDraweeView, scaleUrl, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String s, Object o, Animatable animatable) {
                    updateLayoutSize(s, (ImageInfo) o, animatable);
                }

                public void updateLayoutSize(String id, ImageInfo imageInfo, Animatable animatable) {
                    // The base listener runs first, then the layout is recomputed from the decoded
                    // size. The cast to ImageInfo relies on ImageLoader delivering ImageInfo
                    // objects.
                    super.onFinalImageSet(id, imageInfo, animatable);
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();

                    // sacle is the ratio of the image height to the 14dp height in pixels, and
                    // dividing the width by it keeps the aspect ratio. For example, with 14dp at
                    // 42 px, a 210 by 84 image gives a ratio of 2.0 and a width of 105 px.
                    float sacle = height / AndroidUnit.DP.toPx(14);

                    // The view must already have layout params, for example from being added to a
                    // parent, because they are changed in place and set back.
                    ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
                    layoutParams.height = (int) (AndroidUnit.DP.toPx(14) + 0.5f);
                    layoutParams.width = (int) (width / sacle);

                    simpleDraweeView.setLayoutParams(layoutParams);
                }
            });
        }
    }


    private static boolean isAllDigits(String target) {
        // Scans from the last character to the first. An empty string returns true, but the only
        // caller reaches this after ruling out empty input. Character.isDigit also accepts
        // non-ASCII digits.
        int i = target.length();
        while (--i >= 0) {
            if (!Character.isDigit(target.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * The same as loadPicWithSize: url at the view's size in pixels.
     */
    public static void load(String url, SimpleDraweeView simpleDraweeView, int placeholderResId, int pxWidth,
                            int pxHeight) {
        loadPicWithSize(url, simpleDraweeView, placeholderResId, pxWidth, pxHeight);
    }
}
