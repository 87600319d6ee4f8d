package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.view.View;

import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener bound to one Wrapper. Clicks go through RoomVisitorAspect.aroundOnClick with a
 * closure carrying this listener, the view and the join point.
 */
class MessagesListAdapter$1 implements View.OnClickListener {

    private static JoinPoint.StaticPart clickStaticPart;

    final MessagesListAdapter adapter;
    final MessagesListAdapter.Wrapper wrapper;

    MessagesListAdapter$1(MessagesListAdapter adapter, MessagesListAdapter.Wrapper wrapper) {
        this.adapter = adapter;
        this.wrapper = wrapper;
    }

    static final void handleClick(MessagesListAdapter$1 MessagesListAdapter_1, View view, JoinPoint joinPoint) {
        // Toggles selection only when a selection listener is set and selection mode is on;
        // otherwise both click callbacks fire.
        if (MessagesListAdapter_1.adapter.selectionListener != null && MessagesListAdapter.selectionMode) {
            MessagesListAdapter_1.wrapper.selected = !MessagesListAdapter_1.wrapper.selected;
            if (MessagesListAdapter_1.wrapper.selected)
                MessagesListAdapter_1.adapter.incrementSelection();


            else
                MessagesListAdapter_1.adapter.decrementSelection();

            ChatMessageUi message = (ChatMessageUi) MessagesListAdapter_1.wrapper.data;
            // Rebinds through a msgUiId lookup because the wrapper holds no position.
            MessagesListAdapter_1.adapter.notifyItemChanged(MessagesListAdapter_1.adapter.findPositionById(message.getMsgUiId()));

        } else {
            MessagesListAdapter_1.adapter.dispatchMessageClick((ChatMessageUi) MessagesListAdapter_1.wrapper.data);
            MessagesListAdapter_1.adapter.dispatchMessageViewClick(view, (ChatMessageUi) MessagesListAdapter_1.wrapper.data);
        }
    }

    static {
        // The static join point part must exist before the first click, since onClick passes it to
        // Factory.makeJP.
        initJoinPoint();
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinpoint = Factory.makeJP(clickStaticPart, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        AspectClosure closure = new AspectClosure(new Object[]{this, view, joinpoint});
        aspect.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Factory类中创建连接点信息
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("MessagesListAdapter.java", MessagesListAdapter$1.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListAdapter$1", "android.view.View", "view", "", "void"), 892);
    }
}
