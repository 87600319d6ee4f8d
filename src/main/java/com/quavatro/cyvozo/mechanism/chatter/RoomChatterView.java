/*
 * Shows a room's public chat as a height-capped RecyclerView that is fed through a pending queue.
 * Messages arrive through the EventBus onEvent handlers and onNewMessage. These filter by liveId
 * and sender, then either queue each message or schedule it as a footer. A periodic poll on the
 * computation scheduler posts a flush to the main thread whenever the queue is non-empty.
 * flushPending moves queued lines into the messages list, which setup hands to the adapter; it
 * runs only while autoScroll is on, and otherwise updateTip shows an unread count. EventBus
 * registration and polling follow attach and detach, and every posted task holds the view through
 * a WeakReference.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.MainThreadHelper;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.ui.state.QueueFlushEvent;
import com.quavatro.cyvozo.business.room.ui.view.PublicMessageTipView;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * 房间聊天列表主体
 */
public class RoomChatterView extends FrameLayout {
    private ScrollSpeedLinearLayoutManger layoutManager;
    private RecyclerView recyclerView;
    private RoomChatterViewAdapter adapter;
    private PublicMessageTipView tipView;
    /**
     * onMeasure forces this value as an AT_MOST height, so the list grows with its content up to
     * this cap.
     */
    private int maxHeight = (int) this.getResources().getDimension(R.dimen.dimens_dip_150);
    private PublicMessage footerMessage;
    private RoomChatterFooterView footerView;
    /**
     * While true, flushPending moves queued lines in. Dragging or settling clears it; reaching the
     * bottom, the 5-second idle task and resetForRoom set it again.
     */
    private boolean autoScroll = true;

    /**
     * A synchronized list; iterating it still needs a block synchronized on the list, as the
     * BlockUserEvent handler uses.
     */
    private final List<PublicMessage> messages = Collections.synchronizedList(new LinkedList<>());
    /**
     * A concurrent queue because onEvent runs on EventBus's posting thread and the poll reads it
     * on the computation scheduler, while the main thread drains it.
     */
    private final ConcurrentLinkedQueue<PublicMessage> pendingQueue = new ConcurrentLinkedQueue<>();
    private String liveId;
    /**
     * After the first type-15 message only one delayed footer can be scheduled; only resetForRoom
     * clears this flag.
     */
    private boolean hasDelayedMessage;
    /**
     * Handed to the parent on every touch; updateInterceptState sets it from where the touch
     * lands.
     */
    private boolean disallowIntercept = true;
    private Subscription pollSubscription;
    private boolean needsFullRefresh = false;

    /**
     * Period of the poll; the first run always waits a fixed 1000 ms.
     */
    private int pollIntervalMs = 1000;

    public RoomChatterView(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public RoomChatterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RoomChatterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        updateInterceptState(event);
        // Must follow updateInterceptState so the parent receives the value for this touch, not
        // the previous one.
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        return super.dispatchTouchEvent(event);
    }

    private void updateInterceptState(MotionEvent event) {
        if (this.recyclerView == null || event == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        float x = event.getX();
        // Example: with a list width of 742 px, a touch at x=800 lets the parent intercept and a
        // touch at x=300 stops it.
        if (x > layoutParams.width) {
            disallowIntercept = false;
        } else {
            disallowIntercept = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, so even an EXACTLY height becomes AT_MOST
        // maxHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setup(Context context) {
        int spacing = (int) AndroidUnit.DP.toPx(10);
        setPadding(spacing, 0, spacing, 0);
        LayoutInflater.from(context).inflate(R.layout.view_room_chatter, this);

        this.tipView = (PublicMessageTipView) this.findViewById(R.id.room_chatter_tip);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.room_chatter_recycler_view);

        ViewGroup.LayoutParams layoutParams = this.recyclerView.getLayoutParams();
        // Screen width times the shared ratio, plus one side's padding. Example: 1080 px * 0.66 =
        // 712.8, plus 10 dp at density 3 (30 px) gives (int) 742.8 = 742. This uses the full
        // screen width, unlike ChatterWidth's shorter side.
        layoutParams.width = (int) ((ScreenUtils.getScreenWidth(context)) * ChatterWidth.getWidthRatio() + spacing);

        this.recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        int itemDecorationSpacing = (int) AndroidUnit.DP.toPx(3);

        this.recyclerView.addItemDecoration(new RoomChatterViewDecoration(itemDecorationSpacing));

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);

        this.layoutManager = new ScrollSpeedLinearLayoutManger(getContext(), RecyclerView.VERTICAL, false);

        this.layoutManager.setSmoothScrollbarEnabled(true);
        this.layoutManager.setAutoMeasureEnabled(true);
        this.layoutManager.initScrollSpeed();
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Starts from the club manager's cached lines and trims them before the adapter receives
        // the list.
        messages.clear();
        messages.addAll(ClubManagerInstance.getInstance().getMessages());
        trimMessages();
        adapter = new RoomChatterViewAdapter(context);
        adapter.setItems(messages);
        this.recyclerView.setAdapter(adapter);

        if (messages.size() > 2) {
            this.scrollToBottom();
        }
    }

