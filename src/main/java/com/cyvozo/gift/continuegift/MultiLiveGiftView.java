/*
 * Shows a sender's gift banner with a running "×N" combo count, driven by a queue of counts and
 * two layers of animation. showFirstGift or showGift fills in the name, icon and background and
 * fades the banner in. For a combo, the end of the show animation polls pendingGifts and starts
 * the pop animation on the count layout. enqueueGift adds further counts and starts playback
 * itself only when the queue was empty and no pop is running; otherwise SendAnimatorListener's end
 * plays the next count. Each played count reposts hideRunnable, and the fade-out's end calls
 * reset, which notifies the listener and hides the view.
 */
package com.cyvozo.gift.continuegift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.BundleResourceModel;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.GiftResourceModel;

import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class MultiLiveGiftView extends CustomBaseViewRelative implements View.OnClickListener,
        ContinueGiftDisplay {

    private TextView nameText;
    private TextView logText;
    /**
     * The shadow copies of the count texts get the same strings but no gradient shader.
     */
    private TextView logShadowText;
    private TextView timesText;
    private TextView timesShadowText;
    private SimpleDraweeView giftIcon;
    private SimpleDraweeView backgroundView;

    private RelativeLayout continueNumLayout;
    /**
     * Assigned only by the listener constructor, yet startShowAnimation and reset call it
     * unconditionally, so the view must be built with that constructor before those paths run.
     */
    private ContinueGiftListener listener;
    /**
     * Created by setupAnimatorListener, which only showFirstGift calls, so showFirstGift must run
     * before any count is played.
     */
    private AnimatorSet sendAnimatorSet;
    /**
     * Reference point for updateIfChanged; showGift and reset set it to null, after which the
     * gift-id and bundle-id comparisons there are skipped.
     */
    private GiftModel currentGift;
    private GiftResourceModel currentResource;
    /**
     * Parsed from the resource's extra; only type 2 with a webp_url switches the icon to an
     * animated image.
     */
    private GiftResourceExtraModel effectModel;
    private BundleResourceModel bundleResource;
    private UserModel currentSender;
    private UserModel currentReceiver;
    /**
     * FIFO of counts still to show. It is polled by the show animation end, the send animator end
     * and enqueueGift.
     */
    private LinkedList<ContinueGiftModel> pendingGifts = new LinkedList<>();
    /**
     * Set only by SendAnimatorListener. enqueueGift checks it so a second run is not started over a
     * playing one.
     */
    private boolean isAnimating = false;
    private AnimationSet hideAnimationSet = null;
    /**
     * Uses the looper of the thread that built the view; it carries hideRunnable and the delayed
     * count-text updates, all dropped on detach.
     */
    private Handler handler = new Handler();


    @Override
    public void onClick(View v) {

    }

    /**
     * Id matched by isSender; set by setGiftInfo or setCurrentSenderId and not cleared by reset or
     * clearQueue.
     */
    public int senderId = 0;

    public MultiLiveGiftView(Context context) {
        super(context);
    }

    public MultiLiveGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLiveGiftView(Context context, ContinueGiftListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a pending fade whenever a new count
     * starts or reset runs.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            startHideAnimation();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_multi_live_room_gift;
    }

    @Override
    protected void initViews() {
        // Hidden until showFirstGift, showGift or a played count makes it visible.
        setVisibility(INVISIBLE);

        backgroundView = (SimpleDraweeView) findViewById(R.id.continue_info_background);
        ImageLoader.loadDrawable(backgroundView, R.drawable.continue_gift_bg);

        continueNumLayout = (RelativeLayout) findViewById(R.id.continue_num);
        nameText = (TextView) findViewById(R.id.txt_gift_info);
        giftIcon = (SimpleDraweeView) findViewById(R.id.img_gift_icon);
        giftIcon.setVisibility(INVISIBLE);

        timesText = (TextView) findViewById(R.id.txt_times);
        logText = (TextView) findViewById(R.id.txt_log);
        logShadowText = (TextView) findViewById(R.id.txt_log_shadow);
        timesShadowText = (TextView) findViewById(R.id.txt_times_shadow);

        final Typeface type = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "DINNextW1GNum-BoldItalic.ttf");

        timesText.setTypeface(type);
        logText.setTypeface(type);
        logShadowText.setTypeface(type);
        timesShadowText.setTypeface(type);

        // Measures with unspecified specs so the text views have heights before layout; the
        // gradients below span exactly those heights.
        continueNumLayout.measure(0, 0);

        // Vertical gradient from color_2 at the top to color_1 at the bottom of each count text;
        // the shadow views keep their plain color.
        Shader timesShader = new LinearGradient(0, 0, 0, timesText.getMeasuredHeight(),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_2), ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_1), Shader.TileMode.REPEAT);
        Shader logShader = new LinearGradient(0, 0, 0, logText.getMeasuredHeight(),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_2), ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_1), Shader.TileMode.REPEAT);
        timesText.getPaint().setShader(timesShader);
        logText.getPaint().setShader(logShader);
    }

    /**
     * Tracks the pop animation: isAnimating is true while it runs, and on end the next queued
     * count plays with the shorter non-first delay, so a combo keeps chaining until pendingGifts
     * is empty.
     */
    private class SendAnimatorListener implements Animator.AnimatorListener {
        private final WeakReference<MultiLiveGiftView> viewRef;

        SendAnimatorListener(MultiLiveGiftView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            MultiLiveGiftView view = viewRef.get();
            if (view != null) {
                view.isAnimating = true;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            MultiLiveGiftView view = viewRef.get();
            if (view != null) {
                view.isAnimating = false;
                if (!view.pendingGifts.isEmpty()) {
                    // Polls the enclosing view's queue; a count enqueued while a pop runs is
                    // played from here, not by enqueueGift.
                    view.playSendAnimation(MultiLiveGiftView.this.pendingGifts.poll(), false);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Builds the pop effect for the count layout: X and Y scale overshoot 2.5 → 0.8 → 1.3 → 1.0
     * together with a fade-in from 0 to 1.
     */
    private void initAnimators(View view) {
        this.sendAnimatorSet = new AnimatorSet();

        ObjectAnimator numberBeginScaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 2.5f, 0.8f, 1.3f, 1.0f);
        numberBeginScaleXAnim.setInterpolator(new DecelerateInterpolator());
        numberBeginScaleXAnim.setDuration(getResources().getInteger(R.integer.business_integer_360));
        ObjectAnimator numberBeginScaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 2.5f, 0.8f, 1.3f, 1.0f);
        numberBeginScaleYAnim.setInterpolator(new DecelerateInterpolator());
        numberBeginScaleYAnim.setDuration(getResources().getInteger(R.integer.business_integer_360));

        ObjectAnimator numberBeginAlphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        numberBeginAlphaAnim.setInterpolator(new DecelerateInterpolator());
        numberBeginAlphaAnim.setDuration(getResources().getInteger(R.integer.business_integer_120));

        // Holds SCALE_X at 1 for business_integer_240 after the scale ends; it changes nothing
        // visible but delays the set's end callback, and with it the next queued count.
        ObjectAnimator numberEndAlphaAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1f);
        numberEndAlphaAnim.setInterpolator(new DecelerateInterpolator());
        numberEndAlphaAnim.setDuration(getResources().getInteger(R.integer.business_integer_240));

        sendAnimatorSet.play(numberBeginScaleXAnim).with(numberBeginScaleYAnim).with(numberBeginAlphaAnim);
        sendAnimatorSet.play(numberEndAlphaAnim).after(numberBeginScaleXAnim);
    }

    /**
     * Handles the end of the fade-out; it holds the view weakly and calls reset, where
     * listener.onChannelEnd is called.
     */
    private class HideAnimationListener implements Animation.AnimationListener {
        private final WeakReference<MultiLiveGiftView> viewRef;

        HideAnimationListener(MultiLiveGiftView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            MultiLiveGiftView view = viewRef.get();
            if (view != null) {
                view.reset();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Creates a fresh animator set on each call; showFirstGift calls it after setGiftInfo and
     * before queueing the first count.
     */
    private void setupAnimatorListener() {
        initAnimators(continueNumLayout);
        sendAnimatorSet.addListener(new SendAnimatorListener(this));
    }

    /**
     * Records the gift, sender, receiver and resource, shows the sender's nickname, then refreshes
     * background and icon; senderModel is read for nick, so callers pass a non-null sender.
     */
    private void setGiftInfo(GiftModel giftModel, GiftResourceModel resourceModel, UserModel senderModel, UserModel receiverModel) {
        currentGift = giftModel;
        currentSender = senderModel;
        currentReceiver = receiverModel;
        if (senderModel != null) {
            this.senderId = senderModel.id;
        }
        currentResource = resourceModel;
        nameText.setText(senderModel.nick);

        applyGiftResource(giftModel, resourceModel);
    }

    /**
     * Loads the static picture at 44×44 dp first. When the parsed extra is type 2 with a webp_url,
     * it replaces that picture with an autoplaying controller for the URL. The tag on
     * img_gift_icon ends as that URL, or null when there is no animation.
     */
    private void applyGiftResource(GiftModel giftModel, GiftResourceModel resourceModel) {
        setBundleInfo(giftModel);
        giftIcon.setVisibility(View.VISIBLE);
        PortraitLoader.loadPicWithDpSize(resourceModel.pic, giftIcon, 0, 44, 44);
        giftIcon.setTag(R.id.img_gift_icon, null);
        effectModel = GiftResourceExtraModel.parseEffectModel(resourceModel.extra);
        if (effectModel != null && effectModel.webp_url != null && effectModel.type == 2) {
            String giftUrl = effectModel.webp_url;
            Uri giftUri = Uri.parse(giftUrl);
            // The static load above replaced any animated controller, so build it again
            if (TextUtils.isEmpty((String) giftIcon.getTag(R.id.img_gift_icon)) || !giftIcon.getTag(R.id.img_gift_icon).equals(giftUrl)) {
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(giftUri).setAutoPlayAnimations(true).build();
                giftIcon.setController(controller);
            }
            giftIcon.setTag(R.id.img_gift_icon, giftUrl);
        } else {
            giftIcon.setTag(R.id.img_gift_icon, null);
        }
    }

    /**
     * Uses the bundle looked up by bundle_effect_id: its background URI when non-empty, otherwise
     * the default continue_gift_bg drawable, which is also used when no bundle is found.
     */
    private void setBundleInfo(GiftModel giftModel) {
        this.bundleResource = GiftResourceManager.getInstance().getBundle(giftModel.bundle_effect_id);
        if (this.bundleResource != null) {
            if (!StringUtils.isEmpty((CharSequence) this.bundleResource.background)) {
                backgroundView.setImageURI(this.bundleResource.background);
            } else {
                ImageLoader.loadDrawable(backgroundView, R.drawable.continue_gift_bg);
            }
        } else {
            resetBackground();
        }
    }


    /**
     * True only when both incoming ids are non-zero and equal the current sender and receiver ids.
     * Example: current 12/40 with incoming 12/40 gives true, 12/41 gives false. After reset or
     * clearQueue currentSender is null, so this is false.
     */
    @Override
    public boolean isSameSenderReceiver(UserModel senderModel, UserModel receiverModel) {
        return senderModel != null && senderModel.id != 0 && receiverModel != null && receiverModel.id != 0 && currentSender != null && currentReceiver != null && senderModel.id == currentSender.id && receiverModel.id == currentReceiver.id;


    }

    /**
     * Compares against senderId, which outlives reset; a null sender gives false.
     */
    @Override
    public boolean isSender(UserModel senderModel) {
        return senderModel != null && senderModel.id == senderId;
    }

    /**
     * Writes the multiplication sign and the count into both the gradient and the shadow views, so
     * seq 3 shows as × and 3 in each pair.
     */
    private void setContinueTime(int time) {
        logText.setText("×");
        timesText.setText(String.valueOf(time));
        logShadowText.setText("×");
        timesShadowText.setText(String.valueOf(time));;
    }

    /**
     * Plays continue_gift_show and reports the start of playback to the listener. isContinuous
     * picks the end action: a combo plays its first queued count with the longer first delay, a
     * single gift only schedules the fade.
     */
    private void startShowAnimation(final boolean isContinuous) {
        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onPlayChanged(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isContinuous) {
                    if (!pendingGifts.isEmpty()) {
                        playSendAnimation(pendingGifts.poll(), true);
                    }
                } else {
                    scheduleHide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(showAnimation);
    }

    /**
     * Posts the fade 1300 ms later; removeCallbacks in playSendAnimation or reset can still cancel
     * it.
     */
    private void scheduleHide() {
        handler.postDelayed(hideRunnable, 1300);
    }

    /**
     * Fades the whole view from opaque to transparent over business_integer_240. The listener sits
     * on the inner alpha animation, whose end triggers reset. The set is kept so
     * cancelHideAnimation can recognise it.
     */
    private void startHideAnimation() {
        int duration = getResources().getInteger(R.integer.business_integer_240);
        this.hideAnimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        this.hideAnimationSet.addAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new HideAnimationListener(this));
        this.hideAnimationSet.setDuration(duration);
        startAnimation(this.hideAnimationSet);
    }

    /**
     * Clears gift and sender, hides the view, drops a pending fade, restores the default
     * background and tells the listener that playback stopped and the channel ended; pendingGifts
     * and senderId are left as they are.
     */
    @Override
    public void reset() {
        currentGift = null;
        currentSender = null;
        setVisibility(INVISIBLE);
        handler.removeCallbacks(hideRunnable);
        listener.onPlayChanged(false);
        listener.onChannelEnd();
        resetBackground();
    }

    /**
     * Drops sender, gift and all queued counts without touching visibility, animations or posted
     * runnables; a pop already running still ends normally and finds the queue empty.
     */
    @Override
    public void clearQueue() {
        currentSender = null;
        currentGift = null;

        if (pendingGifts != null) {
            pendingGifts.clear();
        }
    }

    public void resetBackground() {
        ImageLoader.loadDrawable(backgroundView, R.drawable.continue_gift_bg);
    }

    /**
     * Starts a combo. A seq below 1 is raised to 1 (0 or -5 becomes 1), and the count texts stay
     * blank. The clamped count is queued for the show animation's end handler to play.
     */
    @Override
    public void showFirstGift(final GiftModel giftModel, final GiftResourceModel giftResourceModel, final UserModel senderModel, final UserModel receiverModel, int seq) {
        int finalSeq = seq < 1 ? 1 : seq;
        setVisibility(VISIBLE);
        logText.setText("");
        timesText.setText("");
        logShadowText.setText("");
        timesShadowText.setText("");
        giftIcon.setVisibility(INVISIBLE);
        setGiftInfo(giftModel, giftResourceModel, senderModel, receiverModel);
        setupAnimatorListener();
        final ContinueGiftModel continueGiftModel = new ContinueGiftModel();
        continueGiftModel.giftModel = giftModel;
        continueGiftModel.giftResourceModel = giftResourceModel;
        continueGiftModel.seq = finalSeq;
        pendingGifts.offer(continueGiftModel);
        IKLog.info("start", "seq:" + continueGiftModel.seq);
        startShowAnimation(true);
    }

    /**
     * Plays one count: it refreshes the icon if the gift changed, blanks the texts and cancels a
     * pending fade. Then it sets the number and starts the pop after the same delay
     * (business_integer_360 for the first count, business_integer_200 afterwards), so text and
     * scale change together. A fresh fade is posted 1300 ms out, which the next played count
     * removes and reposts.
     */
    private void playSendAnimation(final ContinueGiftModel continueGiftModel, boolean isFirst) {
        IKLog.info("playSendAnim", "seq:" + continueGiftModel.seq + ";isFirst=" + isFirst);
        updateIfChanged(continueGiftModel.giftModel, continueGiftModel.giftResourceModel);
        clearTexts();
        setVisibility(VISIBLE);
        handler.removeCallbacks(hideRunnable);
        if (isFirst) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContinueTime(continueGiftModel.seq);
                }
            }, getResources().getInteger(R.integer.business_integer_360));
            sendAnimatorSet.setStartDelay(getResources().getInteger(R.integer.business_integer_360));
            sendAnimatorSet.start();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContinueTime(continueGiftModel.seq);
                }
            }, getResources().getInteger(R.integer.business_integer_200));
            sendAnimatorSet.setStartDelay(getResources().getInteger(R.integer.business_integer_200));
            sendAnimatorSet.start();
        }
        handler.postDelayed(hideRunnable, 1300);
    }

    private void clearTexts() {
        logText.setText("");
        timesText.setText("");
        logShadowText.setText("");
        timesShadowText.setText("");
    }

    /**
     * Unlike showFirstGift, seq is stored as given, without clamping to 1.
     */
    @Override
    public void enqueueGift(final GiftModel giftModel, final GiftResourceModel giftResourceModel, final int seq) {
        boolean needStart = false;
        if (pendingGifts.isEmpty()) {
            needStart = true;
        }
        ContinueGiftModel continueGiftModel = new ContinueGiftModel();
        continueGiftModel.giftModel = giftModel;
        continueGiftModel.giftResourceModel = giftResourceModel;
        continueGiftModel.seq = seq;

        pendingGifts.offer(continueGiftModel);

        IKLog.info("onceMore", "seq:" + continueGiftModel.seq);


        // Playback is only kicked off here when the queue was empty; otherwise the running animator drains it
        if (needStart) {
            cancelHideAnimation();
            // When the queue was empty but a pop is still running, the new count stays queued and
            // SendAnimatorListener plays it when the pop ends.
            if (!isAnimating) {
                playSendAnimation(pendingGifts.poll(), false);
            }
        }
    }

    /**
     * Removes every posted runnable, including hideRunnable and the delayed count-text updates, so
     * none runs after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Based on visibility only, so it stays true during the fade until reset hides the view.
     */
    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows a single non-combo gift: it clears only the count number texts, fills in the info, and
     * lets the show animation's end schedule the fade. currentGift is nulled right after, so a
     * later updateIfChanged compares only resource ids.
     */
    @Override
    public void showGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel senderModel, UserModel receiverModel) {
        setVisibility(VISIBLE);
        timesText.setText("");
        timesShadowText.setText("");
        setGiftInfo(giftModel, giftResourceModel, senderModel, receiverModel);
        startShowAnimation(false);
        currentGift = null;
    }

    @Override
    public void setCurrentSenderId(int mId) {
        this.senderId = mId;
    }

    /**
     * Cancels only when the view's current animation is the stored fade set, so other animations
     * on the view are left alone.
     */
    private void cancelHideAnimation() {
        if (this.hideAnimationSet != null && this.hideAnimationSet == getAnimation()) {
            this.hideAnimationSet.cancel();
        }
    }

    /**
     * && binds tighter than ||, so this makes three tests, each only when both sides are non-null:
     * gift ids differ, resource ids differ, or bundle_effect_id differs. Example: current gift 5
     * and queued gift 7 reapply icon and background; equal ids reload nothing.
     */
    private void updateIfChanged(GiftModel giftModel, GiftResourceModel giftResourceModel) {
        if (giftModel != null && currentGift != null && giftModel.id != currentGift.id || giftResourceModel != null && currentResource != null && giftResourceModel.id != currentResource.id || giftModel != null && currentGift != null && giftModel.bundle_effect_id != currentGift.bundle_effect_id) {
            currentGift = giftModel;
            applyGiftResource(giftModel, giftResourceModel);
        }
    }
}
