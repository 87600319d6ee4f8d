/*
 * Handles a click on a room notice by wrapping the listener, the clicked view and a join point in
 * a closure and passing that closure to RoomVisitorAspect's around-click advice. handleClick holds
 * the click body: it drops fast double clicks and otherwise hands the captured view and notice to
 * RoomNoticeView.access$4300.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RoomNoticeView$3
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart clickJoinPoint;
  final RoomNoticeView noticeView;
  final RoomLiveNotice notice;
  
  /**
   * The static part must exist before onClick runs, because every click builds its join point from
   * it.
   */
  static
  {
    initJoinPoint();
  }
  
  RoomNoticeView$3(RoomNoticeView noticeView, RoomLiveNotice notice)
  {
    this.noticeView = noticeView;
    this.notice = notice;
  }
  
  private static void initJoinPoint()
  {
    Factory factory = new Factory("RoomNoticeView.java", RoomNoticeView$3.class);
    clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.RoomNoticeView$3", "android.view.View", "", "", "void"), 359);
  }
  
  static final void handleClick(RoomNoticeView$3 listener, View view, JoinPoint joinPoint)
  {
    // A click judged a fast repeat does nothing.
    if (!ClickUtils.isFastDoubleClick(view)) {
      RoomNoticeView.access$4300(listener.noticeView, listener.notice);
    }
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
    RoomVisitorAspect.getInstance().aroundOnClick(new RoomNoticeView3ClickClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
