/*
 * Shows room-entry messages one at a time in a strip that hides itself when idle. EventBus hands
 * each EnterRoomMessage to onEventMainThread, which stores it as pendingMessage and queues
 * showTask unless it is already queued. showTask binds the message, re-posts itself and restarts
 * the hide countdown, so the strip stays up while messages arrive and goes GONE HIDE_DELAY after
 * the last one. The posted flag, set in postDelayed and cleared when showTask finds nothing or the
 * view detaches, keeps a single show chain queued.
 */
package com.quavatro.cyvozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.entity.EnterRoomMessage;
import com.quavatro.cyvozo.mechanism.chatter.RoomMsgBaseViewHolder;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EnterRoomMessageView extends FrameLayout {
    /**
     * Milliseconds between shown messages; HIDE_DELAY is how long the strip stays visible after
     * the latest one.
     */
    private static final int SHOW_DELAY = 500;
    private static final int HIDE_DELAY = 5000;
    private static JoinPoint.StaticPart onClickStaticPart;
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    EnterRoomMsgViewHolder viewHolder = null;
    EnterRoomMessage pendingMessage = null;
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            EnterRoomMessageView.this.setVisibility(GONE);
        }
    };
    PostedRunnable showTask = new PostedRunnable() {

        @Override
        public void run() {
            if (pendingMessage != null) {
                setVisibility(VISIBLE);

                // Cancelling first restarts the hide countdown; otherwise an earlier hideTask
                // could hide the message just bound.
                removeCallbacks(hideTask);
                viewHolder.bindMessage(pendingMessage);
                // Re-posting polls for the next message after SHOW_DELAY, so a burst shows at most
                // one message per 500 ms.
                postDelayed(showTask, SHOW_DELAY);
                postDelayed(hideTask, HIDE_DELAY);

                pendingMessage = null;
            } else {
                // Nothing pending ends the chain; clearing the flag lets the next event start a
                // new one.
                setPosted(false);
            }
        }
    };

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        // Builds the static join-point descriptor that onClick pairs with each click before
        // calling RoomVisitorAspect.
        Factory factory = new Factory("EnterRoomMessageView.java", EnterRoomMsgViewHolder.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.view.EnterRoomMessageView$EnterRoomMsgViewHolder", "android.view.View", "view",
                        "", "void"), 122);
    }

    /**
     * Body of the holder's click handler, run once the click aspect proceeds.
     */
    static final void handleClick(EnterRoomMsgViewHolder holder, View view, JoinPoint point) {
    }

    public EnterRoomMessageView(@NonNull Context context) {
        super(context);
        initView();
    }

    public EnterRoomMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EnterRoomMessageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setPadding(DensityUtils.dpToPx(getContext(), 10.0F), 0, 0, 0);
        setVisibility(GONE);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        viewHolder = new EnterRoomMsgViewHolder(inflater.inflate(R.layout.view_enter_room_message, this
        ));
        // The first check runs two seconds after creation.
        postDelayed(showTask, 2000);

        EventBus.getDefault().register(this);
    }

    /**
     * Only the latest message is kept; one arriving before showTask runs replaces the unshown
     * previous one.
     */
    public void onEventMainThread(EnterRoomMessage message) {
        pendingMessage = message;
        if (!showTask.isPosted()) {
            postDelayed(showTask, SHOW_DELAY);
        }
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        // Marking the task before queueing it is what makes isPosted reflect whether showTask is
        // waiting.
        if (action instanceof PostedRunnable) {
            ((PostedRunnable) action).setPosted(true);
        }
        return super.postDelayed(action, delayMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        // Detaching drops the queued tasks, so the flag is reset too; otherwise isPosted stays
        // true and no later event restarts showTask.
        removeCallbacks(showTask);
        removeCallbacks(hideTask);
        showTask.setPosted(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setVisibility(GONE);
        // initView already registered at construction, so registering again happens only after a
        // detach has unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    abstract class PostedRunnable implements Runnable {
        private boolean posted = false;
        boolean isPosted() {
            return posted;
        }
        public void setPosted(boolean isPost) {
            posted = isPost;
        }
    }

    class EnterRoomMsgViewHolder extends RoomMsgBaseViewHolder {
        private PublicMessage publicMessage = new PublicMessage("");
        /**
         * The text of the last message bound, so that a repeat is not drawn again.
         */
        private String lastContent;
        /**
         * Replaced by each message's glc; a message whose glc cannot be read keeps the previous
         * message's colour.
         */
        int textColor = getColor(R.color.inke_color_12);

        EnterRoomMsgViewHolder(View view) {
            super(view);
        }

        @Override
        protected void initViews() {
            super.initViews();
        }

        @Override
        public void onClick(View v) {
            // Wraps holder, view and join point in an OnClickClosure and lets
            // RoomVisitorAspect.aroundOnClick decide whether to proceed to handleClick.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
            aspect.aroundOnClick(new OnClickClosure(new Object[]{
                    this, v, point}).
                    linkClosureAndJoinPoint(69648));
        }

        public void bindMessage(EnterRoomMessage message) {
            this.publicMessage.fromUser = message.getUser();
            this.publicMessage.content = message.c;

            try {
                // glc supplies red, green and blue; if it is null or shorter than three entries
                // the exception is logged and textColor is unchanged.
                textColor = Color.rgb(message.glc[0], message.glc[1], message.glc[2]);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            this.bindData(this.publicMessage, -1);
        }

        @Override
        public void bindData(PublicMessage model, int position) {
            super.bindData(model, position);

            if (model != null) {
                String from = "";
                if (model.fromUser != null) {
                    from = CommonUtils.getNickOrDefault(model.fromUser.nick, model.fromUser.id) + " ";
                }

                // For nick "Ann" and content "hi" this gives "Ann hi"; without fromUser it is just
                // the content. A repeat of the last text returns early.
                final String content = from.concat(model.content);
                String msg = content;
                if (TextUtils.equals(msg, this.lastContent)) {
                    return;
                }
                this.lastContent = msg;

            }
        }
    }
}
