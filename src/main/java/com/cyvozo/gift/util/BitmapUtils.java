/*
 * Provides static bitmap helpers: loading drawables and remote images, scaling, cutting rounded
 * corners, joining two images side by side, and writing PNG files. Remote loads come in two forms.
 * loadAvatarAsync and loadBitmapAsync use the Fresco pipeline and report to a BitmapCallBack
 * tagged with an int id. loadCircleAvatar returns an RxJava Observable that fetches on the
 * computation scheduler and falls back to the default_head drawable. isValidBitmap is the shared
 * null-or-recycled check used by saving and by the Fresco callbacks.
 */
package com.cyvozo.gift.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.image.BitmapLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class BitmapUtils {

    public static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Decodes the drawable at its own size and then makes a second, scaled bitmap. resId must name
     * a bitmap drawable, because loadDrawableBitmap casts to BitmapDrawable.
     */
    public static Bitmap loadScaledBitmap(Context context, @DrawableRes int resId, int width, int height) {
        Bitmap bitmap = BitmapUtils.loadDrawableBitmap(context, resId);
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Width and height scale independently, so the aspect ratio is not kept. For example,
        // 200×100 scaled to 50×50 uses factors 0.25 and 0.5.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Returns false without touching the disk for a null or recycled bitmap or an empty name. The
     * name is used as a full file path.
     */
    public static boolean saveBitmap(String fileName, Bitmap bitmap) {
        if (!BitmapUtils.isValidBitmap(bitmap)
                || TextUtils.isEmpty(fileName)) {
            return false;
        }

        File file = new File(fileName);
        return writeBitmapFile(file, bitmap);

    }

    /**
     * 直接读取Drawable资源的bitmap
     *
     * @param context context
     * @param resId   drawable resource
     * @return bitmap of the drawable
     */
    public static Bitmap loadDrawableBitmap(Context context, @DrawableRes int resId) {
        // A vector, shape or other non-bitmap drawable makes this cast throw ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, resId);
        return drawable.getBitmap();
    }

    /**
     * Loader of a cached resource; EnterRoomImageCache holds one.
     */
    public interface ResourceLoader {
    }

    /**
     * which echoes the id passed to the load call, so one callback can tell several loads apart.
     * bitmap is null on a blank url or a failed load.
     */
    public interface BitmapCallBack {
        void onBitmapLoaded(int which, Bitmap bitmap);
    }

    /**
     * Synchronized on the class, so concurrent saves run one at a time. Any existing file is
     * deleted first. On any exception the file is deleted and false is returned. result becomes
     * true only after compress, flush and close all complete.
     */
    private static synchronized boolean writeBitmapFile(File file, Bitmap bitmap) {
        boolean result = false;
        if (BitmapUtils.isValidBitmap(bitmap)) {
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                result = true;
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                file.delete();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                file.delete();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                file.delete();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                file.delete();
            } finally {
                // Closes the stream when an exception left the try before its own close. Errors
                // here are only logged and do not change result.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

        }
        return result;
    }

    /**
     * A blank url reports null at once on the caller's thread. Otherwise the request asks Fresco
     * to decode near 24×22 dp. Because CallerThreadExecutor runs the subscriber inline, the
     * callback runs on whatever thread Fresco delivers on.
     */
    public static void loadAvatarAsync(String url, final int id, final BitmapCallBack bitmapCallBack) {
        if (TextUtils.isEmpty(url)) {
            bitmapCallBack.onBitmapLoaded(id, null);
            return;
        }

        final int width = DensityUtils.dpToPx(ResourceUtils.getContext(), 24F);
        final int height = DensityUtils.dpToPx(ResourceUtils.getContext(), 22F);
        ImageRequest anchorImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        ImagePipeline anchorImagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> anchorDataSource =
                anchorImagePipeline.fetchDecodedImage(anchorImageRequest, ResourceUtils.getContext());
        anchorDataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // When the result is null or recycled, no callback fires for this id.
                if (isValidBitmap(bitmap)) {
                    // Scales to the exact pixel size, because ResizeOptions only lets the decoder
                    // return a bitmap near the requested size.
                    Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                    bitmapCallBack.onBitmapLoaded(id, resultBitmap);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                bitmapCallBack.onBitmapLoaded(id, null);
            }
        }, CallerThreadExecutor.getInstance());
    }



    /**
     * Follows the same flow as loadAvatarAsync but without ResizeOptions, so the image is decoded
     * at its encoded size and passed on at that size.
     */
    public static void loadBitmapAsync(String url, final int id, final BitmapCallBack bitmapCallBack) {
        if (TextUtils.isEmpty(url)) {
            bitmapCallBack.onBitmapLoaded(id, null);
            return;
        }

        ImageRequest anchorImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .build();
        ImagePipeline anchorImagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> anchorDataSource =
                anchorImagePipeline.fetchDecodedImage(anchorImageRequest, ResourceUtils.getContext());
        anchorDataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (isValidBitmap(bitmap)) {
                    Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    bitmapCallBack.onBitmapLoaded(id, resultBitmap);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                bitmapCallBack.onBitmapLoaded(id, null);
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Builds a 100×100 sized URL now, but nothing is fetched until subscription. The Callable then
     * runs on RxJava's computation scheduler, replaces a null or recycled network result with
     * default_head, and rounds the corners with a 25 dp radius.
     */
    public static synchronized Observable<Bitmap> loadCircleAvatar(String avatarUrl) {
        final String netUrl = ImageUrlBuilder.buildSizedUrl(avatarUrl, 100, 100);
        return Observable.fromCallable(new Func0<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap bitmapFromNet = BitmapLoader.fetchBitmap(netUrl);
                if (bitmapFromNet == null || bitmapFromNet.isRecycled()) {
                    bitmapFromNet = BitmapUtils.loadDrawableBitmap(ResourceUtils.getContext(), R.drawable.default_head);
                }
                return BitmapUtils.toRoundBitmap(bitmapFromNet, DensityUtils.dpToPx(ResourceUtils.getContext(), 25F));
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Fills an opaque rounded rectangle as a mask, then draws the source with SRC_IN, so only
     * source pixels inside the mask are kept and the corners stay transparent. The mask's colour
     * matters only for its alpha, and the output has the source's size.
     */
    private static Bitmap toRoundBitmap(Bitmap bitmap, float roundPX) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setColor(0xff424242);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

        // 只保留与圆角矩形相交的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Puts b2 on the left and b1 to its right, overlapping by 8 px. A nonzero scaleHeight scales
     * b1 uniformly to that height. Example: scaleHeight 40 and b1 80×20 give b1 160×40. A 30×30 b2
     * is not taller than 40, so it is kept; width is 160+30−8=182, and b2 is drawn at y=5.
     */
    public static Bitmap mergeBitmaps(int scaleHeight, Bitmap b1, Bitmap b2) {
        int height = 0;
        if (scaleHeight != 0) {
            height = scaleHeight;
            float scale = (float) scaleHeight / b1.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            b1 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), matrix, true);
        } else {
            // Without scaling, height is b1's when b2 is null or shorter, and b2's otherwise. With
            // scaleHeight 0, any non-null b2 is taller than 0, so the check below always squeezes
            // it to a height×height square.
            height = b2 == null || b1.getHeight() > b2.getHeight() ? b1.getHeight() : b2.getHeight();
        }

        if (b2 != null) {
            if (b2.getHeight() > scaleHeight) {
                b2 = com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils.scale(b2, height, height);
            }

            int width = b1.getWidth() + b2.getWidth() - 8;

            Bitmap resizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resizedBitmap);
            // Half the height difference, which centres b2 when it is the shorter image. Integer
            // division drops an odd pixel.
            int avatarOffSetY = Math.abs(b1.getHeight() - b2.getHeight());
            if (avatarOffSetY != 0) avatarOffSetY /= 2;
            canvas.drawBitmap(b2, 0, avatarOffSetY, null);
            canvas.drawBitmap(b1, b2.getWidth() - 8, 0, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            return resizedBitmap;
        }

        // With no b2, b1 is returned, scaled only when scaleHeight was nonzero.
        return b1;
    }
}
