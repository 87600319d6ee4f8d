/*
 * Close-icon listener for IncomeGuideDialog whose click runs through
 * RoomVisitorAspect.aroundOnClick. onClick pairs a join point with an IncomeGuideDismissClosure.
 * The dismiss in dismissOnClick happens only when the aspect invokes that closure's run.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class IncomeGuideDialog$1
  implements View.OnClickListener
{
  /**
   * Set once in the static block, so every onClick can build its join point from it.
   */
  private static JoinPoint.StaticPart onClickStaticPart;
  final IncomeGuideDialog dialog;

  static
  {
    initStaticPart();
  }

  // Describes the onClick execution join point for the aspect
  private static void initStaticPart()
  {
    Factory factory = new Factory("IncomeGuideDialog.java", IncomeGuideDialog$1.class);
    onClickStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "onClick",
      "com.quavatro.cyvozo.business.shortvideo.dialog.IncomeGuideDialog$1", "android.view.View", "v", "",
      "void"), 33);
  }

  IncomeGuideDialog$1(IncomeGuideDialog dialog)
  {
    this.dialog = dialog;
  }
  
  static final void dismissOnClick(IncomeGuideDialog$1 listener, View view, JoinPoint joinPoint)
  {
    listener.dialog.dismiss();
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
    // The array order (listener, view, join point) must match IncomeGuideDismissClosure.run, which
    // casts state[0], state[1] and state[2] by position.
    RoomVisitorAspect.getInstance().aroundOnClick(new IncomeGuideDismissClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
