/*
 * Click listener for a friend row's invite button; a new one is made on each bind and holds that
 * row's holder, friend and position. onClick builds an AspectJ join point from the static part
 * prepared in the static initializer. It passes a closure to RoomVisitorAspect.aroundOnClick, and
 * the closure calls handleClick to do the work. handleClick ignores fast repeat taps and shows a
 * toast when the friend's status is not "live". Otherwise it records the friend and position as
 * the adapter's selection, which sendInvite later reads, and refreshes the friends view.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class InvitingFriendAdapter$InvitingFriendHolder$1 implements View.OnClickListener {
  final InvitingFriendAdapter.InvitingFriendHolder holder;

  final InvitingFriendsEntity.FriendsBean model;

  final int position;

  private static JoinPoint.StaticPart staticPart;

  InvitingFriendAdapter$InvitingFriendHolder$1(InvitingFriendAdapter.InvitingFriendHolder holder, InvitingFriendsEntity.FriendsBean model, int position) {
    this.holder = holder;
    this.model = model;
    this.position = position;
  }

  /**
   * This method is static and takes the listener as a parameter so that InvitingFriendClickClosure
   * can call it with the state it saved.
   */
  static final void handleClick(InvitingFriendAdapter$InvitingFriendHolder$1 listener, View view, JoinPoint joinPoint) {
    if (ClickUtils.isFastClick(view))
      return;
    if (!TextUtils.equals(listener.model.getStatus(), "live")) {
      ToastUtils.show("正在PK中，不能邀请");
    } else {
      listener.holder.adapter.selectedFriend = listener.model;
      listener.holder.adapter.selectedPosition = listener.position;
      listener.holder.adapter.invitingFriendsView.refreshFriends();
    }
  }

  // The click is routed through the visitor aspect, which runs handleClick via the closure.
  public void onClick(View view) {
    JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
    RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
    Object[] args = {this, view, joinPoint};
    // The array order (listener, view, join point) must match the indices 0 to 2 that the closure
    // reads back.
    roomVisitorAspect.aroundOnClick(new InvitingFriendClickClosure(args).linkClosureAndJoinPoint(69648));
  }

  static {
    // Running this in the static initializer makes staticPart ready before any onClick can build a
    // join point from it.
    initStaticParts();
  }

  private static void initStaticParts() {
    Factory factory = new Factory("InvitingFriendAdapter.java", InvitingFriendAdapter$InvitingFriendHolder$1.class);
    staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.adapter.InvitingFriendAdapter$InvitingFriendHolder$1", "android.view.View", "view", "", "void"), 152);
  }
}
