/*
 * Click listener for the reject button of an invitation card, bound to one invited user. onClick
 * wraps the click in a join point and a closure and passes it to RoomVisitorAspect.aroundOnClick.
 * handleReject holds the click body, which sends a refusal for that user's id through the card's
 * presenter.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.presenter.InvitedFriendPresenter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class InvitedFriendView$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPointcut;
    /**
     * The card whose presenter is read when the click is handled, not when the listener is built.
     */
    final InvitedFriendView friendView;
    /**
     * The user captured when setInvitedFriendsData ran; each call of that method binds a new
     * listener to its own user.
     */
    final InvitedFriendsEntity.UBean userBean;

    static {
        preClinit();
    }

    // Builds the static join point used by the woven onClick advice
    private static void preClinit() {
        Factory factory = new Factory("InvitedFriendView.java", InvitedFriendView$1.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.roompk.ui.view.InvitedFriendView$1", "android.view.View", "view", "",
                "void"), 88);
    }

    InvitedFriendView$1(InvitedFriendView invitedFriendView, InvitedFriendsEntity.UBean bean) {
        this.friendView = invitedFriendView;
        this.userBean = bean;
    }

    /**
     * setPresenter must have run before the click, otherwise the presenter read here is null and
     * the call throws. Only the id is sent; the card itself is not changed here.
     */
    static final void handleReject(InvitedFriendView$1 listener, View view, JoinPoint joinPoint) {
        InvitedFriendPresenter invitedFriendPresenter = listener.friendView.presenter;
        int id = listener.userBean.getId();
        invitedFriendPresenter.refuseInvite(id);
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
        RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
        // Same order as handleReject's parameters: listener, view, join point.
        Object[] objects = new Object[3];
        objects[0] = this;
        objects[1] = view;
        objects[2] = joinPoint;
        ProceedingJoinPoint linkClosureAndJoinPoint = new InvitedFriendClickClosure(objects).linkClosureAndJoinPoint(69648);
        roomVisitorAspect.aroundOnClick(linkClosureAndJoinPoint);
    }
}
