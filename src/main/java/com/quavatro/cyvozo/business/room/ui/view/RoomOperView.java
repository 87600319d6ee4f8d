/*
 * Builds the room's bottom control strip from its layout and exposes the found buttons as public
 * fields, so that one click listener passed to setOnOperBtnClickListener can serve most of them.
 * Two DelayedTaskRunner timers make periodic view changes through the shared Handler: one cycles
 * the share icon, the other alternates the fun image. The fun area moves between a countdown state
 * (showFunCountdown) and an image state (showFun, then startFunImageRotation), and the countdown
 * listener switches it back to the image state when progress reaches zero. Attaching to a window
 * registers the view with EventBus and resubscribes the record-screen switch, and detaching undoes
 * both.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.fullscreen.event.FullscreenGiftStateEvent;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.shortcutgiftwall.ShortcutGiftController;
import com.cyvozo.gift.shortcutgiftwall.view.ShortcutContinueView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.popup.ClickListenerPopup;
import com.quavatro.cyvozo.business.room.roomhavefun.widget.CircleTextProgressbar;
import com.quavatro.cyvozo.business.room.ui.params.EmptyMarker;
import com.quavatro.cyvozo.business.room.util.RoomUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.red.dot.view.RedDotCallback;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;

/**
 * 房间底部UI区域
 */
public class RoomOperView extends CustomBaseViewLinear {

    public TextView chatView;// 聊天
    public ImageView shareButton;// 分享
    public RelativeLayout shareContainer;// 分享区域
    public ImageView giftButton;// 赠送
    public ImageView pickGiftButton;
    public ImageView shutdownButton;// 关闭
    public ImageView recordButton;// 录屏
    public ImageView recordRedDot;// 录屏-红点
    public ImageView shareRedDot;// 分享-红点
    public ImageView clippingButton;// 片尾
    public ImageView giftDot;
    public ImageView linkMicButton; // 下麦
    public RoomPrivateChatImgView privateChatView; // 私信
    public View linkMicContainer; // 下麦按钮容器
    public View linkMicDot;// 下麦按钮红点
    public ImageView emojiEnterButton;//emoji
    public RedDotCallback redDotView;// 红点回调接口
    public CircleTextProgressbar funProgressBar; //有货功能倒计时
    public FrameLayout funContainer; //有货功能区域
    public SimpleDraweeView funImage; //功能图片
    protected LiveModel liveModel = null;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the view;
     * timer tasks post to it so their view changes run on that thread.
     */
    protected Handler handler = new Handler();
    protected ClickListenerPopup popup = null;
    private ShortcutContinueView shortcutContinueView;
    private DelayedTaskRunner shareTimer; //分享定时器
    private DelayedTaskRunner funTimer; //功能定时器
    /**
     * Even values show the fixed resource image and odd values show the URL image; resetFunImage
     * puts it back to 0.
     */
    private int funImageCounter; // 区分奇偶数
    /**
     * Icons the share button cycles through, in this order, while the share timer runs.
     */
    private final int[] shareIcons = {R.drawable.share_wx_friends, R.drawable.share_wx_friends_circle, R.drawable.share_qq_friends};
    /**
     * -1 means the default share icon is showing; nextShareIcon increments before indexing, so the
     * first tick shows index 0.
     */
    private int shareIconIndex = -1;//分享按钮滚动计数
    /**
     * Kept so onAttachedToWindow can subscribe again after a detach has unsubscribed; stays null
     * when the record views are missing or recording is unsupported.
     */
    private Observable<Boolean> recordSwitch;
    private Subscription recordSwitchSubscription;

