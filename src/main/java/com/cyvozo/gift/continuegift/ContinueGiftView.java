/*
 * Shows one continuous-gift banner: the sender's portrait and name, the gift, and a "× count"
 * badge that pops in each time another send of the same gift arrives. showFirstGift binds the
 * sender, builds the pop animator and queues the first count, which is played when the show
 * animation ends. enqueueGift adds later counts and starts a pop at once only when the queue was
 * empty and no pop is running; otherwise SendAnimatorListener plays one queued count each time a
 * pop ends. Each pop reposts a single hide runnable on the shared Handler, so the banner fades out
 * and reset() tells the listener the channel ended only after counts stop arriving. The gift,
 * sender, resource and senderId fields hold what is currently shown, and isSameSenderReceiver,
 * isSender and refreshGift compare incoming data against them.
 */
package com.cyvozo.gift.continuegift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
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
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.layout.ContinueInfoLayout;
import com.cyvozo.gift.resource.BundleResourceModel;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.util.GiftTextUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.page.PageManagerService;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ContinueGiftView extends RelativeLayout implements View.OnClickListener, ContinueGiftDisplay {

    /**
     * Holds the count texts; the pop animator scales and fades this whole layout, not the single
     * texts.
     */
    private RelativeLayout continueNumLayout;
    private SimpleDraweeView backgroundView;

    private SimpleDraweeView creatorIconView;
    private TextView giftInfoText;
    private TextView giftDescText;
    private SimpleDraweeView giftIconView;

    /**
     * timesText and logText draw with the vertical gradient shader set in findViews; the two
     * shadow views carry the same text without one.
     */
    private TextView timesText;
    private TextView logText;
    private TextView logShadowText;
    private TextView timesShadowText;

    /**
     * Pending counts in first-in, first-out order: offer adds at the tail, poll takes from the
     * head, one per finished pop.
     */
    private LinkedList<ContinueGiftModel> giftQueue = new LinkedList<ContinueGiftModel>();
    /**
     * True while sendAnimatorSet runs, set by SendAnimatorListener; while it is set, enqueueGift
     * leaves new counts queued for the listener to play.
     */
    private boolean animating = false;
    /**
     * Created on the constructing thread's looper; it carries the hide runnable and the delayed
     * count updates, and onDetachedFromWindow drops them all.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks(hideRunnable) cancels every pending hide before a
     * new one is posted.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            playHideAnimation();
        }
    };
    /**
     * Gift now bound; refreshGift compares incoming gift ids and bundle ids against it, and
     * showGift leaves it null.
     */
    private GiftModel currentGift;
    private UserModel senderUser;
    private UserModel receiverUser;
    private GiftResourceModel currentResource;

    private ContinueGiftListener listener;
    /**
     * Created only in startSendAnimation, so showFirstGift must run before any playSendAnim uses
     * it.
     */
    private AnimatorSet sendAnimatorSet;
    /**
     * Last fade-out set, kept so cancelHideAnimation can recognise it as the running animation.
     */
    private AnimationSet continueAnimationSet = null;

    // 为了判断当前的连送者ID
    public int senderId = 0;
    /**
     * Parsed from the resource's extra data in bindGift; type 2 with a webp_url selects the
     * animated gift icon.
     */
    private GiftResourceExtraModel giftEffectExtra;
    /**
     * Looked up by the gift's bundle_effect_id; null makes setBundleInfo fall back to the default
     * background.
     */
    private BundleResourceModel bundleResource;

    /**
     * Inflation constructor; it leaves listener unset, while playShowAnimation and reset both call
     * the listener.
     */
    public ContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * Constructor used by ContinueGiftViewContainer; the listener receives play-state and
     * channel-end callbacks.
     */
    public ContinueGiftView(Context context, ContinueGiftListener continueGiftViewListener) {
        super(context);
        this.listener = continueGiftViewListener;
        this.init();
    }

    /**
     * The children must exist before findViews looks them up by id.
     */
    private void init() {
        this.injectViews();
        this.findViews();
    }

    protected void injectViews() {
        ContinueInfoLayout.createContinueInfoView(this);
    }

    protected void findViews() {
        // Starts invisible; showFirstGift, showGift and playSendAnim make it visible.
        this.setVisibility(INVISIBLE);
        backgroundView = (SimpleDraweeView) findViewById(R.id.continue_info_background);
        ImageLoader.loadResource(backgroundView, R.drawable.continue_gift_bg);
        continueNumLayout = (RelativeLayout) findViewById(R.id.continue_num);
        creatorIconView = (SimpleDraweeView) findViewById(R.id.img_creator_icon);
        creatorIconView.setOnClickListener(this);

        giftInfoText = (TextView) findViewById(R.id.txt_gift_info);
        giftDescText = (TextView) findViewById(R.id.txt_gift_desc);

        giftIconView = (SimpleDraweeView) findViewById(R.id.img_gift_icon);
        // The gift icon stays hidden until bindGift loads a picture into it.
        giftIconView.setVisibility(View.INVISIBLE);
        timesText = (TextView) findViewById(R.id.txt_times);
        logText = (TextView) findViewById(R.id.txt_log);
        logShadowText = (TextView) findViewById(R.id.txt_log_shadow);
        timesShadowText = (TextView) findViewById(R.id.txt_times_shadow);
        // One numeric font from the assets is shared by the count, the × sign and both shadows.
        Typeface type = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "DINNextW1GNum-BoldItalic.ttf");

        timesText.setTypeface(type);
        logText.setTypeface(type);
        logShadowText.setTypeface(type);
        timesShadowText.setTypeface(type);
        // measure(0, 0) passes UNSPECIFIED specs, so the texts have measured heights before
        // layout; the gradients below span exactly those heights.
        continueNumLayout.measure(0, 0);
        // Vertical gradient from color_2 at the top to color_1 at the measured text height,
        // repeating beyond it.
        Shader shader = new LinearGradient(0, 0, 0, timesText.getMeasuredHeight(), ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_2),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_1), Shader.TileMode.REPEAT);

        Shader shaderLog = new LinearGradient(0, 0, 0, logText.getMeasuredHeight(), ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_2),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_1), Shader.TileMode.REPEAT);
        // The shader on the paint recolours the glyphs themselves; the shadow views keep their
        // plain colour.
        timesText.getPaint().setShader(shader);
        logText.getPaint().setShader(shaderLog);
    }

    /**
     * Records sender, receiver and resource as the current pairing, loads a 100x100 square
     * portrait, colours the name and then binds the gift; senderId changes only for a non-null
     * sender.
     */
    private void bindSender(GiftModel giftModel, GiftResourceModel resourceModel, UserModel sender,
                            UserModel receive) {
        this.currentGift = giftModel;
        this.senderUser = sender;
        this.receiverUser = receive;
        if (sender != null) {
            this.senderId = sender.id;
        }
        this.currentResource = resourceModel;

        //头像处理
        String iconUrl = ImageUrlBuilder.buildSquareScaleUrl(sender.getPortrait(),
                100, 100);
        ImageLoader.loadImage(creatorIconView, iconUrl, ImageRequest.CacheChoice.SMALL);
        // Gender 0 takes the girl colour; every other value takes the boy colour.
        if (sender.gender == 0) {
            this.giftInfoText.setTextColor(this.getContext().getResources().getColor(R.color.gift_continue_sender_girl));
        } else {
            this.giftInfoText.setTextColor(this.getContext().getResources().getColor(R.color.gift_continue_sender_boy));
        }
        this.giftInfoText.setText(sender.nick);
        this.bindGift(giftModel, resourceModel);
    }

    /**
     * Sets the background from the bundle, the description text and the icon: a static 44x44 dp
     * picture first, replaced by an autoplaying WebP controller when the effect extra asks for
     * one.
     */
    private void bindGift(GiftModel giftModel, GiftResourceModel resourceModel) {
        setBundleInfo(giftModel);
        //礼物
        String tip = giftModel.ec;
        // With no ec text, the description is built from the live_contine_send_gift string and the
        // gift name.
        if (StringUtils.isEmpty(tip)) {
            this.giftDescText.setText(GiftTextUtils.getString2(getContext(),
                    R.string.live_contine_send_gift, giftModel.name));
        } else {
            // When ec begins with the gift_send string, its first character is dropped before
            // display.
            if (tip.startsWith(AppContexts.getString(R.string.gift_send))) {
                tip = tip.substring(1);
            }
            this.giftDescText.setText(tip);
        }
        giftIconView.setVisibility(View.VISIBLE);
        PortraitLoader.loadPicWithDpSize(resourceModel.pic, giftIconView, 0, 44, 44);
        giftIconView.setTag(R.id.img_gift_icon, null);
        giftEffectExtra = GiftResourceExtraModel.parseEffectModel(resourceModel.extra);

        // Only type 2 with a webp_url gets an animated controller. The static load above replaced
        // any earlier one, so it is built again.
        if (null != giftEffectExtra && null != giftEffectExtra.webp_url && giftEffectExtra.type == 2) {
            String url = giftEffectExtra.webp_url;
            Uri uri = Uri.parse(url);
            // The tag records which WebP the icon plays; a new controller is built only when the
            // tag does not already hold this URL.
            if (com.cyvozo.gift.util.StringUtils.isEmpty((String) giftIconView.getTag(R.id.img_gift_icon)) || !giftIconView.getTag(R.id.img_gift_icon).equals(url)) {
                //加载对应的WebP图
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                giftIconView.setController(draweeController);
            }
            giftIconView.setTag(R.id.img_gift_icon, url);
        } else {
            // A null tag marks the icon as showing no animated WebP.
            giftIconView.setTag(R.id.img_gift_icon, null);
        }
    }

    /**
     * An empty background in a found bundle and a missing bundle both end on the default
     * continue_gift_bg drawable.
     */
    private void setBundleInfo(GiftModel giftModel) {
        //礼物包背景
        bundleResource = GiftResourceManager.getInstance().getBundle(
                giftModel.bundle_effect_id);
        if (bundleResource != null) {
            if (!StringUtils.isEmpty(bundleResource.background)) {
                backgroundView.setImageURI(bundleResource.background);
            } else {
                ImageLoader.loadResource(backgroundView, R.drawable.continue_gift_bg);
            }
        } else {
            resetBackground();
        }
    }


    @Override
    public boolean isSameSenderReceiver(UserModel sender, UserModel receive) {
        // Ids of 0 count as unknown and never match, and both current users must be bound, so
        // after reset or clearQueue nulls senderUser this is false.
        return (sender != null
                && sender.id != 0
                && receive != null
                && receive.id != 0
                && senderUser != null
                && receiverUser != null
                && sender.id == senderUser.id && receive.id == receiverUser.id);
    }


    @Override
    public boolean isSender(UserModel sender) {
        // Compares against senderId, which reset leaves as it is; only bindSender and
        // setCurrentSenderId change it.
        return sender != null && sender.id == senderId;
    }

    /**
     * Writes the count into the gradient and shadow views; seq 5 shows "×" beside "5".
     */
    private void setContinueTime(int seq) {
        this.logText.setText("×");
        this.timesText.setText(String.valueOf(seq));
        this.logShadowText.setText("×");
        this.timesShadowText.setText(String.valueOf(seq));
    }

    /**
     * 初始次数，小于等于1，为无效数据, 次数直接从1开始
     *
     * @param giftModel
     * @param resourceModel
     * @param senderInfo
     * @param receiver
     * @param seq
     */
    @Override
    public void showFirstGift(GiftModel giftModel, GiftResourceModel resourceModel, UserModel senderInfo, UserModel receiver, int seq) {
        // Only values below 1 are clamped, so 0 or -3 become 1 while 1 stays 1.
        if (seq < 1) {
            seq = 1;
        }
        this.setVisibility(View.VISIBLE);
        // The count texts are blanked so nothing shows until the first pop posts its number.
        this.logText.setText("");
        this.timesText.setText("");
        this.logShadowText.setText("");
        this.timesShadowText.setText("");
        giftIconView.setVisibility(View.INVISIBLE);
        this.bindSender(giftModel, resourceModel, senderInfo, receiver);
        // A fresh animator set is built for each first gift, with the listener that drains the
        // queue.
        this.startSendAnimation();
        ContinueGiftModel continueGiftModel = new ContinueGiftModel();
        continueGiftModel.giftModel = giftModel;
        continueGiftModel.giftResourceModel = resourceModel;
        continueGiftModel.seq = seq;

        // The first count waits in the queue; the show animation's end polls it and pops it with
        // first=true.
        this.giftQueue.offer(continueGiftModel);
        this.playShowAnimation(true);
    }

    /**
     * Shows sender and gift without a count pop; the show animation's end schedules the hide.
     */
    @Override
    public void showGift(GiftModel giftModel, GiftResourceModel resourceModel, UserModel sender,
                         UserModel receive) {
        this.setVisibility(View.VISIBLE);
        this.timesText.setText("");
        this.timesShadowText.setText("");
        this.bindSender(giftModel, resourceModel, sender, receive);
        this.playShowAnimation(false);
        // With currentGift null, refreshGift skips its gift-id and bundle checks until bindSender
        // runs again, so only a differing resource id rebinds.
        this.currentGift = null;
    }

    private void startSendAnimation() {
        this.createSendAnimator(this.continueNumLayout);
        this.sendAnimatorSet.addListener(new SendAnimatorListener(this));
    }

    private void playShowAnimation(final boolean first) {
        // Drops any pending hide so the banner is not faded while it is being shown.
        handler.removeCallbacks(hideRunnable);
        Animation showAnimtion = AnimationUtils.loadAnimation(this.getContext(),
                R.anim.continue_gift_show);
        showAnimtion.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                listener.onPlayChanged(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // A first show goes on to the first pop; a plain show only waits out the hide
                // delay.
                if (first) {
                    if (!giftQueue.isEmpty()) {
                        playSendAnim(giftQueue.poll(), true);
                    }
                } else {
                    scheduleHide();
                }
            }
        });
        // Clears any running show or fade so the new show animation starts from its beginning.
        this.clearAnimation();
        // isShown also requires visible ancestors, so visibility is set again whenever it reports
        // false.
        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }
        this.startAnimation(showAnimtion);

    }

    private void scheduleHide() {
        // The fade-out starts 3200 ms after a plain show ends.
        handler.postDelayed(hideRunnable, 3200L);
    }

    /**
     * Fades the whole view from opaque to transparent over the business_integer_240 duration;
     * ResetAnimationListener calls reset when the fade ends.
     */
    private void playHideAnimation() {
        int duration = this.getResources().getInteger(R.integer.business_integer_240);
        continueAnimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        continueAnimationSet.addAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new ResetAnimationListener(this));
        continueAnimationSet.setDuration(duration);
        this.startAnimation(continueAnimationSet);
    }

    @Override
    public void reset() {
        this.currentGift = null;
        this.senderUser = null;
        this.setVisibility(View.INVISIBLE);
        this.handler.removeCallbacks(this.hideRunnable);
        this.listener.onPlayChanged(false);
        this.listener.onChannelEnd();
        this.resetBackground();
    }

    @Override
    public boolean isShowing() {
        // Checks visibility only, so a banner in the middle of its fade still counts as showing
        // until reset.
        return this.getVisibility() == View.VISIBLE;
    }


    @Override
    public void setCurrentSenderId(int senderId) {
        // Sets the id that isSender compares against without binding a user.
        this.senderId = senderId;
    }


    @Override
    public void clearQueue() {
        this.senderUser = null;
        this.currentGift = null;
        if (this.giftQueue != null) {
            this.giftQueue.clear();
        }
    }


    public void resetBackground() {
        ImageLoader.loadResource(backgroundView, R.drawable.continue_gift_bg);
    }

    /**
     * Plays one pop for a queued count: rebinds the gift if it changed and blanks the count. It
     * then posts the new number with the same delay as the animator's start delay, so the text
     * appears as the pop begins. A first pop waits business_integer_360, later pops
     * business_integer_200.
     */
    private void playSendAnim(final ContinueGiftModel continueGiftModel, boolean first) {
        IKLog.info("playSendAnim", "seq:" + continueGiftModel.seq + ";isFirst=" + first);
        refreshGift(continueGiftModel.giftModel, continueGiftModel.giftResourceModel);
        clearTexts();
        setVisibility(VISIBLE);
        handler.removeCallbacks(hideRunnable);
        if (first) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContinueTime(continueGiftModel.seq);
                }
            }, this.getResources().getInteger(R.integer.business_integer_360));
            sendAnimatorSet.setStartDelay(this.getResources().getInteger(R.integer.business_integer_360));

            this.sendAnimatorSet.start();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContinueTime(continueGiftModel.seq);
                }
            }, this.getResources().getInteger(R.integer.business_integer_200));
            sendAnimatorSet.setStartDelay(this.getResources().getInteger(R.integer.business_integer_200));

            this.sendAnimatorSet.start();
        }

        // 2800 + 400 = 3200 ms, the same delay scheduleHide uses; each pop pushes the hide back.
        handler.postDelayed(hideRunnable, 2800L + 400L);
    }

    private void clearTexts() {
        logText.setText("");
        timesText.setText("");
        logShadowText.setText("");
        timesShadowText.setText("");
    }

    @Override
    public void enqueueGift(GiftModel giftModel, GiftResourceModel resourceModel, int seq) {
        boolean needStart = false;
        if (giftQueue.isEmpty()) {
            needStart = true;
        }
        ContinueGiftModel continueGiftModel = new ContinueGiftModel();
        continueGiftModel.giftModel = giftModel;
        continueGiftModel.giftResourceModel = resourceModel;
        continueGiftModel.seq = seq;
        giftQueue.offer(continueGiftModel);
        IKLog.info("onceMore", "seq:" + continueGiftModel.seq + " needStart: " + needStart);

        if (needStart) {
            // A fade already under way is cancelled so the banner stays up for the new count.
            this.cancelHideAnimation();
            if (!animating) {
                this.playSendAnim(giftQueue.poll(), false);
            }
        }
    }

    /**
     * Cancels only while the fade set is still the view's current animation; a replaced set is
     * left alone.
     */
    private void cancelHideAnimation() {
        if (continueAnimationSet != null && continueAnimationSet == this.getAnimation()) {
            continueAnimationSet.cancel();
        }
    }

    /**
     * Rebinds only when both old and new values are known and differ by gift id, resource id or
     * bundle_effect_id. For example, gift 12 with bundle 3 followed by gift 12 with bundle 5
     * rebinds, while a null currentGift skips both the gift and bundle checks.
     */
    private void refreshGift(GiftModel giftModel, GiftResourceModel resourceModel) {
        if ((giftModel != null && currentGift != null && giftModel.id != currentGift.id) ||
                (resourceModel != null && currentResource != null && resourceModel.id != currentResource.id) ||
                (giftModel != null && currentGift != null && giftModel.bundle_effect_id != currentGift.bundle_effect_id)) {
            this.currentGift = giftModel;
            this.bindGift(currentGift, resourceModel);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_creator_icon) {
            PageManagerService iinkePageManager = ServiceCenter.resolve(PageManagerService.class);
            if (iinkePageManager != null) {
                iinkePageManager.openUserPage(senderUser);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Removes every posted runnable, including the hide and the delayed count updates, so
            // none of them runs after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds the pop: X and Y scale through 1.6, 0.8, 1.2 and back to 1 together with a quicker
     * fade-in from 0 to 1. An alpha step from 1 to 1 after the scale adds a hold, delaying the
     * set's end and with it the next pop.
     */
    private void createSendAnimator(View view) {
        this.sendAnimatorSet = new AnimatorSet();
        ObjectAnimator animatorNumBeginX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.6F, 0.8F, 1.2F, 1);
        animatorNumBeginX.setInterpolator(new DecelerateInterpolator());
        animatorNumBeginX.setDuration(getResources().getInteger(R.integer.business_integer_180));


        ObjectAnimator animatorNumBeginY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.6F, 0.8F, 1.2F, 1);
        animatorNumBeginY.setInterpolator(new DecelerateInterpolator());
        animatorNumBeginY.setDuration(getResources().getInteger(R.integer.business_integer_180));

        ObjectAnimator animatorNumBeginAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1F);
        animatorNumBeginAlpha.setInterpolator(new DecelerateInterpolator());
        animatorNumBeginAlpha.setDuration(getResources().getInteger(R.integer.business_integer_60));

        ObjectAnimator animatorNumEndAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1F, 1F);
        animatorNumEndAlpha.setInterpolator(new DecelerateInterpolator());
        animatorNumEndAlpha.setDuration(getResources().getInteger(R.integer.business_integer_120));

        this.sendAnimatorSet.play(animatorNumBeginX).with(animatorNumBeginY).with(animatorNumBeginAlpha);
        // after(animatorNumBeginX) starts the hold when the scale finishes; both scales share one
        // duration, so either could anchor it.
        this.sendAnimatorSet.play(animatorNumEndAlpha).after(animatorNumBeginX);
    }

    /**
     * Ends a fade by resetting the view; it reaches the view through a WeakReference and skips
     * reset once the reference is cleared.
     */
    private class ResetAnimationListener implements Animation.AnimationListener {
        private final WeakReference<ContinueGiftView> viewRef;

        ResetAnimationListener(ContinueGiftView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ContinueGiftView view = this.viewRef.get();
            if (view != null) {
                view.reset();
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Sets animating on start; on end it clears the flag and pops the next queued count with
     * first=false, so counts play one per finished set.
     */
    private class SendAnimatorListener implements Animator.AnimatorListener {
        private final WeakReference<ContinueGiftView> viewRef;

        SendAnimatorListener(ContinueGiftView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            ContinueGiftView view = this.viewRef.get();
            if (view != null) {
                view.animating = true;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ContinueGiftView view = this.viewRef.get();
            if (view != null) {
                view.animating = false;
                if (!view.giftQueue.isEmpty()) {
                    view.playSendAnim(giftQueue.poll(), false);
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
