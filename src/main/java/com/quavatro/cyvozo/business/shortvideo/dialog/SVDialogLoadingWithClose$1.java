/*
 * Close-icon listener for SVDialogLoadingWithClose whose click passes through
 * RoomVisitorAspect.aroundOnClick as an SVCloseClosure. When the aspect invokes that closure,
 * notifyCloseClicked forwards the click to the dialog's SVDialogListener.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SVDialogLoadingWithClose$1
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart onClickStaticPart;
  /**
   * The dialog's listener field is read at click time, so the listener the dialog holds then is
   * the one that receives the click.
   */
  final SVDialogLoadingWithClose dialog;

  static
  {
    initStaticPart();
  }

  // Describes the onClick execution join point for the aspect
  private static void initStaticPart()
  {
    Factory factory = new Factory("SVDialogLoadingWithClose.java", SVDialogLoadingWithClose$1.class);
    onClickStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "onClick",
      "com.quavatro.cyvozo.business.shortvideo.dialog.SVDialogLoadingWithClose$1", "android.view.View", "v",
      "", "void"), 61);
  }

  SVDialogLoadingWithClose$1(SVDialogLoadingWithClose dialog)
  {
    this.dialog = dialog;
  }
  
  static final void notifyCloseClicked(SVDialogLoadingWithClose$1 listener, View view, JoinPoint joinPoint)
  {
    // A dialog built with a null listener ignores the click, and nothing here dismisses the
    // dialog.
    if (listener.dialog.listener != null) {
      listener.dialog.listener.onCloseClicked();
    }
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
    RoomVisitorAspect.getInstance().aroundOnClick(new SVCloseClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
