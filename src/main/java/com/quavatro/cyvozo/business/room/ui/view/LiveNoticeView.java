/*
 * Plays room notices one at a time as animated banners. Notices are taken from two queues, high
 * priority first. showNotice sets isShowing so that only one animation runs at a time. Type 1
 * notices move a single line of text across the screen; type 2 notices slide in a coloured,
 * clickable rich-text strip, scroll it, and slide it out. When an animation ends,
 * AnimationEndListener calls reset, which hides the view, clears isShowing and posts message 1 so
 * that NoticeHandler calls showNext for the next item. The handler and the end listener hold the
 * view weakly, so a collected view stops the chain. Notice clicks pass through RoomVisitorAspect
 * before reaching handleAction.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.params.LiveParam;
import com.quavatro.cyvozo.business.room.util.BackgroundStyler;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import de.greenrobot.event.EventBus;
import rx.functions.Func1;

public class LiveNoticeView extends CustomBaseViewLinear {

    private static final String TAG = LiveNoticeView.class.getSimpleName();
    /**
     * Appended when type 1 content is cut at 30 characters.
     */
    private  final String ellipsis = "...";
    private TextView titleView;
    private TextView noticeView;
    private HorizontalScrollView scrollView;
    /**
     * Measured width of the whole view, set by measureWidths and clamped to the screen width for
     * type 1 notices.
     */
    private int contentWidth;
    /**
     * Measured width of the scroll strip; it sets how far type 2 text must scroll.
     */
    private int scrollViewWidth;
    /**
     * Read on the first measureWidths call and cached; zero means it has not been read yet.
     */
    private int screenWidth;
    private Handler handler = new NoticeHandler(this);
    /**
     * Both queues are null-checked before use, so a null queue counts as empty.
     */
    private ConcurrentLinkedQueue<NoticeEvent> highPriorityQueue;
    private ConcurrentLinkedQueue<NoticeEvent> normalQueue;
    /**
     * True from showNotice until reset, or until an empty type 2 notice clears it; it keeps
     * animations from overlapping.
     */
    private boolean isShowing = false;

    /**
     * Message 1 means show the next notice; other what values are ignored, and nothing runs once
     * the view has been collected.
     */
    private static class NoticeHandler extends Handler {

        private WeakReference<LiveNoticeView> ownerRef;

        NoticeHandler(LiveNoticeView owner) {
            this.ownerRef = new WeakReference<LiveNoticeView>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveNoticeView owner = ownerRef.get();
            if (null != owner) {
                switch (msg.what) {
                    case 1:
                        owner.showNext();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_live_notice;
    }

    public LiveNoticeView(Context context) {
        this(context, null);
    }

    public LiveNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalview);
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void showNext() {
        pollNextNotice();
    }

    /**
     * Takes at most one event per call. Example: the high queue holds a notice whose content is "
     * "; it is polled, trims to empty, and message 1 is reposted, so the next call looks again,
     * possibly at the normal queue. Normal-queue events get no blank-content check.
     */
    private void pollNextNotice() {
        if (this.isShowing)
            return;

        if (null != highPriorityQueue && !highPriorityQueue.isEmpty()) {
            NoticeEvent liveNoticeEvent = highPriorityQueue.poll();
            if (liveNoticeEvent != null && liveNoticeEvent.content != null && !TextUtils.isEmpty(liveNoticeEvent.content.trim())) {
                showNotice(liveNoticeEvent);
            } else {
                // Removing pending messages before sending leaves a single queued request to show
                // the next notice.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }

        } else if (null != normalQueue && !normalQueue.isEmpty()) {
            NoticeEvent liveNoticeEvent = normalQueue.poll();
            if (liveNoticeEvent == null) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            } else {
                showNotice(liveNoticeEvent);
            }
        }
    }

    /**
     * Only onAnimationEnd acts; Android also calls it after a cancel, so a cancelled set resets
     * the view too.
     */
    private static class AnimationEndListener implements Animator.AnimatorListener {

        private WeakReference<LiveNoticeView> ownerRef;

        AnimationEndListener(LiveNoticeView owner) {
            this.ownerRef = new WeakReference<LiveNoticeView>(owner);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            LiveNoticeView owner = this.ownerRef.get();
            if (null != owner) {
                owner.reset();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }

    /**
     * Expects measureWidths to have just run, since it reads the freshly measured widths.
     */
    private void showAnimated(NoticeEvent liveNoticeEvent) {
        setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        switch (liveNoticeEvent.type) {
            case 1:
                // The title moves from the right screen edge to 10 dp past the left edge plus its
                // own width.
                contentWidth = Math.min(screenWidth, this.contentWidth);
                ObjectAnimator titleShowAnimation = ObjectAnimator.ofFloat(titleView, "translationX", screenWidth, -(contentWidth + DensityUtils.dp2px(ResourceUtils.getContext(), 10)));
                animatorSet.play(titleShowAnimation);

                // Moves at 400 px per second. Example: screen 1080 and content 520 give (1600 *
                // 1000) / 400 = 4000 ms.
                int mBarrageTime = ((screenWidth + contentWidth) * 1000) / 400;

                // Fallback for zero widths, which would otherwise give a zero-length run.
                if (mBarrageTime <= 0) {
                    mBarrageTime = 3000;
                }

                animatorSet.setDuration(mBarrageTime);
                animatorSet.setInterpolator(new LinearInterpolator());

                break;
            case 2:
                // 整体view进入
                noticeView.setTranslationX(0F);
                ObjectAnimator scrollViewShowAnimation = ObjectAnimator.ofFloat(scrollView, "translationX", screenWidth, 0);
                scrollViewShowAnimation.setDuration(1000);
                scrollViewShowAnimation.setInterpolator(new DecelerateInterpolator(2));

                // 文字进入和停顿
                int textTranslationLength = (scrollViewWidth - DensityUtils.dp2px(ResourceUtils.getContext(), 30)) - (screenWidth - DensityUtils.dp2px(ResourceUtils.getContext(), 21) * 2);
                // Distance the text must scroll: the strip width less 30 dp, minus the screen
                // width less 2 × 21 dp. Example at density 1: strip 1200 and screen 1080 give 1170
                // - 1038 = 132 px. A negative value means the text fits, so it holds still for the
                // stay time.
                if (textTranslationLength < 0) {
                    textTranslationLength = 0;
                }
                ObjectAnimator textViewChangeAnimation = ObjectAnimator.ofFloat(noticeView, "translationX", 0, -textTranslationLength);
                // 3000 ms unless the notice gives a positive value; it is the duration of the text
                // scroll, so any pause and the scroll share it.
                long stayTime = 3000L;
                if (liveNoticeEvent.notice != null && liveNoticeEvent.notice.stayTime > 0) {
                    stayTime = liveNoticeEvent.notice.stayTime;
                }
                textViewChangeAnimation.setDuration(stayTime);
                textViewChangeAnimation.setInterpolator(new LinearInterpolator());

                // 整体view退出
                ObjectAnimator scrollViewHideAnimation = ObjectAnimator.ofFloat(scrollView, "translationX", 0, -(screenWidth - DensityUtils.dp2px(ResourceUtils.getContext(), 6)));
                scrollViewHideAnimation.setDuration(1000);
                scrollViewHideAnimation.setInterpolator(new AccelerateInterpolator(2));
                // Runs in order: slide in over 1 s, decelerating; scroll the text for stayTime;
                // slide out over 1 s, accelerating, to the screen width less 6 dp past the left.
                // With the defaults this totals 5 s.
                animatorSet.playSequentially(scrollViewShowAnimation, textViewChangeAnimation, scrollViewHideAnimation);
                break;
            default:
                break;
        }

        animatorSet.addListener(new AnimationEndListener(this));
        animatorSet.start();
    }

    private void showNotice(NoticeEvent liveNoticeEvent) {
        if (this.isShowing)
            return;

        this.isShowing = true;
        switch (liveNoticeEvent.type) {
            case 1:
                String showMsg = liveNoticeEvent.content;
                // Example: 45-character content keeps its first 30 characters plus "...", 33 in
                // all; a non-empty title is prefixed with no separator.
                if (showMsg.length() > 30)
                    showMsg = showMsg.substring(0, 30) + ellipsis;
                if (!TextUtils.isEmpty(liveNoticeEvent.title))
                    showMsg = liveNoticeEvent.title + showMsg;
                scrollView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(showMsg);
                titleView.setClickable(false);

                measureWidths();
                showAnimated(liveNoticeEvent);

                break;
            case 2:
                final RoomLiveNotice notice = liveNoticeEvent.notice;
                final ArrayList<RoomLiveNotice.ConColor> contentAndColor = notice.contentAndColor;
                // With no segments, the notice is dropped: isShowing is cleared and message 1 is
                // posted, so the queue moves on without an animation.
                if (CollectionUtils.isEmpty(contentAndColor)) {
                    isShowing = false;
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                    return;
                }
                List<SpannableString> colorList = CollectionUtils.map(contentAndColor, new Func1<RoomLiveNotice.ConColor, SpannableString>() {
                    @Override
                    public SpannableString call(RoomLiveNotice.ConColor color) {
                        // Each segment becomes a coloured span; a null segment, or a colour string
                        // that Color.parseColor rejects, becomes a single space, so the list keeps
                        // its length.
                        SpannableString contentColor = null;
                        try {
                            if (null != color) {
                                contentColor = RichTextBuilder
                                        .of(color.c)
                                        .setColor(Color.parseColor(color.cl))
                                        .build();
                            } else {
                                contentColor = new SpannableString(" ");
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            contentColor = new SpannableString(" ");
                        }
                        return contentColor;
                    }
                });

                titleView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                String bgColor = notice.bgColor;
                // A missing background colour falls back to this fixed string before styling.
                if (TextUtils.isEmpty(bgColor)) {
                    bgColor = "#00000000";
                }
                BackgroundStyler.applyColorBackground(scrollView, bgColor, 24);
                noticeView.setText(RichTextBuilder.concat(colorList));
                // A new listener per notice binds the click to this notice's action.
                noticeView.setOnClickListener(new NoticeClickListener(this, notice));

                measureWidths();
                showAnimated(liveNoticeEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a null notice or when RoomManager.isCreator() is true. actionType 1 posts a
     * LiveParam on the default EventBus, 2 opens a non-empty href, and any other value does
     * nothing.
     */
    private void handleAction(final RoomLiveNotice notice) {
        if (notice != null && !RoomManager.isCreator()) {
            switch (notice.actionType) {
                case 1:
                    EventBus.getDefault().post(new LiveParam(notice.live));
                    break;
                case 2:
                    String href = notice.href;
                    if (!TextUtils.isEmpty(href)) {
                        CommonUtils.openLink(getContext(), href, "");
                    }
                    break;
            }

        }
    }

    private void measureWidths() {
        if (screenWidth == 0)
            screenWidth = DensityUtils.getScreenWidth(ResourceUtils.getContext());
        // A measure spec of 0 is UNSPECIFIED with size 0, so the children report their natural
        // widths, unbounded by the parent.
        measure(0, 0);
        contentWidth = getMeasuredWidth();
        scrollViewWidth = scrollView.getMeasuredWidth();
    }

    /**
     * Clears isShowing before posting message 1, so that pollNextNotice is not stopped by its own
     * guard.
     */
    private void reset() {
        clearAnimation();
        titleView.clearAnimation();
        noticeView.clearAnimation();
        scrollView.clearAnimation();

        setVisibility(View.GONE);
        isShowing = false;
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Static, so it holds its owner and notice explicitly; the owner stays reachable for as long
     * as the listener stays set on noticeView.
     */
    static class NoticeClickListener implements View.OnClickListener {

        private static JoinPoint.StaticPart clickJoinPoint;
        final LiveNoticeView owner;
        final RoomLiveNotice notice;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("LiveNoticeView.java", NoticeClickListener.class);
            // Static description of onClick, built once and reused to create each click's
            // JoinPoint.
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.LiveNoticeView$3",
                            "android.view.View", "v", "", "void"), 279);
        }

        NoticeClickListener(LiveNoticeView owner, RoomLiveNotice notice) {
            this.owner = owner;
            this.notice = notice;
        }

        final static void handleClick(NoticeClickListener listener, View v, JoinPoint joinPoint) {
            // isFastClick filters repeated taps; only a click that passes runs the notice's
            // action.
            if (!ClickUtils.isFastClick(v)) {
                listener.owner.handleAction(listener.notice);
            }
        }

        @Override
        public void onClick(View v) {
            // The click is dispatched through the visitor aspect, which runs handleClick.
            JoinPoint linkClosureAndJoinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
            // The closure receives this listener, the clicked view and the join point in this
            // order, matching handleClick's parameters.
            Object[] objects = {this, v, linkClosureAndJoinPoint};
            roomVisitorAspect.aroundOnClick(new LiveNoticeView3ClickClosure(objects).linkClosureAndJoinPoint(69648));
        }
    }
}
