/*
 * Hosts gift animations inside one FrameLayout and drives them from EventBus events. setRoom
 * builds the children: the spine view and its controller first, then the SVGA view, the sender
 * line and the hint view. prepare runs setRoom once before registering, so the event handlers find
 * those views in place. A SpineGiftEvent goes to the SVGA view or to the spine controller
 * according to its type, while a BigGiftSenderNameEvent shows or hides the sender line or the
 * hint. Both animation views report their end through weak-reference listeners that call
 * updateSenderAnimation. The stopped flag, set by stop2 and cleared by stop, gates sender events,
 * and release tears everything down.
 */
package com.cyvozo.gift.spine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvozo.gift.fullscreen.state.DelayConfigEvent;
import com.cyvozo.gift.fullscreen.view.SpineGiftHintView;
import com.cyvozo.gift.fullscreen.view.SpineGiftSenderView;
import com.cyvozo.gift.spine.spine.SpineAnimationListener;
import com.cyvozo.gift.spine.spine.SpineAnimationView;
import com.cyvozo.gift.spine.spine.SpineContainerView;
import com.cyvozo.gift.spine.spine.SpineController;
import com.cyvozo.gift.spine.svga.SVGAGiftView;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.meelivevideo.VideoManager;
import de.greenrobot.event.EventBus;
import sensetime.StickerListener;

import java.lang.ref.WeakReference;

/**
 * Stacks a spine view, an SVGA view, the sender line and the hint view, in that draw order. Gift
 * events arrive once prepare() or enableFullScreen() (or pause()) has registered this with
 * EventBus. Hosts hold it as a SpineGiftBuilder (R.id.spine_container).
 */
public class SpineGiftContainer extends FrameLayout implements SpineGiftLayer, SpineGiftBuilder {
    /**
     * Full-width sender line, null until setRoom runs; the BigGiftSenderNameEvent handler uses it
     * without a null check, so setRoom (directly or through prepare) must come first.
     */
    private SpineGiftSenderView senderView;
    /**
     * Drives the spine view; it is made in initSpineView, which setRoom calls before it assigns
     * senderView, so a non-null senderView means this is set too.
     */
    private SpineController spineController;
    private SpineGiftHintView hintView;
    /**
     * Sticker effect whose selection SpineEventListener clears when a spine animation ends;
     * release drops the reference.
     */
    private StickerListener effectManager;
    //是否停止
    private boolean stopped = false;
    private SVGAGiftView svgaView;
    /**
     * Set by setRoom so that prepare skips building the children when they already exist.
     */
    private boolean roomSet = false;
    private int giftId;
    private int gestureId;
    private int receiverId;
    private int giftCount = 1;
    private SpineCallback callback;
    private VideoManager videoManager;
    private LiveModel liveModel;
    private int delay;
    private boolean fullScreen = false;
    private boolean senderNameEnabled = false;
    private boolean receiverEnabled = false;
    private boolean gestureAnimationEnabled = false;

    public SpineGiftContainer(Context context) {
        super(context);
    }

    public SpineGiftContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpineGiftContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Posts to the main thread; release removes every pending callback and message on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public SpineGiftLayer setRoom(int type) {
        roomSet = true;
        // Children draw in the order they are added, so the spine and SVGA views added here lie
        // under the sender line and hint added next.
        initSpineView(type);
        senderView = new SpineGiftSenderView(getContext());
        LayoutParams hintTextParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The sender line spans the width and sits 118 dp below the top, converted to pixels for
        // this context.
        hintTextParams.setMargins(0, DensityUtils.dip2px(getContext(), 118f), 0, 0);
        addView(senderView, hintTextParams);
        hintView = new SpineGiftHintView(getContext());
        LayoutParams hintViewParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The hint wraps its content and is centred horizontally 58 dp down, which puts it above
        // the sender line at 118 dp.
        hintViewParam.setMargins(0, DensityUtils.dip2px(getContext(), 58f), 0, 0);
        hintViewParam.gravity = Gravity.CENTER_HORIZONTAL;
        addView(hintView, hintViewParam);
        return this;
    }

    private void initSpineView(int type) {
        // SpineContainerView is held through its callback interface and cast to View when added,
        // so it must be a View.
        SpineAnimationView.SpineAnimationViewCallback spine = new SpineContainerView(getContext());
        final String event;
        event = "使用spine-cocos2dx";
        IKLog.info("spine开关--on--%s", event);
        LayoutParams spineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView((View) spine, spineParams);
        spineController = new SpineController(spine);
        // The room type reaches both players: the controller here and the SVGA view below.
        spineController.setRoomType(type);

        spine.setAnimationListener(new SpineEventListener(this));

        svgaView = new SVGAGiftView(getContext());
        svgaView.setRoomKind(type);
        svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams svgaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(svgaView, svgaParams);
        svgaView.setListener(new SvgaEventListener(this));
    }

