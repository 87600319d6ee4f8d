/*
 * Handles a click on one message row of MessagesListAdapter. onClick does not act directly: it
 * wraps the listener, the view and an AspectJ join point in an AspectClosure and passes that to
 * RoomVisitorAspect's around advice. handleClick takes the same three values and holds the row
 * behaviour. In selection mode it toggles the wrapper's selected flag and updates the adapter's
 * count; otherwise it forwards the message to the adapter's click and view-click dispatchers.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.view.View;

import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MessagesListAdapter$1 implements View.OnClickListener {

    /**
     * Built once in the static initializer and reused for the join point of every click.
     */
    private static JoinPoint.StaticPart clickStaticPart;

    final MessagesListAdapter adapter;
    final MessagesListAdapter.Wrapper wrapper;

    MessagesListAdapter$1(MessagesListAdapter adapter, MessagesListAdapter.Wrapper wrapper) {
        this.adapter = adapter;
        this.wrapper = wrapper;
    }

    static final void handleClick(MessagesListAdapter$1 listener, View view, JoinPoint joinPoint) {
        // selectionMode is static, so selection started in any adapter affects this check for all
        // of them. Without a selection listener, clicks never toggle.
        if (listener.adapter.selectionListener != null && MessagesListAdapter.selectionMode) {
            listener.wrapper.selected = !listener.wrapper.selected;
            if (listener.wrapper.selected)
                listener.adapter.incrementSelection();


            else
                listener.adapter.decrementSelection();

            ChatMessageUi message = (ChatMessageUi) listener.wrapper.data;
            // Looks the row up by message id and rebinds it, so the holder shows the new selected
            // flag.
            listener.adapter.notifyItemChanged(listener.adapter.findPositionById(message.getMsgUiId()));

        } else {
            listener.adapter.dispatchMessageClick((ChatMessageUi) listener.wrapper.data);
            listener.adapter.dispatchMessageViewClick(view, (ChatMessageUi) listener.wrapper.data);
        }
    }

    static {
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
