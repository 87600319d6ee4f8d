/*
 * A sliding banner that shows who sent which gift, with the sender's head drawn by a
 * FaceHintMaskView. showGift fills in the texts and icons, starts the star frame animation and
 * slides the view in from the left. When the slide ends, it starts a delayed fade-out and the
 * mask's light sweep; when the fade-out ends, the view turns invisible again and calls onEnd on
 * the SpineAnimationCallback. The callback gets onStart when a gift is shown, and onEnd both for a
 * null model and after the fade-out, so a caller can chain the next gift on onEnd.
 */
package com.cyvozo.gift.spine.face;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.spine.spine.SpineAnimationCallback;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.lang.ref.WeakReference;

/**
 * 在跑道上显示礼物
 */
public class FaceGiftHintView extends CustomBaseViewRelative implements FaceContract.FaceView {

    public static final String TAG = FaceGiftHintView.class.getSimpleName();
    /**
     * Edge length in dp of the head and gift icons. It is 33 here, and subclasses raise it after
     * calling super.initViews(), so showGift requests and scales images at their size.
     */
    public int size;
    private SimpleDraweeView giftIcon;
    private TextView giftDescView;
    private TextView senderNameView;
    private ImageView senderStarsView;
    private ObjectAnimator slideAnimator;
    private Animation hideAnimation;
    private AnimationDrawable starsAnimation;
    private SpineAnimationCallback listener;

    FaceGiftModel model;
    public FaceHintMaskView maskView;

    public FaceGiftHintView(Context context) {
        super(context);
    }

    public FaceGiftHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_face_hint;
    }

    @Override
    protected void initViews() {
        // The view starts fully transparent; only the slide animator's start makes it visible, so
        // nothing shows before the first gift.
        setAlpha(0);

        giftIcon = (SimpleDraweeView) findViewById(R.id.img_gift_icon);

        giftDescView = (TextView) findViewById(R.id.tv_gift_desc);
        senderNameView = (TextView) findViewById(R.id.tv_sender_name);

        senderStarsView = (ImageView) findViewById(R.id.img_sender_icon_starts);
        // The stars image must have an AnimationDrawable as its background in the layout, or this
        // cast throws ClassCastException.
        starsAnimation = (AnimationDrawable) senderStarsView.getBackground();

        maskView = (FaceHintMaskView) findViewById(R.id.mask);
        size = 33; //33dp

        setupAnimators();
    }

    private void setupAnimators() {

        // Slides from 191dp left of the laid-out position to 0 (for example, -573px at density 3),
        // easing out over a duration taken from resources.
        slideAnimator = ObjectAnimator.ofFloat(this,
                View.TRANSLATION_X, -FaceHintMaskView.dpToPx(getContext(), 191), 0);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.setDuration(getResources().getInteger(R.integer.business_integer_240));

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Alpha is restored here, so the view becomes visible only at the moment the slide
                // begins.
                setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the slide finishes, the delayed fade-out is queued and the head's light
                // sweep runs at once.
                playHideAnimation();
                maskView.startSweep();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.face_hint_hide);
        hideAnimation.setAnimationListener(new WeakAnimationListener(this));
        // The fade-out waits 6.5s after it is started at the end of the slide; that is how long
        // the banner rests in place before hiding.
        hideAnimation.setStartOffset(6500);

    }

    @UiThread
    @Override
    public FaceContract.FaceView showGift(FaceGiftModel model) {
        // A null model ends at once: the listener gets onEnd without onStart, and nothing is
        // shown.
        if (model == null) {
            if (listener != null) {
                listener.onEnd();
            }
        } else {
            this.model = model;
            senderNameView.setText(model.senderName);
            giftDescView.setText(model.giftDesc);
            // Both helpers take size in dp: the URL is built for size×size converted to pixels,
            // and loadHeadIcon scales the fetched bitmap to that same dp size.
            maskView.loadHeadIcon(
                    FaceHintMaskView.buildBannerUrlDp(model.senderIcon, size, size),
                    size);
            ImageLoader2.displayBannerDp(model.giftIcon, giftIcon, 0, size, size);

            if (listener != null) {
                listener.onStart();
            }

            // The stars are started only when not already running, so back-to-back gifts keep a
            // single running loop.
            if (starsAnimation != null && !starsAnimation.isRunning()) {
                starsAnimation.start();
            }
            // onDetachedFromWindow clears slideAnimator, so a view that is shown again after
            // detaching rebuilds its animators here, including the hide animation.
            if (slideAnimator == null) {
                setupAnimators();
            }
            slideAnimator.start();
        }

        return this;
    }

    /**
     * Playback is driven entirely by showGift; this method only returns the view for chaining.
     */
    @Override
    public FaceContract.FaceView playAnimation() {
        return this;
    }

    @Override
    public FaceContract.FaceView stopAnimation() {
        // Hides the view immediately and resets the fade-out; the slide animator and the stars are
        // not touched.
        setAlpha(0);
        hideAnimation.reset();
        return this;
    }

    @Override
    public FaceContract.FaceView setListener(SpineAnimationCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The value goes straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or GONE.
     */
    @Override
    public FaceContract.FaceView setOrientation(int visibile) {
        setVisibility(visibile);
        return this;
    }

    @Override
    public void setPresenter(FaceContract.BaseFaceView presenter) {

    }

    private void playHideAnimation() {
        startAnimation(hideAnimation);
    }

    private void stopStarsAnimation() {
        if (starsAnimation != null && starsAnimation.isRunning()) {
            starsAnimation.stop();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the stars frame loop and drops both animators when the view leaves the window.
        stopStarsAnimation();
        slideAnimator = null;
        starsAnimation = null;
    }

    /**
     * Fade-out listener that reaches the view through a WeakReference to hide it and report onEnd.
     * It then resets the animation so the same instance can be started again for the next gift.
     */
    private class WeakAnimationListener implements Animation.AnimationListener {

        private final WeakReference<FaceGiftHintView> viewRef;

        WeakAnimationListener(FaceGiftHintView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A view Animation does not change the view's own alpha, so alpha is set to 0 here to
            // keep the banner hidden after the animation ends.
            if (viewRef.get() != null) {
                viewRef.get().setAlpha(0);
            }
            if (viewRef.get() != null && viewRef.get().listener != null) {
                viewRef.get().listener.onEnd();
            }
            hideAnimation.reset();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
