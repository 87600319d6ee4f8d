/*
 * Click listener that opens an H5 dialog for a room-parameter string and pauses the fragment while
 * it is shown. onClick creates an AspectJ join point and passes a closure holding this listener,
 * the view and the join point to RoomVisitorAspect's around advice. handleClick drops fast repeat
 * clicks, parses the parameters, shows the dialog through H5DialogLauncher, calls pauseForVoting
 * and sets a dismiss listener that turns full screen off and resumes the fragment.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.view.View;

import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.model.ValueFlag;
import com.quavatro.cyvozo.business.room.roomhavefun.H5DialogLauncher;
import com.quavatro.cyvozo.business.room.util.RoomUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CreateRoomFragment$32
  implements View.OnClickListener
{
  /**
   * Static description of onClick for the join point, created once when the class loads.
   */
  private static JoinPoint.StaticPart onClickStaticPart;
  final CreateRoomFragment fragment;
  final String roomParams;
  
  static
  {
    initStaticParts();
  }
  
  private static void initStaticParts()
  {
    Factory factory = new Factory("CreateRoomFragment.java", CreateRoomFragment$32.class);
    onClickStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick",
        "com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment$38", "android.view.View", "v", "",
        "void"), 3074);
  }
  
  CreateRoomFragment$32(CreateRoomFragment fragment, String roomParams)
  {
    this.fragment = fragment;
    this.roomParams = roomParams;
  }
  
  static final void handleClick(CreateRoomFragment$32 listener, View view, JoinPoint joinPoint)
  {
    if (ClickUtils.isFastClick(view)) {
      return;
    }
    ValueFlag params = RoomUtils.parseRoomParams(listener.roomParams);
    if (listener.fragment.h5Dialog != null) {
      listener.fragment.h5Dialog = null;
    }
    // The parsed params are used without a null check, so parseRoomParams must return a value for
    // this string.
    listener.fragment.h5Dialog = H5DialogLauncher.showSimpleH5Dialog(listener.fragment.context, listener.roomParams, params.amount, params.enabled);
    listener.fragment.pauseForVoting();
    // Set after pauseForVoting, so every pause from this click is matched by resumeFromVoting when
    // the dialog is dismissed.
    listener.fragment.h5Dialog.setOnDismissListener(new CreateRoomFragment$32$1(listener));
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
    RoomVisitorAspect.getInstance().aroundOnClick(new CreateRoomFragment32ClickClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
