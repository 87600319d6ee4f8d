/*
 * Handles taps on a member row by asking the adapter's presenter to request a mic for that
 * member's id. onClick packs this listener, the view and a new AspectJ join point, in that order,
 * into a closure for RoomVisitorAspect.aroundOnClick, and onInviteClicked takes the same three
 * values and holds the action itself.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ManageAdapter$MemberHolder$1
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart clickStaticPart;
  final ManageAdapter.MemberHolder holder;
  final ManageAdapter adapter;

  static
  {
    initStaticPart();
  }

  private static void initStaticPart()
  {
    Factory localFactory = new Factory("ManageAdapter.java", ManageAdapter$MemberHolder$1.class);
    // Static join-point part naming a void onClick(View) on this class, built once and reused by
    // every click.
    clickStaticPart = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.club.manage.ui.ManageAdapter$MemberHolder$1", "android.view.View", "", "", "void"), 121);
  }

  ManageAdapter$MemberHolder$1(ManageAdapter.MemberHolder holder, ManageAdapter adapter)
  {
    this.holder = holder;
    this.adapter = adapter;
  }

  static final void onInviteClicked(ManageAdapter$MemberHolder$1 listener, View paramView, JoinPoint paramJoinPoint)
  {
    // Nothing is sent when the holder has no member bound.
    if (listener.holder.memberData != null) {
      listener.adapter.presenter.requestMic(listener.holder.memberData.id);
    }
  }

  @Override
  public void onClick(View paramView)
  {
    JoinPoint localJoinPoint = Factory.makeJP(clickStaticPart, this, this, paramView);
    RoomVisitorAspect localRoomVisitorAspect = RoomVisitorAspect.getInstance();
    Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = this;
    arrayOfObject[1] = paramView;
    arrayOfObject[2] = localJoinPoint;
    localRoomVisitorAspect.aroundOnClick(new ManageMemberClickClosure(arrayOfObject).linkClosureAndJoinPoint(69648));
  }
}
