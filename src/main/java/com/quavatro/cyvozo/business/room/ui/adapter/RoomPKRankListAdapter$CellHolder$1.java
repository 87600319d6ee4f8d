package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Portrait click listener for one ranked cell. It holds the cell and the model it was bound with.
 */
class RoomPKRankListAdapter$CellHolder$1 implements View.OnClickListener
{
  private static JoinPoint.StaticPart clickStaticPart;
  final RoomPKRankListAdapter.CellHolder cellHolder;
  final PKRankingListModel.PKModel data;
  
  static
  {
    initJoinPoints();
  }
  
  RoomPKRankListAdapter$CellHolder$1(RoomPKRankListAdapter.CellHolder paramCellHolder, PKRankingListModel.PKModel paramPKModel)
  {
    this.cellHolder = paramCellHolder;
    this.data = paramPKModel;
  }
  
  /**
   * The static join-point part is built once, when the class initializes, and is shared by every
   * click.
   */
  private static void initJoinPoints()
  {
    Factory localFactory = new Factory("RoomPKRankListAdapter.java", RoomPKRankListAdapter$CellHolder$1.class);
    clickStaticPart = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.adapter.RoomPKRankListAdapter$CellHolder$1", "android.view.View", "v", "", "void"), 141);
  }
  
  /**
   * Stranger entries never reach the item listener. The listener is read from the adapter at click
   * time, so one set after binding still applies, and a null listener drops the click.
   */
  static final void onClickAdvice(RoomPKRankListAdapter$CellHolder$1 paramListener, View paramView, JoinPoint paramJoinPoint)
  {
    if (paramListener.data.stranger == 1) {
      return;
    }
    if (paramListener.cellHolder.getAdapter().onItemClickListener != null) {
      paramListener.cellHolder.getAdapter().onItemClickListener.onItemClick(paramListener.data);
    }
  }
  
  // The click body runs through the visitor aspect.
  @Override
  public void onClick(View paramView)
  {
    // The join point carries this listener as both this and target, plus the clicked view.
    JoinPoint localJoinPoint = Factory.makeJP(clickStaticPart, this, this, paramView);
    RoomVisitorAspect localRoomVisitorAspect = RoomVisitorAspect.getInstance();
    // The closure reads this array by index: listener, view, then join point. The order must match
    // its run method.
    Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = this;
    arrayOfObject[1] = paramView;
    arrayOfObject[2] = localJoinPoint;
    ProceedingJoinPoint localProceedingJoinPoint = new RoomPKRankCellClickClosure(arrayOfObject).linkClosureAndJoinPoint(69648);
    localRoomVisitorAspect.aroundOnClick(localProceedingJoinPoint);
  }
}