    @Override
    public SpineGiftLayer setLandscape(boolean isLandscape) {
        // Landscape cancels the running spine animation and uses INVISIBLE, which keeps the
        // layer's layout space, unlike the GONE that hide() uses; portrait only makes the layer
        // visible again and restarts nothing.
        if (isLandscape) {
            if (spineController != null) spineController.cancelAnimation();
            setContainerVisibility(INVISIBLE);
        } else {
            setContainerVisibility(VISIBLE);
        }
        return this;
    }

    public SpineGiftLayer setContainerVisibility(int visibility) {
        setVisibility(visibility);
        return this;
    }

    @Override
    public void stop2() {
        // Stops spine playback and sets stopped, so the BigGiftSenderNameEvent handler ignores
        // events until stop() clears the flag.
        if (spineController != null) spineController.stopPlaying();
        stopped = true;
    }

    @Override
    public void reset() {
        // Cancels the spine animation, hides the sender line and resets the SVGA view; each step
        // is skipped when setRoom has not built that view.
        if (spineController != null) spineController.cancelAnimation();
        if (senderView != null) senderView.hideGift();
        if (svgaView != null) svgaView.reset();
    }

    @Override
    public void setSpineSenderViewPosition(int spinePosition) {
        if (senderView != null) {
            LayoutParams hintTextParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Replaces the sender line's layout params with a new top margin in dp and keeps the
            // full width; passing 118 restores the setRoom position, and nothing happens before
            // setRoom.
            hintTextParams.setMargins(0, DensityUtils.dip2px(getContext(), spinePosition), 0, 0);
            senderView.setLayoutParams(hintTextParams);
        }
    }

    @Override
    public void pause() {
        // Registering here means a paused layer still receives gift events; the isRegistered check
        // is needed because EventBus refuses a second register of the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (spineController != null) spineController.pause();
    }

    @Override
    public void stop() {
        // Clears the stop2 flag so sender-name events are handled again, then stops the spine
        // controller and hides the sender line if spine has finished or SVGA is playing.
        stopped = false;
        if (spineController != null) {
            spineController.stop();
            updateSenderAnimation();
        }

        setSDK();
    }

    public void setSDK() {
    }

    @Override
    public void resume() {
        if (spineController != null) spineController.resume();
    }

    @Override
    public void release() {
        // Unregistering first means no event arrives while the children are torn down.
        EventBus.getDefault().unregister(this);
        if (spineController != null) {
            spineController.release();
        }
        if (svgaView != null) {
            // Stops SVGA and removes its listener, so no end callback reaches this container after
            // release.
            svgaView.stopAnimation(true);
            svgaView.setListener(null);
        }

        effectManager = null;
        mainHandler.removeCallbacksAndMessages(null);
        try {
            // Removing children may throw; the failure is only logged, so release still returns
            // normally.
            this.removeAllViews();
        } catch (Exception ex) {
            IKLog.debug(ex.getMessage());
        }
    }

    private void playSpineGift(SpineGiftEvent event) {
        if (event != null)
            IKLog.info("GiftMessage_SpineGiftContainer", "playSpineGift spine 礼物:" + event.toString());
        if (spineController != null) {
            IKLog.info("GiftMessage_SpineGiftContainer", "playSpineGift playSpineAnimation");
            spineController.play(event);
        }
    }

