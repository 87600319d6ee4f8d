/*
 * Collects static helpers for the gift UI: null-tolerant queue checks, loading a small image
 * through a sized URL, styling a range of text with spans, showing a rank badge, formatting
 * resource strings, a length-based color string check and choosing a gift file extension from a
 * feature code. The methods share no state. The one exception is the view tag that setLevelBadge
 * writes and later reads back, which tells it whether an asynchronous badge load is still wanted.
 */
package com.cyvozo.gift.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.resource.UserResourceManager;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;

import java.util.Queue;

public class GiftUiUtil {
    public static final String TAG = GiftUiUtil.class.getSimpleName();

    /**
     * 队列不为空
     */
    public static boolean isQueueNotEmpty(Queue<?> queue) {
        // A null queue counts as empty, so passing null returns false here.
        return !isQueueEmpty(queue);
    }

    private static boolean isQueueEmpty(Queue<?> queue) {
        return queue == null || queue.size() <= 0;
    }

    public static synchronized void loadSmallImage(SimpleDraweeView img_user_type, String picUrl, Object... args) {
        // Asks the URL builder for a 100 by 100 version of picUrl, then loads that URL into the
        // view using the small image cache.
        String imageUrl = ImageUrlBuilder.buildSizedUrl(picUrl, 100, 100);
        ImageLoader.displayImage(img_user_type, imageUrl, ImageRequest.CacheChoice.SMALL);
    }

    public static void setStyledText(Context context, TextView textView, String text, int start,
                                     int end, int color, boolean useSize, int spSize) {
        // The characters from start (inclusive) to end (exclusive) are styled, so both must lie
        // within text or setSpan throws IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(text);
        if (useSize) {
            // spSize is converted from sp to pixels first because this one-argument
            // AbsoluteSizeSpan constructor takes pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(context, spSize)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // EXCLUSIVE_INCLUSIVE lets text inserted right at end pick up the color, while the size
        // span does not extend to it.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Shows the badge for a rank. It uses a bundled icon if the resource manager has one,
     * otherwise an image downloaded from the rank's URL, otherwise a cleared image.
     */
    public static void setLevelBadge(final ImageView img_level, int rank, final int gender) {
        if (img_level == null) {
            return;
        }

        // Rank 0 is shown as rank 1.
        if (rank == 0) {
            rank = 1;
        }

        int iconRes = UserResourceManager.getInstance().getRankIconRes(rank);
        if (iconRes > 0) {
            // Clearing the tag makes any download still pending for this view drop its result, so
            // a late bitmap cannot overwrite this icon.
            img_level.setTag(null);
            img_level.setImageBitmap(BitmapUtils.decodeResource(img_level.getContext(), iconRes));
            return;
        }

        RankLevelModel rankLevel = UserResourceManager.getInstance().getRankLevel(rank);
        if (rankLevel == null) {
            img_level.setTag(null);
            img_level.setImageBitmap(null);
            return;
        }

        // gender 1 picks blk, and any other value picks glk.
        String url = gender == 1 ? rankLevel.blk : rankLevel.glk;
        final String picUrl = ImageUrlBuilder.buildOriginUrl(url);
        // The tag records which URL this view now expects. The callback checks it because the same
        // view may be given another rank before the download finishes.
        img_level.setTag(picUrl);

        BitmapUtils.loadBitmap(picUrl, new BitmapUtils.BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                if (!BitmapUtils.isValid(bitmap)) {
                    return;
                }
                if (img_level != null) {
                    // Nothing here fixes which thread runs the callback, so the bitmap is posted
                    // to the main looper before the view is touched.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String tag = (String) img_level.getTag();
                            // The match ignores case. A mismatch or a null tag means a newer call
                            // has taken over the view, so the bitmap is dropped.
                            if (tag != null && tag.equalsIgnoreCase(picUrl)) {
                                img_level.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    public static String getFormattedString(Context context, int resID, Object... args) {
        // Returns an empty string, not null, when context is null.
        if (context != null) {
            return context.getResources().getString(resID, args);
        }
        return "";
    }

    public static boolean isValidColor(String color) {
        // Only the length is checked, 7 or 9 characters as in the examples below, and the
        // characters themselves are not inspected. Null, empty and any other length give false.
        boolean r = false;
        if (!StringUtils.isEmpty(color)) {
            if (color.length() == 9) {
                r = true; // #ff0000ff
            } else if (color.length() == 7) {
                r = true; // #0000ff
            }
        }
        return r;
    }

    public static String getGiftFileExtension(int feature) {
        // Feature 6 maps to .svga, and every other value, including 0 and negatives, maps to .zip.
        String extension = ".zip";
        if (feature == 6) {
            extension = ".svga";
        }
        return extension;
    }
}
