/*
 * Shows room notices one at a time in a banner that slides in from the right, holds or scrolls its
 * text, then slides out to the left. Callers push events through addEvent or its wrappers. Events
 * wait in a priority queue, and a busy flag lets only one notice be on screen. showEvent fills
 * either the plain-text strip (type 1) or the colored, clickable notice (type 2). measureViews
 * then records widths, and playAnimation turns those widths into an animator chain. When the chain
 * ends, finishCurrent clears busy and posts a tick through the handler, which calls showNextEvent
 * to pull the next event.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.StringUtils;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.mechanism.event.LiveNoticeEvent;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import rx.functions.Func1;

public class RoomNoticeView extends CustomBaseViewLinear {
    /**
     * Pixel sizes converted from dp once, when the class loads. edgeMargin offsets the slide path;
     * titleReserve and noticeReserve are the widths kept free beside the text before it has to
     * scroll.
     */
    private static final int edgeMargin = DensityUtils.dipToPx(AppContexts.getApplication(), 25f);
    private static final int titleReserve = DensityUtils.dipToPx(AppContexts.getApplication(), 68f);
    private static final int noticeReserve = DensityUtils.dipToPx(AppContexts.getApplication(), 92f);
    private static final int smallMargin = DensityUtils.dipToPx(AppContexts.getApplication(), 16f);
    /**
     * Counter stamped onto each event as its sequence in addEvent. It only grows and is not reset,
     * even by reset.
     */
    private int eventSeq;
    private LinearLayout tempContainer;
    private HorizontalScrollView tempScroll;
    private TextView titleView;
    private FrameLayout noticeContainer;
    private LinearLayout backgroundLayout;
    private TextView noticeText;
    private ImageView arrowIcon;
    private HorizontalScrollView noticeScroll;
    /**
     * Widths cached by measureViews. screenWidth is fetched once; the other four are measured
     * again for each notice and read by playAnimation.
     */
    private int screenWidth;
    private int titleWidth;
    private int tempWidth;
    private int noticeWidth;
    private int noticeContainerWidth;
    /**
     * Created at field init, so it binds to the looper of the thread that builds the view, and the
     * ticks it delivers run showNextEvent on that thread.
     */
    private Handler handler = new NoticeHandler(this);
    /**
     * Null until the first addEvent and again after reset. It holds the events that wait while one
     * notice is shown.
     */
    private PriorityQueue<LiveNoticeEvent> eventQueue;
    /**
     * True from showEvent until finishCurrent or skipEvent. While it is set, showNextEvent and
     * showEvent return at once, so new events only queue.
     */
    private boolean busy = false;
    private final String ellipsis = "...";

    private boolean hidden = false;

    public RoomNoticeView(Context context) {
        this(context, null);
    }

    public RoomNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_live_notice_new;
    }

    @Override
    protected void initViews() {
        tempContainer = (LinearLayout) findViewById(R.id.ll_temp);
        tempScroll = (HorizontalScrollView) findViewById(R.id.hs_temp);
        titleView = (TextView) findViewById(R.id.tv_title);

        noticeContainer = (FrameLayout) findViewById(R.id.ll_notice);
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_background);
        noticeScroll = (HorizontalScrollView) findViewById(R.id.hs_notice);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);

        // Consuming every touch stops the user from scrolling the title strip by hand; its text
        // moves only through the translation animations.
        tempScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Called by NoticeHandler when a tick message arrives.
     */
    private void onQueueTick() {
        showNextEvent();
    }

    // Notices of type 2 are shown unless the user is on the notice's black list
    public void addEventForUser(LiveNoticeEvent event, String liveType, int uid) {
        if (event == null) {
            return;
        }
        // Type 1 events, and type 2 events without a RoomLiveNotice, are dropped here. uid is
        // boxed, so contains compares by Integer value.
        if (event.type == 2 && event.roomLiveNotice != null) {
            ArrayList<Integer> blackList = event.roomLiveNotice.blackList;
            if (CollectionUtils.isEmpty(blackList)) {
                addEvent(event);
            } else if (!blackList.contains(uid)) {
                addEvent(event);
            }
        }
    }

    /**
     * A notice from the room's messages (NoticeEvent), queued like any other.
     */
    public void enqueue(NoticeEvent event) {
        addEvent(toLiveNoticeEvent(event));
    }

    /**
     * Converts the event, then applies the same per-user filter as addEventForUser.
     */
    public void offerNotice(NoticeEvent event, String liveType, int uid) {
        addEventForUser(toLiveNoticeEvent(event), liveType, uid);
    }

    private static LiveNoticeEvent toLiveNoticeEvent(NoticeEvent event) {
        if (event == null) {
            return null;
        }
        // A NoticeEvent that carries a notice object becomes a notice-backed event; otherwise its
        // title and content are copied. A null input gives null, which addEvent and
        // addEventForUser ignore.
        return event.notice != null ? new LiveNoticeEvent(event.type, event.notice)
                : new LiveNoticeEvent(event.type, event.title, event.content);
    }

    public void addEvent(LiveNoticeEvent event) {
        if (event == null) {
            return;
        }
        // Created lazily, and created again after reset sets it to null.
        if (eventQueue == null) {
            eventQueue = new PriorityQueue<LiveNoticeEvent>();
        }
        // Stamped before insertion, because a PriorityQueue places an element by comparing it at
        // add time. The first event gets 0, the next 1, and so on.
        event.sequence = eventSeq++;
        eventQueue.add(event);
        // Starts the display at once when idle. When busy, the event waits for the tick that
        // finishCurrent posts.
        showNextEvent();
    }

    private void showNextEvent() {
        if (busy || eventQueue == null || eventQueue.isEmpty()) {
            return;
        }
        LiveNoticeEvent liveNoticeEvent = eventQueue.poll();
        if (liveNoticeEvent == null) {
            handler.removeMessages(NoticeHandler.MSG_QUEUE_TICK);
            handler.sendEmptyMessage(NoticeHandler.MSG_QUEUE_TICK);
            return;
        }
        showEvent(liveNoticeEvent);
    }

    private void playAnimation(LiveNoticeEvent liveNoticeEvent) {
        setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // The entry start is the screen width less edgeMargin. Example: a 1080 px screen with a 75
        // px margin (25 dp at density 3) starts the banner at translationX 1005.
        int start = screenWidth - edgeMargin;
        switch (liveNoticeEvent.type) {
            case 1: {
                // Clears the scroll offset a previous long title left, before the view is reused.
                titleView.setTranslationX(0);
                ArrayList<Animator> animsTitle = new ArrayList<>();
                // Step one: the strip slides to its laid-out position and fades in, both over 2000
                // ms.
                ObjectAnimator firstTrans = ObjectAnimator.ofFloat(tempContainer, "translationX", new float[] {start, 0});
                firstTrans.setDuration(2000);
                firstTrans.setInterpolator(new DecelerateInterpolator(2));
                ObjectAnimator firstAlpha = ObjectAnimator.ofFloat(tempContainer, "alpha", new float[] {0f, 1f});
                firstAlpha.setDuration(2000);
                firstAlpha.setInterpolator(new DecelerateInterpolator(2));
                AnimatorSet animatorSetFirst = new AnimatorSet();
                animatorSetFirst.playTogether(firstTrans, firstAlpha);
                animsTitle.add(animatorSetFirst);
                int stayTimeTemp = 4000;
                // Overflow is the title width beyond the screen less titleReserve. Example at
                // density 3: screen 1080, reserve 204 and title 1000 give 124, padded to 129. At
                // 200 px/s that rolls for ceil(645) ms, which is raised to the 1000 ms floor.
                int overLength = titleWidth - (screenWidth - titleReserve);
                if (overLength > 0) {
                    overLength += 5;
                    final int velocity = 200;
                    ObjectAnimator secondTrans = ObjectAnimator.ofFloat(titleView, "translationX", new float[] {0f, -overLength});
                    final long rollTime = (int)Math.ceil(overLength * 1000d / velocity);
                    secondTrans.setDuration(Math.max(rollTime, 1000));
                    secondTrans.setStartDelay(500);
                    secondTrans.setInterpolator(new LinearInterpolator());
                    // A scrolled title has already stayed visible during the roll, so the hold
                    // before the exit drops from 4000 to 1000 ms.
                    stayTimeTemp = 1000;
                    animsTitle.add(secondTrans);
                }

                // The exit distance is the strip width capped at the screen less both margins,
                // plus one margin. Example: 1080 screen, 75 margin, 1200 wide strip gives min(930,
                // 1200) + 75 = 1005 px to the left.
                int viewLength = Math.min(screenWidth - edgeMargin * 2, tempWidth);
                int end = viewLength + edgeMargin;
                ObjectAnimator thirdTrans = ObjectAnimator.ofFloat(tempContainer, "translationX", new float[] {0, -end});
                thirdTrans.setDuration(1000);
                thirdTrans.setStartDelay(stayTimeTemp);
                thirdTrans.setInterpolator(new AccelerateInterpolator(2));
                animsTitle.add(thirdTrans);

                // Entry, the optional roll and the exit run one after another; the set ends after
                // the exit finishes.
                animatorSet.playSequentially(animsTitle);
                break;
            }
            case 2: {
                // Clears the previous notice's scroll offset.
                noticeText.setTranslationX(0);

                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(noticeContainer, "translationX", new float[] {start, 0});
                objectAnimator1.setDuration(1000);
                objectAnimator1.setInterpolator(new DecelerateInterpolator(2));

                int noticeMax = screenWidth - noticeReserve;
                // 容错5像素
                int overLength = noticeWidth - noticeMax + 5;
                // Clamped so a notice that fits gets a zero-distance animation, which acts as a
                // plain hold for stayTime. Example: 1080 less 276 (92 dp at density 3) leaves 804,
                // so a 900 px notice scrolls 101 px.
                overLength = Math.max(overLength, 0);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(noticeText, "translationX", new float[] {0, -overLength});
                long stayTime = 3000;
                // The notice's stayTime replaces the 3000 ms default only when it is positive. It
                // sets the whole scroll duration, so longer text scrolls faster within the same
                // time.
                if (liveNoticeEvent.roomLiveNotice != null && liveNoticeEvent.roomLiveNotice.stayTime > 0) {
                    stayTime = liveNoticeEvent.roomLiveNotice.stayTime;
                }
                objectAnimator2.setDuration(stayTime);
                objectAnimator2.setInterpolator(new LinearInterpolator());

                int viewLength = Math.min(screenWidth - edgeMargin * 2, noticeContainerWidth);
                int end = viewLength + edgeMargin;

                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(noticeContainer, "translationX", new float[] {0, -end});
                objectAnimator3.setDuration(1000);
                objectAnimator3.setInterpolator(new AccelerateInterpolator(2));
                // Entry takes 1000 ms, then the scroll or hold runs, then the 1000 ms exit.
                animatorSet.playSequentially(objectAnimator1, objectAnimator2, objectAnimator3);
                break;
            }
        }
        // The end callback drives the queue: it is the path by which busy is cleared after a
        // notice is shown.
        animatorSet.addListener(new AnimationEndListener(this));
        animatorSet.start();
    }

    private void showEvent(LiveNoticeEvent liveNoticeEvent) {
        if (busy) {
            return;
        }
        // Set before rendering. playAnimation's end callback or skipEvent clears it again.
        busy = true;

        switch (liveNoticeEvent.type) {
            case 1: {
                // Content is required; a title alone is not enough. The title is joined in front
                // of the content with no separator.
                if (TextUtils.isEmpty(liveNoticeEvent.content)) {
                    skipEvent();
                    return;
                }
                String content = liveNoticeEvent.content;
                if (!TextUtils.isEmpty(liveNoticeEvent.title)) {
                    content = liveNoticeEvent.title + content;
                }
                // Only one of the two banners is visible at a time. The switch happens before
                // measuring, so the widths taken belong to the strip now shown.
                noticeContainer.setVisibility(GONE);
                tempContainer.setVisibility(VISIBLE);
                titleView.setText(content);
                titleView.setClickable(false);
                measureViews();
                playAnimation(liveNoticeEvent);
                break;
            }
            case 2: {
                final RoomLiveNotice roomLiveNotice = liveNoticeEvent.roomLiveNotice;
                // The notice type picks the background and arrow artwork. Any other type keeps
                // whatever the last notice set.
                switch (roomLiveNotice.type) {
                    case 1:
                        backgroundLayout.setBackgroundResource(R.drawable.shape_bg_room_temp_msg);
                        arrowIcon.setImageResource(R.drawable.gift_notice_leader);
                        break;
                    case 2:
                        backgroundLayout.setBackgroundResource(R.drawable.shape_bg_room_notice);
                        arrowIcon.setImageResource(R.drawable.reward_notice_leader);
                        break;
                }
                ArrayList<RoomLiveNotice.ConColor> contentAndColor = roomLiveNotice.contentAndColor;
                if (CollectionUtils.isEmpty(contentAndColor)) {
                    skipEvent();
                    return;
                }
                // Each segment becomes text colored by its cl string. A null segment, or a color
                // that Color.parseColor rejects, becomes an empty span, so one bad entry blanks
                // only itself.
                List<SpannableString> richTexts = CollectionUtils.transform(contentAndColor, new Func1<RoomLiveNotice.ConColor, SpannableString>() {
                    @Override
                    public SpannableString call(RoomLiveNotice.ConColor conColor) {
                        SpannableString spannableString;
                        try {
                            if (conColor != null) {
                                spannableString = StringUtils.SpanBuilder.of(conColor.c).setColor(Color.parseColor(conColor.cl)).build();
                            } else {
                                spannableString = new SpannableString("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            spannableString = new SpannableString("");
                        }
                        return spannableString;
                    }
                });
                // If every segment came out empty, the joined text is empty and the notice is
                // skipped.
                CharSequence text = StringUtils.SpanBuilder.join(richTexts);
                if (TextUtils.isEmpty(text)) {
                    skipEvent();
                    return;
                }
                tempContainer.setVisibility(GONE);
                noticeContainer.setVisibility(VISIBLE);
                noticeText.setText(text);
                // ClickFilter drops rapid repeat taps. The final roomLiveNotice is captured, so
                // each listener opens its own notice's link.
                noticeText.setOnClickListener(v -> {
                    if (!ClickFilter.isFastClick(v)) {
                        openNoticeLink(roomLiveNotice);
                    }
                });
                measureViews();
                playAnimation(liveNoticeEvent);
                break;
            }
        }
    }

    /**
     * Posts a tick instead of calling showNextEvent directly, so the next event starts on a later
     * looper pass rather than inside the current showEvent call. Removing first keeps at most one
     * tick pending.
     */
    private void skipEvent() {
        busy = false;
        handler.removeMessages(NoticeHandler.MSG_QUEUE_TICK);
        handler.sendEmptyMessage(NoticeHandler.MSG_QUEUE_TICK);
    }

    private void openNoticeLink(RoomLiveNotice roomLiveNotice) {
        if (roomLiveNotice != null) {
            final String href = roomLiveNotice.href;
            if (!TextUtils.isEmpty(href)) {
                // Only audio-room links get a check: a link into another room asks for
                // confirmation first, a link to the current room does nothing, and any other link
                // opens at once.
                Uri validParseInkeUri = LinkRouter.parseBliveUri(href);
                String pname = validParseInkeUri.getQueryParameter("pname");
                if ("audioroom".equals(pname)) {
                    String liveIdTogo = validParseInkeUri.getQueryParameter("audioliveid");
                    if (!ClubManagerInstance.getInstance().getLiveId().equals(liveIdTogo)) {
                        DialogUtils.showColoredAlertDialogCancelable(getContext(), "", getContext().getString(R.string.confirm_to_other_room),
                                getContext().getString(R.string.inke_cancle), getContext().getString(R.string.confirm_to_other_room_ok),
                                -1, getResources().getColor(R.color.inke_color_1), new InkeAlertDialog.OnAlertButtonClickListener() {
                                    @Override
                                    public void onCancel(InkeAlertDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(InkeAlertDialog dialog) {
                                        dialog.dismiss();
                                        UserViewHelper.openLink(getContext(), href, "");
                                    }
                                });
                    }
                } else {
                    UserViewHelper.openLink(getContext(), href, "");
                }
            }
        }
    }

    /**
     * Drops all queued events and pending ticks and hides the view; the next addEvent creates a
     * fresh queue. busy and eventSeq keep their values.
     */
    public void reset() {
        clearAnimation();
        titleView.clearAnimation();
        tempContainer.clearAnimation();
        noticeText.clearAnimation();
        noticeContainer.clearAnimation();
        setVisibility(GONE);
        if (eventQueue != null) {
            eventQueue.clear();
            eventQueue = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void measureViews() {
        if (screenWidth == 0) {
            screenWidth = DensityUtils.getScreenWidth(AppContexts.getApplication());
        }
        // measure(0, 0) passes UNSPECIFIED specs, so children report their full wanted widths,
        // including text wider than the screen. The scroll distances depend on those widths.
        measure(0, 0);
        titleWidth = titleView.getMeasuredWidth();
        tempWidth = tempContainer.getMeasuredWidth();
        noticeWidth = noticeText.getMeasuredWidth();
        noticeContainerWidth = noticeContainer.getMeasuredWidth();
    }

    /**
     * Runs when the animator set ends. It clears, hides, frees the slot and schedules the next
     * event in the same way skipEvent does.
     */
    private void finishCurrent() {
        clearAnimation();
        titleView.clearAnimation();
        tempContainer.clearAnimation();
        noticeText.clearAnimation();
        noticeContainer.clearAnimation();
        setVisibility(GONE);
        busy = false;
        handler.removeMessages(NoticeHandler.MSG_QUEUE_TICK);
        handler.sendEmptyMessage(NoticeHandler.MSG_QUEUE_TICK);
    }

    private static class NoticeHandler extends Handler {
        static final int MSG_QUEUE_TICK = 1;

        /**
         * Held weakly so a pending tick does not keep the view alive; once the reference is
         * cleared, the message is dropped.
         */
        private WeakReference<RoomNoticeView> viewRef;

        NoticeHandler(RoomNoticeView roomNoticeView) {
            viewRef = new WeakReference<>(roomNoticeView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomNoticeView liveNoticeView = viewRef.get();
            if (liveNoticeView != null) {
                switch (msg.what) {
                    case MSG_QUEUE_TICK:
                        liveNoticeView.onQueueTick();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    private static class AnimationEndListener implements Animator.AnimatorListener {
        /**
         * Held weakly so a running animator does not keep the view alive.
         */
        private WeakReference<RoomNoticeView> viewRef;

        AnimationEndListener(RoomNoticeView liveNoticeView) {
            viewRef = new WeakReference<>(liveNoticeView);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            RoomNoticeView liveNoticeView = viewRef.get();
            if (liveNoticeView != null) {
                liveNoticeView.finishCurrent();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