    private void playSvgaGift(SpineGiftEvent event) {
        if (svgaView != null) {
            svgaView.play(event);
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread for events of the parameter's
     * type. Type 6 plays on the SVGA view and any other value goes to the spine controller; for
     * example, type 0 goes to spine.
     */
    public void onEventMainThread(SpineGiftEvent event) {
        //svga特效类型类型为文件6
        if (event.type == 6) {
            playSvgaGift(event);
        } else {
            playSpineGift(event);
        }
    }

    public void onEventMainThread(BigGiftSenderNameEvent event) {
        IKLog.info("GiftMessage_SpineGiftContainer", " onEventMainThread BigGiftSenderNameEvent 1");
        // Events are dropped after stop2 until stop runs again.
        if (event == null || stopped) {
            IKLog.info("GiftMessage_SpineGiftContainer", " onEventMainThread event == null || isStop");
            return;
        }
        // A hint with isShow 1 takes precedence: the sender line is then neither shown nor hidden.
        if (event.hintModel != null && event.hintModel.isShow == 1) {
            hintView.showHint(event.hintModel);
            IKLog.info("GiftMessage_SpineGiftContainer", " onEventMainThread 与mGiftHintText 互斥 2");
        } else if (event.start) {
            // The sender line appears only with a non-empty sender name and a non-blank gift name;
            // for example, a start event with senderName "" changes nothing and is only logged.
            if (!com.quavatro.cyvozo.base.utils.text.TextUtil.isEmpty(event.senderName) && !com.quavatro.cyvozo.common.audio.StringUtils.isBlank(event.giftName)) {
                IKLog.info("GiftMessage_SpineGiftContainer", " onEventMainThread BigGiftSenderNameEvent   4");
                senderView.showGift(event.senderName, event.giftName);
            } else {
                IKLog.info("GiftMessage_SpineGiftContainer", " onEventMainThread isBlank  3");
            }
        } else {
            IKLog.info("GiftMessage_SpineGiftContainer", " onEventMainThread BigGiftSenderNameEvent 5 endPlaySenderAnimation");
            // An event with start false and no shown hint ends the sender line.
            senderView.hideGift();

        }
    }

    public void onEventMainThread(DelayConfigEvent delayConfigEvent) {
        if (delayConfigEvent == null || delayConfigEvent.delay <= 0 || delayConfigEvent.repeat > 0) {
        }
    }

    /**
     * Sets up the layers once (an ordinary room) and listens for gift events.
     */
    public void prepare() {
        if (!roomSet) {
            setRoom(0);
        }
        // Registration happens after the views exist, so an arriving event never meets a null
        // sender or hint view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public SpineGiftBuilder setGiftId(int giftId) {
        this.giftId = giftId;
        return this;
    }

    @Override
    public SpineGiftBuilder setGestureId(int gestureId) {
        this.gestureId = gestureId;
        return this;
    }

    @Override
    public SpineGiftBuilder setReceiverId(int receiverId) {
        this.receiverId = receiverId;
        return this;
    }

    @Override
    public SpineGiftBuilder setGiftCount(int giftCount) {
        this.giftCount = giftCount;
        return this;
    }

    @Override
    public SpineGiftBuilder setCallback(SpineCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public SpineGiftBuilder setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
        return this;
    }

    @Override
    public SpineGiftBuilder setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        return this;
    }

    @Override
    public SpineGiftBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Hosts call this when they leave the screen (onStop): the gift that plays ends, and the
     * full-screen queue moves on.
     */
    @Override
    public void start() {
        reset();
    }

    @Override
    public void show() {
        setContainerVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // GONE removes the layer from layout; show() restores VISIBLE.
        setContainerVisibility(GONE);
    }

    /**
     * Full-screen gifts play in this layer: it is set up and listens for gift events.
     */
    @Override
    public SpineGiftBuilder enableFullScreen() {
        fullScreen = true;
        prepare();
        return this;
    }

    /**
     * Hosts pass whether the screen is landscape (AudioRoomFragment.setShowSenderName): in
     * landscape the layer and its sender line are hidden, as setLandscape does.
     */
    @Override
    public SpineGiftBuilder setShowSenderName(boolean landscape) {
        setLandscape(landscape);
        return this;
    }

    @Override
    public SpineGiftBuilder enableSenderName() {
        senderNameEnabled = true;
        return this;
    }

    @Override
    public SpineGiftBuilder enableReceiver() {
        receiverEnabled = true;
        return this;
    }

    @Override
    public SpineGiftBuilder enableGestureAnimation() {
        gestureAnimationEnabled = true;
        return this;
    }

    /**
     * Passes the end of a spine animation to the container through a WeakReference; once the
     * container is collected, the call does nothing.
     */
    public class SpineEventListener implements SpineAnimationListener {

        private WeakReference<SpineGiftContainer> containerRef;

        public SpineEventListener(SpineGiftContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void onAnimationStart() {

        }

        @Override
        public void onAnimationEnd() {
            SpineGiftContainer container = containerRef.get();
            if (container != null) {
                // Hides the sender line first if spine has finished or SVGA is still playing.
                container.updateSenderAnimation();

                // When the spine animation ends, the sticker effect that the gift selected is
                // switched off.
                if (container.effectManager != null && container.effectManager.isRenderSupported()) {
                    container.effectManager.selectSticker(null);
                }
            }
        }
    }

    /**
     * The same relay for the SVGA view, except that it only updates the sender line and leaves
     * stickers alone.
     */
    public class SvgaEventListener implements SpineAnimationListener {

        private WeakReference<SpineGiftContainer> containerRef;

        public SvgaEventListener(SpineGiftContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void onAnimationStart() {

        }

        @Override
        public void onAnimationEnd() {
            SpineGiftContainer container = containerRef.get();
            if (container != null) {
                container.updateSenderAnimation();
            }
        }
    }

    /**
     * Hides the sender line when spine reports it has finished, or when SVGA is still playing. The
     * two checks run independently, so hideGift may be called twice. spineController is read
     * without a null check, which holds because senderView is only set after initSpineView has
     * created the controller.
     */
    private void updateSenderAnimation() {
        if (senderView != null) {
            if (spineController.isFinished()) {
                senderView.hideGift();
            }
            if (svgaView != null && svgaView.playing) {
                senderView.hideGift();
            }
        }
    }
}
