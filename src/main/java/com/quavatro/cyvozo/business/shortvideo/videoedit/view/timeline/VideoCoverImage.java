/*
 * Shows one video frame whose time comes from the view's tag, fetched through FastVideoEditor on
 * an RxJava io worker and applied on the UI thread with a fade animation. The loading flag,
 * toggled by tryStartLoading and finishLoading, lets the owning strip queue each image only once.
 * The bitmap is held only weakly, so a frame that is still alive and not recycled is reused
 * without another fetch.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class VideoCoverImage extends ImageView {

    private Animation animation;

    private Subscription subscription;

    private boolean loading;

    /**
     * Weak, so once the bitmap is collected or recycled the next loadCover fetches it again.
     */
    private WeakReference<Bitmap> bitmapRef;

    private FastVideoEditor videoEditor;

    public VideoCoverImage(Context context) {
        super(context);
        init(context, null);
    }

    public VideoCoverImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoCoverImage(Context context, @Nullable AttributeSet attrs, int i) {
        super(context, attrs, i);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public void setFastVideoEditor(FastVideoEditor editor) {
        videoEditor = editor;
    }

    // Marks the cover as loading; returns false if it already was
    public boolean tryStartLoading() {
        if (loading) {
            return false;
        } else {
            loading = true;
            return true;
        }
    }

    public void finishLoading() {
        if (loading) {
            loading = false;
        }
    }

    public void recycleCover() {
        // The image is cleared before recycling so the view no longer draws the bitmap being
        // freed.
        this.setImageBitmap(null);
        if (bitmapRef != null && bitmapRef.get() != null) {
            bitmapRef.get().recycle();
        }
        bitmapRef = null;
    }

    public void loadCover(Action0 call, boolean big) {
        // The tag must print as a whole number; the owner stores a Long timestamp there, and a
        // non-numeric tag throws NumberFormatException.
        long time = Long.parseLong(getTag().toString());
        if (bitmapRef != null && bitmapRef.get() != null && !bitmapRef.get().isRecycled()) {
            // The callback runs in both paths, before the bitmap is set, so the owner's load queue
            // moves on whether the frame was cached or fetched.
            call.call();
            Bitmap bitmap = bitmapRef.get();
            setImageBitmap(bitmap);
            return;
        }

        // The subscription is kept so onDetachedFromWindow can cancel a fetch that is still
        // pending; the tag value is passed to the editor multiplied by 1000.
        subscription = Schedulers.io().createWorker().schedule(() -> {
            Bitmap bitmap = videoEditor.getImageAtTime(time * 1000, big);
            // post moves the result onto the UI thread, where the callback, cache update, image
            // and animation run.
            post(() -> {
                call.call();
                bitmapRef = new WeakReference<>(bitmap);
                setImageBitmap(bitmap);
                startAnimation(animation);
            });
        });
    }
}