    private void startPolling() { // 开始
        if (pollSubscription == null) {
            // Runs pollTask every pollIntervalMs after a 1 s delay; the null check keeps attach
            // and resetForRoom from stacking a second subscription.
            pollSubscription = RxExecutors.Computation.schedulePeriodically(pollTask, 1000, pollIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs off the main thread, so it only calls pollPending, which posts the real work; the weak
     * reference stops the subscription from keeping the view alive.
     */
    private static class PollQueueTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        PollQueueTask(RoomChatterView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.pollPending();
            }
        }
    }

    private void stopPolling() { // 停止、暂停
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
            pollSubscription = null;
        }
    }

    public void onRoomTypeChanged(boolean isPublic) {
        resetForRoom(isPublic);
    }

    public void setInnerFadingEdgeLength(int length) {
        if (recyclerView != null) {
            recyclerView.setFadingEdgeLength(length);
        }
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
        // Only when nothing is shown yet, the queue is seeded from the club manager and flushed
        // without force, so the lines appear only if autoScroll is on; onNewMessage accepts
        // nothing until liveId is set.
        if (messages.isEmpty()) {
            pendingQueue.addAll(ClubManagerInstance.getInstance().getMessages());
            flushPending(false);
        }
    }

    public void setInnerOnTouchListener(OnTouchListener onTouchListener) {
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(onTouchListener);
        }
    }

    public void setRoomChatterItemClickListener(RoomChatterViewAdapter.MsgElementClickListener elementClickListener) {
        if (adapter != null) {
            adapter.setMsgElementClickListener(elementClickListener);
        }
    }

    private void scrollToBottom() {
        // Jumps to the last item and then smooth-scrolls to it. Any visible unread tip fades
        // because the newest line is now in view.
        int position = adapter.getItemCount() - 1;
        recyclerView.scrollToPosition(position);
        layoutManager.smoothScrollToPosition(recyclerView, null, position);
        if (tipView.getVisibility() == View.VISIBLE) {
            tipView.fadeOut();
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reaching the bottom in any scroll state turns auto-scroll back on and flushes
            // whatever queued while the user was reading.
            if (!recyclerView.canScrollVertically(1)) {
                autoScroll = true;
                flushAndUpdateTip();
            }

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Removing the task first keeps a single pending timer, so each idle restarts
                    // the 5-second countdown to forced auto-scroll.
                    MainThreadHelper.removeCallbacks(scrollToBottomTask);
                    MainThreadHelper.postDelayed(scrollToBottomTask, 5000);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    autoScroll = false;
                    break;
            }
        }
    };

    /**
     * For a non-public room this does several things. Any held footer hint is appended to the
     * list. Polling is restarted. Queued and shown lines, adapter caches and liveId are cleared,
     * so setLiveId must follow before new lines pass the filter. autoScroll stays false during the
     * reset, which stops insertFollowHint from scrolling. For a public room only the two flags
     * change.
     */
    public void resetForRoom(boolean isPublic) {
        autoScroll = false;
        hasDelayedMessage = false;
        if (!isPublic && adapter != null) {
            MainThreadHelper.removeCallbacks(scrollToBottomTask);
            insertFollowHint();
            stopPolling();
            liveId = "";
            pendingQueue.clear();
            messages.clear();
            adapter.clearItems();
            adapter.clearCaches();
            adapter.notifyDataSetChanged();
            startPolling();
        }
        autoScroll = true;
    }

    private void showFooter(PublicMessage message) {
        if (message == null || adapter == null || layoutManager == null) {
            return;
        }

        // The footer being replaced is first appended to the list as an ordinary row, and its
        // pending fold-in timer is cancelled.
        if (footerMessage != null) {
            MainThreadHelper.removeCallbacks(followHintTask);
            insertFollowHint(); // 插入
        }
        // Marks the message as type 52 before it is shown, and therefore also before it is later
        // appended to the list.
        message.type = 52;

        if (footerView == null) {
            footerView = new RoomChatterFooterView(getContext());
            footerView.setData(message);
        } else {
            footerView.setData(message);
        }

        adapter.setFooterView(footerView);

        scrollToBottom();

        FollowHintModel hintModel = message.followHintModel;
        footerMessage = message;
        // Example: a delayTime of 4 schedules the fold-in at 4000 ms; a delayTime of 0, or no hint
        // at all, gives 10000 ms.
        if (hintModel != null && hintModel.delayTime > 0) {
            MainThreadHelper.postDelayed(followHintTask, TimeUnit.SECONDS.toMillis(hintModel.delayTime));
        } else {
            MainThreadHelper.postDelayed(followHintTask, TimeUnit.SECONDS.toMillis(10));
        }
    }

    public void setDisallowInterceptTouchEvent(boolean disallow) {
        this.disallowIntercept = disallow;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    private void flushAndUpdateTip() {
        flushPending(false);
        updateTip();
    }

    private void updateTip() {
        // Called right after flushPending, so a count remains only when that flush was skipped
        // because autoScroll was off; 7 waiting lines then show 7 on the tip.
        final int count = pendingQueue.size();
        if (count > 0) {
            if (!recyclerView.canScrollVertically(1)) { // 底部
                scrollToBottom();
            } else {
                tipView.setUnreadCount(count);
                if (tipView.getVisibility() != View.VISIBLE) {
                    tipView.fadeIn();
                }
            }
        }
    }

    private void flushPending(boolean force) {
        // Moves the queue in only when forced or auto-scrolling. A full refresh is used when the
        // list held fewer than 5 rows, when a footer is showing, when needsFullRefresh is set, or
        // when the list was trimmed. Otherwise running animations are ended first.
        if ((force || autoScroll) && !CollectionUtils.isEmpty(pendingQueue)) {
            final int start = messages.size();
            int added = 0;
            PublicMessage queued;
            while ((queued = pendingQueue.poll()) != null) {
                messages.add(queued);
                added++;
            }
            trimMessages();
            // A size other than start + added means trimMessages removed head rows, so range
            // positions are stale and the whole list is rebound. Example: 5999 rows plus 3 queued
            // makes 6002, which is trimmed to 3000.
            if (needsFullRefresh || messages.size() != start + added) {
                adapter.notifyDataSetChanged();
            } else if (start < 5) {
                adapter.notifyDataSetChanged();
            } else if (footerMessage != null) {
                adapter.notifyDataSetChanged();
            } else {
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                if (itemAnimator != null) {
                    itemAnimator.endAnimations();
                }
                adapter.notifyItemRangeInserted(start, added);
            }
            scrollToBottom();
        }
    }

    private void trimMessages() {
        int size = messages.size();
        IKLog.info("limitCapital:size = " + size);
        // Trimming happens in large steps: 5999 lines are left alone, while 6000 lines become the
        // newest 3000.
        if (size >= 6000) {
            messages.subList(0, size - 3000).clear();
        }
    }

    private void insertFollowHint() {
        // The footer view is always removed. Only a held footer message is appended as the last
        // row, and footerMessage is then cleared so the same hint is not appended twice.
        adapter.removeFooterView();
        if (footerMessage != null) {
            messages.add(footerMessage);
            trimMessages();
            adapter.notifyItemInserted(messages.size() - 1);
            if (autoScroll) {
                scrollToBottom();
            }
            footerMessage = null;
        }
    }

    private static class ShowMessageTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;
        private final PublicMessage message;

        ShowMessageTask(RoomChatterView view, PublicMessage message) {
            this.viewRef = new WeakReference<>(view);
            this.message = message;
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.showFooter(message);
            }
        }
    }

    private void pollPending() {
        // Runs on the computation scheduler; it only reads the concurrent queue and hands the
        // flush to the main thread, where adapter and view calls run.
        if (!CollectionUtils.isEmpty(pendingQueue)) {
            MainThreadHelper.post(new FlushQueueTask(this));
        }
    }

    private static class FlushQueueTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        FlushQueueTask(RoomChatterView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.flushAndUpdateTip();
            }
        }
    }


    public void onEvent(com.quavatro.cyvozo.business.room.message2.PublicMessageHolder event) {
        if (event == null) {
            return;
        }
        onNewMessage(event.message);
    }

    /**
     * A line a room hands on from its own dispatch (the rooms' dispatchPublicMessage), such as the
     * viewer's own line that PublicMessageManager.send shows through the room.
     */
    public void onEvent(PublicMessageWrapper event) {
        onNewMessage(event.message);
    }

    public void onNewMessage(PublicMessage message) {
        // The message is dropped when it is null, when its liveId differs from this view's, or
        // when the club manager judges it the viewer's own.
        if (message == null || !message.liveId.equals(liveId) || ClubManagerInstance.getInstance().isSelfMessage(message)) {
            IKLog.info("RoomChatterView onNewMessage(PublicMessage) mLiveId=%s, msg.liveId=%s, not equal, return", liveId, message == null ? null : message.liveId);
            return;
        }

        // Type 15 becomes a footer after 3 s, and only the first such message until resetForRoom.
        // Type 58 becomes a footer on the next main-thread turn. Every other type waits in the
        // queue for the poll to flush it.
        int type = message.type;
        if (type == 15) {
            if (!hasDelayedMessage) {
                hasDelayedMessage = true; // 防止 连续显示
                MainThreadHelper.postDelayed(new ShowMessageTask(this, message), TimeUnit.SECONDS.toMillis(3));
            }
        } else if (type == 58) { // 插入
            MainThreadHelper.post(new ShowMessageTask(this, message));
        } else {
            pendingQueue.offer(message); // 直接插入
        }
    }

    //玩家关注数据处理
    public void onEventMainThread(FollowHintEvent event) {
        // Runs on the main thread. It cancels the timed fold-in, then removes both the footer view
        // and the clicked message from the adapter.
        if (event == null || event.message == null || adapter == null) {
            return;
        }
        MainThreadHelper.removeCallbacks(followHintTask);
        adapter.removeFooterView();
        adapter.removeMessage(event.message);
    }

    public void onEventMainThread(BlockUserEvent event) {
        if (event == null || messages == null || messages.size() <= 0) {
            return;
        }
        // The synchronized list's iterator is only protected inside a block that locks on the list
        // itself.
        synchronized (messages) {
            Iterator<PublicMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                PublicMessage publicMessage = iterator.next();
                // Every row whose sender id equals the event message's uid is removed, then the
                // whole list is rebound.
                if (publicMessage.fromUser.id == event.message.uid) {
                    iterator.remove();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(QueueFlushEvent event) {
        // Unlike flushPending, this drains the queue regardless of autoScroll and always rebinds
        // the whole list.
        if (!CollectionUtils.isEmpty(pendingQueue)) {
            PublicMessage queued;
            while ((queued = pendingQueue.poll()) != null) {
                messages.add(queued);
            }
            trimMessages();
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and stopping the poll on detach means no flush is posted for a view that
        // is off screen; onAttachedToWindow undoes both.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopPolling();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check prevents registering twice when the view is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startPolling();
    }

    /**
     * Folds the footer hint into the list; showFooter schedules it, and showFooter and the
     * FollowHintEvent handler cancel it.
     */
    private static class FollowHintTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        FollowHintTask(RoomChatterView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.insertFollowHint();
            }
        }
    }

    /**
     * Fires 5 s after scrolling goes idle and forces auto-scroll back on.
     */
    private static class ScrollToBottomTask implements Runnable {
        private final WeakReference<RoomChatterView> viewRef;

        ScrollToBottomTask(RoomChatterView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomChatterView view = viewRef.get();
            if (view != null) {
                view.autoScroll = true;
                view.scrollToBottom();
            }
        }
    }

    /**
     * One instance of each task per view, so removeCallbacks can find exactly the runnable that
     * was posted earlier.
     */
    private final ScrollToBottomTask scrollToBottomTask = new ScrollToBottomTask(this);
    private final FollowHintTask followHintTask = new FollowHintTask(this);
    private final PollQueueTask pollTask = new PollQueueTask(this);

}
