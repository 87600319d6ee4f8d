/*
 * Handles a click on a PK ranking portrait. It keeps the holder and the row model it was built
 * with, and onClick turns the click into a join point and hands it to RoomVisitorAspect's around
 * advice. onClickAdvice holds the click logic, which forwards the model to the adapter's item
 * listener.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RoomPKRankListAdapter$CellHolder$1 implements View.OnClickListener
{
  /**
   * Built once in the static block and shared by all instances. Each click only adds its own
   * listener and view.
   */
  private static JoinPoint.StaticPart clickStaticPart;
  final RoomPKRankListAdapter.CellHolder cellHolder;
  final PKRankingListModel.PKModel data;
  
  static
  {
    initJoinPoints();
  }
  
  RoomPKRankListAdapter$CellHolder$1(RoomPKRankListAdapter.CellHolder cellHolder, PKRankingListModel.PKModel data)
  {
    this.cellHolder = cellHolder;
    this.data = data;
  }
  
  private static void initJoinPoints()
  {
    Factory factory = new Factory("RoomPKRankListAdapter.java", RoomPKRankListAdapter$CellHolder$1.class);
    clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.adapter.RoomPKRankListAdapter$CellHolder$1", "android.view.View", "v", "", "void"), 141);
  }
  
  static final void onClickAdvice(RoomPKRankListAdapter$CellHolder$1 listener, View view, JoinPoint joinPoint)
  {
    // Entries with stranger == 1 never reach the listener, even when bind shows the real profile
    // to the host or to the user themselves.
    if (listener.data.stranger == 1) {
      return;
    }
    // Read at click time, so a listener set after binding still applies; with none set, the click
    // does nothing.
    if (listener.cellHolder.getAdapter().onItemClickListener != null) {
      listener.cellHolder.getAdapter().onItemClickListener.onItemClick(listener.data);
    }
  }
  
  // The click body runs through the visitor aspect.
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
    RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
    // The order is listener, view, join point, and the closure built below keeps this array as its
    // state.
    Object[] args = new Object[3];
    args[0] = this;
    args[1] = view;
    args[2] = joinPoint;
    ProceedingJoinPoint proceedingJoinPoint = new RoomPKRankCellClickClosure(args).linkClosureAndJoinPoint(69648);
    aspect.aroundOnClick(proceedingJoinPoint);
  }
}
