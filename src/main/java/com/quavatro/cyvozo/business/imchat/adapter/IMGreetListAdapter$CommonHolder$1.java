/*
 * Handles taps on a greet-list row. onClick builds a join point for the click and passes a
 * GreetHolderClickClosure to the visitor aspect's around advice. When that closure runs,
 * handleClick reports the holder's item view, the contact, its position and a fixed flag of 1 to
 * the adapter's second item listener.
 */
package com.quavatro.cyvozo.business.imchat.adapter;

import android.view.View;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class IMGreetListAdapter$CommonHolder$1 implements View.OnClickListener {
    /**
     * Set once per class by the static initializer, then shared by every onClick to build its join
     * point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    final IChatContact data;
    final IMGreetListAdapter adapter;
    final IMGreetListAdapter.CommonHolder holder;
    final int position;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("IMGreetListAdapter.java", IMGreetListAdapter$CommonHolder$1.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.imchat.adapter.IMGreetListAdapter$CommonHolder$1", "android.view.View", "v", "", "void"), 343);
    }

    /**
     * Captures the holder, adapter, contact and position when the listener is created, so a later
     * click reports these values.
     */
    IMGreetListAdapter$CommonHolder$1(IMGreetListAdapter.CommonHolder commonHolder, IMGreetListAdapter iMGreetListAdapter, IChatContact iChatContact, int i) {
        this.holder = commonHolder;
        this.adapter = iMGreetListAdapter;
        this.data = iChatContact;
        this.position = i;
    }

    /**
     * Does nothing when itemClickListener2 is null; the view and join point parameters are not
     * read here.
     */
    static final void handleClick(IMGreetListAdapter$CommonHolder$1 listener, View view, JoinPoint joinPoint) {
        if (listener.adapter.itemClickListener2 != null) {
            listener.adapter.itemClickListener2.onItemClick(listener.holder.itemView, listener.data, listener.position, 1);
        }
    }

    // The click body runs through the visitor aspect's around advice.
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        // Order must match the casts in GreetHolderClickClosure.run: listener first, then view,
        // then join point.
        Object[] args = {this, view, makeJP};
        aspectOf.aroundOnClick(new GreetHolderClickClosure(args).linkClosureAndJoinPoint(69648));
    }
}