    public RoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_bottom_operview;
    }

    @Override
    protected void initViews() {
        chatView = (TextView) findViewById(R.id.img_chat);// 聊天
        shareButton = (ImageView) findViewById(R.id.img_shareroom);// 分享
        shareContainer = (RelativeLayout) findViewById(R.id.share_container);// 分享按钮容器

        giftButton = (ImageView) findViewById(R.id.img_like);// 礼物
        pickGiftButton = (ImageView) findViewById(R.id.img_pick_gift);
        pickGiftButton.setVisibility(View.GONE);
        recordButton = (ImageView) findViewById(R.id.img_record);// 录屏
        recordRedDot = (ImageView) findViewById(R.id.img_red_clicked);// 录屏- 红点
        shareRedDot = (ImageView) findViewById(R.id.img_red_share_click);// 分享- 红点

        clippingButton = (ImageView) findViewById(R.id.img_clipping);// 片尾

        shortcutContinueView = (ShortcutContinueView) this.findViewById(R.id.shortcut_giftwall_continuesend);

        // The switch is only wired when both record views exist; when the device or this class
        // does not support recording, the button and its red dot are hidden at once.
        if (hasRecordViews()) {
            if (AndroidFeatures.recordScreenSupported && isRecordSupported()) {
                // doOnNext carries the show and hide handling, so a bare subscribe() is enough to
                // apply every switch value as it arrives.
                recordSwitch = ServiceInfoManager.getInstance().observeSwitch("record_screen").doOnNext(aBoolean -> {
                    if (aBoolean) {
                        onRecordScreenEnabled();
                    } else {
                        hideRecordButton();
                    }
                });
                recordSwitchSubscription = recordSwitch.subscribe();
            } else {
                hideRecordButton();
                setClickRedGone();
            }
        }

        giftDot = (ImageView) findViewById(R.id.img_gift_dot);
        // Does nothing in this class, and it runs before shutdownButton, privateChatView and the
        // link-mic and fun views are looked up, so an override sees those fields still null.
        resetState();
        shutdownButton = (ImageView) findViewById(R.id.img_shutdown);//关闭
        privateChatView = (RoomPrivateChatImgView) findViewById(R.id.imgChatView);//聊天
        privateChatView.setFrom("live");

        linkMicButton = (ImageView) findViewById(R.id.img_link_mic);//下麦

        linkMicContainer = findViewById(R.id.link_mic_btn_container); //下麦按钮容器
        linkMicDot = findViewById(R.id.img_link_mic_dot);


        funContainer = (FrameLayout) findViewById(R.id.fun_container);
        funProgressBar = (CircleTextProgressbar) findViewById(R.id.progress_fun);
        funImage = (SimpleDraweeView) findViewById(R.id.img_fun);


        if (funProgressBar != null) {
            funProgressBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT_BACK);//设置倒计时
        }

        if (giftButton != null) {
            giftButton.setImageResource(R.drawable.bg_btn_room_gift);
        }

        emojiEnterButton = (ImageView) findViewById(R.id.img_emoji_enter);
    }


    /**
     * Moves the strip down by its own height over 200 ms, and fill-after keeps it drawn at the end
     * position; with view animation only the drawing moves, and the view's bounds stay where they
     * were.
     */
    public void slideOut() {
        resetState();

        Animation anim = new TranslateAnimation(0, 0, 0, getHeight());
        anim.setDuration(200); // 执行200毫秒;
        anim.setFillAfter(true);

        startAnimation(anim);
    }

    public void resetState() {
    }

    /**
     * Reverse of slideOut: drawing starts one view height lower and ends at the layout position,
     * where fill-after leaves it.
     */
    public void slideIn() {
        Animation anim = new TranslateAnimation(0, 0, getHeight(), 0);
        anim.setDuration(200); // 执行200毫秒;
        anim.setFillAfter(true);

        startAnimation(anim);
    }

    /**
     * Same end state as slideIn, but with no visible motion.
     */
    public void slideInImmediately() {
        Animation anim = new TranslateAnimation(0, 0, getHeight(), 0);
        anim.setDuration(0); // 执行0毫秒;表示立即显示，
        anim.setFillAfter(true);

        startAnimation(anim);
    }

    /**
     * Returns false here, so in this class the record switch is never observed and the record
     * button is hidden; recording only turns on when a subclass overrides this.
     */
    public boolean isRecordSupported() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every ACTION_DOWN that reaches this strip posts an EmptyMarker before the children get
        // the event; the post does not consume the touch, so dispatch continues as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new EmptyMarker());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Record-button handling goes through this check, so layouts without the record views skip it
     * instead of failing.
     */
    private boolean hasRecordViews() {
        return recordButton != null && recordRedDot != null;
    }

    public void setData(LiveModel model) {
        this.liveModel = model;
    }

    /**
     * A null listener is ignored and leaves any earlier listeners in place. The record button only
     * gets the listener when both record views exist and the device supports screen recording.
     * pickGiftButton, linkMicButton and privateChatView get no listener from this method.
     */
    public void setOnOperBtnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            if (chatView != null) {
                chatView.setOnClickListener(listener);
            }
            if (giftButton != null) {
                giftButton.setOnClickListener(listener);
            }
            if (shortcutContinueView != null) {
                shortcutContinueView.setOnClickListener(listener);
            }
            if (shutdownButton != null) {
                shutdownButton.setOnClickListener(listener);
            }
            if (shareButton != null) {
                shareButton.setOnClickListener(listener);
            }
            if (clippingButton != null) {
                clippingButton.setOnClickListener(listener);
            }
            if (hasRecordViews() && AndroidFeatures.recordScreenSupported) {
                recordButton.setOnClickListener(listener);
            }
            if (funProgressBar != null) {
                funProgressBar.setOnClickListener(listener);
            }
            if (emojiEnterButton != null) {
                emojiEnterButton.setOnClickListener(listener);
            }
        }
    }

    // 换图
    private void nextShareIcon() {
        // 递增
        shareIconIndex++;
        // Wraps around after the last icon, so the index runs 0, 1, 2, 0, and so on.
        if (shareIconIndex == shareIcons.length) {
            shareIconIndex = 0;
        }
        shareButton.setImageResource(shareIcons[shareIconIndex]);
    }

    // 复原状态
    public void resetShare() {
        // Back to -1 so that the first tick after a restart shows the first icon again.
        shareIconIndex = -1;
        shareButton.setImageResource(R.drawable.room_oper_share_bg);
        stopShareTimer();
    }

    // 启动定时
    public void startShareTimer() {
        // Restores the default icon and cancels any schedule already on this runner before
        // starting a new one, so repeated calls do not leave earlier tasks running.
        resetShare();
        if (shareTimer == null) {
            shareTimer = new DelayedTaskRunner();
        }
        DelayedRunnable task = new DelayedRunnable() {
            @Override
            public void run() {
                // Posted to the handler so that setImageResource runs on the handler's thread
                // rather than on the timer's.
                handler.post(() -> nextShareIcon());
            }
        };
        shareTimer.start(task, 15000, 30 * 1000);
    }

    // 结束定时
    public void stopShareTimer() {
        cancelTimer(shareTimer);
    }

    public void dismissPopup() {
        CommonUtils.dismissPopupSafely(popup);
    }

    /**
     * 暂时禁用关闭按钮.
     */
    public void disableShutdownTemporarily() {
        if (this.shutdownButton != null) {
            this.shutdownButton.setEnabled(false);
        }
        // Re-enabled through the view's own message queue. A second call within the 1000 ms posts
        // a second re-enable, and the first one to fire turns the button back on.
        this.postDelayed(() -> {
            if (RoomOperView.this.shutdownButton != null) {
                RoomOperView.this.shutdownButton.setEnabled(true);
            }
        }, 1000);
    }

    public void hideShareViews() {
        if (shareRedDot != null) {
            shareRedDot.setVisibility(GONE);
        }
        if (shareButton != null) {
            shareButton.setVisibility(GONE);
        }
        if (shareContainer != null) {
            shareContainer.setVisibility(GONE);
        }
    }

    public void hidePrivateChat() {
        if (privateChatView != null) {
            privateChatView.setVisibility(GONE);
        }
    }

    public void onHidden() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because greenrobot EventBus rejects a second registration of the same
        // subscriber, and the view can be attached more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Subscribes again only when there is no live subscription, so a reattach reapplies the
        // switch without stacking subscriptions.
        if (recordSwitch != null && (recordSwitchSubscription == null || recordSwitchSubscription.isUnsubscribed())) {
            recordSwitchSubscription = recordSwitch.subscribe();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops switch updates reaching a detached view; recordSwitch itself is kept for the next
        // attach.
        if (recordSwitchSubscription != null) {
            recordSwitchSubscription.unsubscribe();
        }
    }

    /**
     * The method name makes EventBus deliver this on the main thread. The chat entry is clickable
     * only while no full-screen gift is playing.
     */
    public void onEventMainThread(FullscreenGiftStateEvent event) {
        if (chatView != null) {
            if (!event.chatClickable) {
                chatView.setClickable(false);
            } else {
                chatView.setClickable(true);
            }
        }
    }

    /**
     * Called with the switch value true; does nothing in this class.
     */
    public void onRecordScreenEnabled() {
    }

    public void hideRecordButton() {
        if (hasRecordViews()) {
            recordButton.setVisibility(GONE);
        }
    }

    public void setClickRedGone() {
        if (recordRedDot != null) {
            recordRedDot.setVisibility(GONE);
        }
    }

    /**
     * The click is recorded in LiveRoomStateManager only when the share red dot view exists; with
     * no dot view, nothing is recorded.
     */
    public void setShareClickRedGone() {
        if (shareRedDot != null) {
            LiveRoomStateManager.getInstance().markRoomShareClicked();
            shareRedDot.setVisibility(GONE);
        }
    }

    public RedDotCallback getRedDotView() {
        return redDotView;
    }

    /**
     * 有货功能倒计时
     */
    public void startFunCountdown(int total, int start) {

        // Returns without change when the fun views are missing or start is 0 or less, so a zero
        // countdown leaves the area as it was.
        if (funContainer == null || funProgressBar == null) {
            return;
        }
        if (start <= 0) {
            return;
        }
        // Only the container is made visible here; showFunCountdown makes the bar visible before
        // calling this.
        funContainer.setVisibility(View.VISIBLE);
        funProgressBar.setTotalTime(total);
        funProgressBar.setStartTime(start);
        funProgressBar.setTextSize(13);
        funProgressBar.start();
    }

    //设置小礼物曝光
    public void setShortcutGift(int visible, GiftModel model) {
        shortcutContinueView.setVisibilityWithGift(visible, model);
    }

    /**
     * 绑定小礼物Manager
     */
    public void setShortcutGiftWallManager(ShortcutGiftController manager){
        shortcutContinueView.bindManager(manager);
    }

    /**
     * 停止功能定时器
     */
    public void stopFunTimer() {
        cancelTimer(funTimer);
    }

    /**
     * 开启功能倒计时开始定时器
     */
    public void startFunImageRotation(String url) {
        // Uses whichever funTimer the latest showFun created, so showFun has to run first. Each
        // tick, on the handler's thread, bounces the container and swaps the image; any Throwable
        // is logged so that a failing tick does not escape the posted runnable.
        DelayedRunnable task = new DelayedRunnable() {
            @Override
            public void run() {
                handler.post(() -> {
                    try {
                        RoomUtils.playBounceAnimation(funContainer);
                        updateFunImage(url);
                    } catch (Throwable e) {
                        Logger.error("RoomOperView", e);
                    }
                });
            }
        };
        funTimer.start(task, 500, 5000);
    }

    /**
     * 更新功能图片
     */
    private void updateFunImage(String url) {
        if (funImage != null) {
            // Counter values 0, 2, 4 load the fixed resource URI, and 1, 3, 5 load url, or keep
            // the current image when url is empty. From a reset, the first tick shows the resource
            // image and the second shows url.
            if (funImageCounter % 2 == 0) {
                funImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130839437"));
            } else if (!TextUtils.isEmpty(url)) {
                funImage.setImageURI(Uri.parse(url));
            }
        }
        // Incremented even when funImage is missing or url is empty, so the even and odd
        // alternation keeps its timing.
        funImageCounter++;
    }

    /**
     * 重置图片
     */
    public void resetFunImage() {
        // Back to 0 so the next rotation tick starts with the resource image.
        funImageCounter = 0;
        if (funImage != null) {
            funImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130839438"));
        }
    }

    /**
     * 隐藏功能区域
     */
    public void hideFun() {
        // Hides nothing unless all three fun views exist, and it leaves funTimer running, so a
        // rotation that was started keeps ticking on the hidden image.
        if (funContainer == null || funProgressBar == null || funImage == null) {
            return;
        }
        funContainer.setVisibility(View.GONE);
        funImage.setVisibility(View.GONE);
        funProgressBar.setVisibility(View.GONE);
    }

    /**
     * 显示功能区域
     */
    public void showFun() {
        // Shows the image state with the countdown hidden, then cancels the previous rotation
        // runner and creates a fresh one for startFunImageRotation to use.
        funContainer.setVisibility(View.VISIBLE);
        funImage.setVisibility(View.VISIBLE);
        funProgressBar.setVisibility(View.GONE);
        stopFunTimer();
        funTimer = new DelayedTaskRunner();
    }

    /**
     * 倒计时监听
     */
    public void setFunProgressBarCountdownListener() {
        // Registered under id 0. When progress hits 0 while the container is still visible, the
        // area switches from the countdown to the image and the image is reset; a container hidden
        // by hideFun stays hidden.
        funProgressBar.setCountdownProgressListener(0, (what, progress) -> {
            if (progress == 0 && funContainer != null && funProgressBar != null && funContainer.getVisibility() == VISIBLE) { //功能倒计时
                funProgressBar.setVisibility(View.GONE);
                funContainer.setVisibility(View.VISIBLE);
                funImage.setVisibility(View.VISIBLE);
                resetFunImage();
            }
        });
    }

    public void showFunCountdown(int sw_cd_time) {
        funContainer.setVisibility(View.VISIBLE);
        funImage.setVisibility(View.GONE);
        funProgressBar.setVisibility(View.VISIBLE);
        // The value is multiplied by 1000 for both total and start, so they are equal; for
        // example, 30 gives 30000 and 30000. For 0 or less the bar is shown but never started,
        // since startFunCountdown returns early.
        startFunCountdown(sw_cd_time * 1000, sw_cd_time * 1000);
    }

    /**
     * 取消定时器
     */
    private void cancelTimer(DelayedTaskRunner timer) {
        // Null runners are skipped, and any exception from cancel is logged and swallowed, so the
        // stop methods can be called before a timer exists or more than once.
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Throwable throwable) {
                Logger.error("RoomOperView", "", throwable);
            }
        }
    }

    /**
     * 显示emoji入口图标
     */
    public void showEmojiEnter() {
        emojiEnterButton.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏emoji入口图标
     */
    public void hideEmojiEnter() {
        emojiEnterButton.setVisibility(View.GONE);
    }
}
