/*
 * Draws the sender's head portrait with a diagonal light sweep and a frame on top. Bitmaps are
 * decoded once at construction. Each onDraw composes the head and a light mask into an offscreen
 * bitmap, then scales that result and the frame into clipRect on screen. startSweep moves the
 * light rectangle across the head over 800ms and puts it back when done. loadHeadIcon fetches a
 * new head through Fresco, rounds its corners and swaps it in, while static helpers convert dp to
 * pixels, round bitmaps and build sized image URLs.
 */
package com.cyvozo.gift.spine.face;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.text.TextUtil;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class FaceHintMaskView extends View {
    /**
     * headBitmap starts as the default head and is replaced by each fetched portrait. lightMask is
     * the sweep highlight, headMaskResult is the offscreen buffer sized to the default head, and
     * headFrame is drawn over the result.
     */
    private Bitmap headBitmap, lightMask, headMaskResult, headFrame;
    private Paint paint;
    /**
     * Canvas bound to headMaskResult for offscreen composition; onDraw's own parameter shadows it,
     * which is why onDraw writes this.canvas.
     */
    private Canvas canvas;
    /**
     * headRect is the head's place in the buffer, lightRect is the moving highlight in buffer
     * coordinates, and clipRect is the on-screen destination in pixels.
     */
    private Rect headRect, lightRect, clipRect;
    private ValueAnimator sweepAnimator;
    private String lastUrl;

    private int initialLeft, initialRight, initialTop, initialBottom;
    /**
     * lastValue is the doubled animated value from the previous frame, so delta is the step taken
     * since then.
     */
    private int lastValue, delta;

    public FaceHintMaskView(Context context) {
        super(context);
        initBitmaps();
    }

    public FaceHintMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public FaceHintMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    private void initBitmaps() {

        lightMask = BitmapFactory.decodeResource(getResources(),
                R.drawable.face_hint_gift_light_mask);
        headBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.default_head);
        headFrame = BitmapFactory.decodeResource(getResources(),
                R.drawable.face_hint_gift_head_mask);

        // The buffer keeps the default head's dimensions for the life of the view; later portraits
        // are scaled into headRect, which has the same size.
        headMaskResult = Bitmap.createBitmap(headBitmap.getWidth(),
                headBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        canvas = new Canvas(headMaskResult);

        // The light starts one head-size up and to the left of the head, entirely outside it, so
        // nothing is lit before a sweep.
        lightRect = new Rect(-headBitmap.getWidth(), -headBitmap.getHeight(), 0, 0);
        headRect = new Rect(0, 0, headBitmap.getWidth(), headBitmap.getHeight());
        // Default on-screen size of 33dp, matching the base hint view; setRect changes it.
        clipRect = new Rect(0, 0, dpToPx(getContext(), 33), dpToPx(getContext(), 33));

        // The start edges are saved so the sweep can put lightRect back when it ends.
        initialLeft = lightRect.left;
        initialRight = lightRect.right;
        initialTop = lightRect.top;
        initialBottom = lightRect.bottom;

        setupSweepAnimator();
    }

    /**
     * size is in dp; the area is always square and anchored at the top-left.
     */
    public void setRect(int size) {
        if (clipRect != null) {
            clipRect.set(0, 0, dpToPx(getContext(), size), dpToPx(getContext(), size));
        }
    }

    public void startSweep() {
        // A fresh animator is built on every call, because the end listener strips the listeners
        // from the finished one and clears the field.
        setupSweepAnimator();
        sweepAnimator.start();
    }

    public void setupSweepAnimator() {
        // Animates an int from 0 up to 60dp in pixels; lastValue and delta are reset at the end,
        // so each sweep starts from 0.
        sweepAnimator = ValueAnimator
                .ofInt(dpToPx(getContext(), 60));
        sweepAnimator.setDuration(800);
        sweepAnimator.setInterpolator(new LinearInterpolator());

        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int ret = (int) animation.getAnimatedValue();
                // Doubling makes the light travel twice the animated distance. At density 2, 60dp
                // is 120px, so ret runs from 0 to 240; frames of 0, 10 and 30 give ret 0, 20, 60
                // and deltas 0, 20, 40, and the rect's total shift always equals ret.
                ret *= 2;
                delta = ret - lastValue;
                lastValue = ret;
                // Moving all four edges by the same delta shifts the rect diagonally down and
                // right without resizing it.
                lightRect.left += delta;
                lightRect.right += delta;
                lightRect.top += delta;
                lightRect.bottom += delta;

                // postInvalidate schedules the redraw that composes the moved light into the
                // buffer.
                postInvalidate();
            }
        });
        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The start position and counters are restored, so the next sweep begins with the
                // light off the head.
                lightRect.left = initialLeft;
                lightRect.right = initialRight;
                lightRect.top = initialTop;
                lightRect.bottom = initialBottom;

                lastValue = 0;
                delta = 0;
                postInvalidate();
                // Listeners are removed and the field nulled, so this animator is not reused;
                // startSweep builds a new one.
                animation.removeAllListeners();
                ((ValueAnimator) animation).removeAllUpdateListeners();
                sweepAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The buffer is first cleared to full transparency; otherwise, light from earlier frames
        // would stay painted on it.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.canvas.drawBitmap(headBitmap, null, headRect, null);
        // SRC_ATOP draws the light only where the head already has opaque pixels, so the highlight
        // follows the head's shape and never spills onto transparent corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        this.canvas.drawBitmap(lightMask, null, lightRect, paint);
        // Both the result and the frame are scaled into clipRect, so the on-screen size does not
        // depend on the buffer's pixel size.
        canvas.drawBitmap(headMaskResult, null, clipRect , null);
        canvas.drawBitmap(headFrame, null, clipRect, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static int dpToPx(Context context, float dpValue) {
        // Rounds to the nearest pixel: 33dp at density 2.75 is 90.75, plus 0.5, cast to 91.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void loadHeadIcon(String iconUrl, int headIconWidth) {
        // Fetches unless the same URL was loaded last and the head bitmap is still usable; the
        // first call always fetches because lastUrl starts as null.
        if (headBitmap == null ||
                headBitmap.isRecycled() || TextUtil.isEmpty(lastUrl)
                || !lastUrl.equals(iconUrl)) {
            fetchHeadBitmap(iconUrl, new HeadBitmapCallback(), headIconWidth);
        }
        // lastUrl is recorded before the fetch completes, so a repeat call with the same URL while
        // a fetch is in flight starts no second fetch.
        lastUrl = iconUrl;
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public class HeadBitmapCallback implements BitmapCallback {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // A failed fetch leaves the current head bitmap in place and allows a later retry.
            if (bitmap == null) {
                lastUrl = null;
                return;
            }
            // The corner radius is 25dp in pixels, and the rounded copy replaces headBitmap for
            // onDraw to scale into headRect. postInvalidate is used because this may run off the
            // main thread.
            headBitmap = roundBitmap(bitmap, dpToPx(getContext(), 25));
            postInvalidate();
        }
    }

    public void fetchHeadBitmap(String uri, final BitmapCallback bitmapCallBack, int iconWidth) {
        ImageRequest anchorImageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(uri))
                        .build();
        ImagePipeline anchorImagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                anchorDataSource = anchorImagePipeline.fetchDecodedImage(anchorImageRequest, getContext());

        final int finalIconWidth = iconWidth;
        // CallerThreadExecutor runs these callbacks on whichever thread delivers the result, which
        // need not be the main thread.
        anchorDataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A null or recycled result is dropped without a callback; lastUrl stays set, so
                // the same URL is not fetched again.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // iconWidth is in dp, and the portrait is scaled to a square of that size; for
                // example, 33dp at density 3 gives 99x99 pixels.
                int tmpWidth = dpToPx(getContext(), finalIconWidth);
                int tmpHeight = dpToPx(getContext(), finalIconWidth);
                Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, tmpWidth, tmpHeight, true);
                bitmapCallBack.onBitmapReady(resultBitmap);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Failure is passed on as a null bitmap.
                bitmapCallBack.onBitmapReady(null);
            }
        }, CallerThreadExecutor.getInstance());

    }


    public static Bitmap roundBitmap(Bitmap bitmap, float roundPX) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //         抗锯齿

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        final Rect rect = new Rect(0, 0,  width, height);
        final RectF rectF = new RectF(rect);

        // Only the fill's full alpha matters: SRC_IN below keeps source pixels only where this
        // shape is opaque, so the colour itself never shows.
        int color = 0xFF424242;
        paint.setColor(color);
        paint.setAntiAlias(true);
        // Clears the new bitmap to transparent, so the corners outside the rounded rect stay
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static String buildBannerUrlDp(final String url, final int width, final int height) {
        // dp values are converted to pixels and rounded before the URL is built.
        int widthPx = (int) (AndroidUnit.DP.toPx(width) + 0.5f);
        int heightPx = (int) (AndroidUnit.DP.toPx(height) + 0.5f);
        return buildBannerUrl(url, widthPx, heightPx);
    }

    public static String buildBannerUrl(final String url, final int widthPx, final int heightPx) {
        String imageCropUrl = null;
        // A blank url yields null instead of a URL; a non-blank url with either size at 0 or below
        // throws.
        if (!StringUtils.isBlank(url)) {
            if (widthPx > 0 && heightPx > 0) {
                imageCropUrl = ImageUrlBuilder.buildSizedUrl(url, widthPx, heightPx);
            } else {
                throw new RuntimeException(
                        "loadBannerPic both width and height should not be negative or zero");
            }
        }
        return imageCropUrl;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
