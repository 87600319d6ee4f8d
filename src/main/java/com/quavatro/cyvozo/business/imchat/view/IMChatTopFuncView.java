/*
 * Keeps the greetings entry and its badge in step with IMChatStatisticsManager and
 * ChatRemindManager, both read only in refreshGreet, which runs at setup, on each attach and on
 * each matching IntChangeNotice. The EventBus subscription lives from attach to detach, so notices
 * are heard only while the view is on screen. A click does not act directly: onClick builds a join
 * point from the static part prepared at class load, wraps it in a closure and hands that to
 * RoomVisitorAspect, which later calls handleClick.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

/**
 * The top of the conversation list: the greetings entry with their unread count. It shows only
 * while there are greet conversations, follows the counts that ChatRemindManager announces
 * (IntChangeNotice 1) while attached, and a tap opens the greetings page.
 */
public class IMChatTopFuncView extends CustomBaseViewRelative implements View.OnClickListener {

    /**
     * Set once in the static block, before any instance exists, because every onClick builds its
     * join point from it.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }

    /**
     * Assigned in initViews; refreshGreet uses both fields without a null check, so it relies on
     * initViews having run first.
     */
    private View greetEntry;
    private BadgeView greetUnread;

    public IMChatTopFuncView(Context context) {
        super(context);
    }

    public IMChatTopFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_im_chat_top_func;
    }

    @Override
    protected void initViews() {
        greetEntry = findViewById(R.id.imchat_greet_entry);
        greetUnread = (BadgeView) findViewById(R.id.imchat_greet_unread);
        greetEntry.setOnClickListener(this);
        refreshGreet();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps a second attach from registering again, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Notices posted while detached are missed, so the counts are read again on each attach.
        refreshGreet();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(IntChangeNotice notice) {
        // Notices of other change types are ignored here.
        if (notice != null && notice.changeType == 1) {
            refreshGreet();
        }
    }

    private void refreshGreet() {
        // Visibility follows the greet contact list, not the count, so the entry can show with its
        // badge hidden.
        greetEntry.setVisibility(IMChatStatisticsManager.getInstance().getGreetContacts().isEmpty() ? GONE : VISIBLE);
        int count = ChatRemindManager.getInstance().getGreetCount();
        // Example: 100 shows the "more" string, 99 shows "99", and 0 or a negative count hides the
        // badge.
        if (count > 0) {
            if (count > 99) {
                greetUnread.setText(R.string.sixin_unread_more);
            } else {
                greetUnread.setText(String.valueOf(count));
            }
            greetUnread.show();
        } else {
            greetUnread.hide();
        }
    }

    private static void initStaticParts() {
        Factory factory = new Factory("IMChatTopFuncView.java", IMChatTopFuncView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.imchat.view.IMChatTopFuncView", "android.view.View", "v", "", "void"), 121);
    }

    /**
     * The click body, run through RoomVisitorAspect by IMChatTopFuncViewClosure.
     */
    static final void handleClick(IMChatTopFuncView view, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.imchat_greet_entry:
                // Repeated taps on the same view within 500 ms are dropped, so the greetings page
                // opens once.
                if (!ClickFilter.isFastClick(500L, v)) {
                    DMGT.openIMGreet(view.getContext(), "mess_list");
                }
                break;
            default:
                break;
        }
    }

    // The click goes through the visitor aspect, which then runs handleClick.
    @Override
    public void onClick(View v) {
        // The view is passed as both this and the target, with v as the single argument.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        // The order this, view, join point must match the indexes IMChatTopFuncViewClosure.run casts from.
        RoomVisitorAspect.getInstance().aroundOnClick(
                new IMChatTopFuncViewClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }
}
