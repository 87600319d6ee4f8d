/*
 * Click listener for the intro layout of SlideIntroAnimDialog: each click is handed to
 * RoomVisitorAspect.aroundOnClick as an AspectJ around advice, and the dismissal itself sits in
 * onClickAdvice.
 */
package com.quavatro.cyvozo.business.shortvideo.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DismissOnClickListener implements View.OnClickListener {

  final SlideIntroAnimDialog dialog;

  DismissOnClickListener(SlideIntroAnimDialog dialog) {
    this.dialog = dialog;
  }

  // the original click body, run through the visitor aspect
  final static void onClickAdvice(DismissOnClickListener listener, View v, JoinPoint joinPoint) {
    // Dismisses only when the dialog was created with dismissOnTouch true.
    if (listener.dialog.dismissOnTouch) listener.dialog.dismiss();
  }

  static {
    initStaticPart();
  }

  private static void initStaticPart() {
    // Builds the static join point for onClick(View) once, when the class loads; the field
    // declaration below has no initializer, so the value set here stays.
    Factory factory = new Factory("SlideIntroAnimDialog.java", DismissOnClickListener.class);
    staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
            "com.quavatro.cyvozo.business.shortvideo.view.SlideIntroAnimDialog$3", "android.view.View", "v",
            "", "void"), 139);
  }

  private static JoinPoint.StaticPart staticPart;

  @Override
  public void onClick(View v) {
    // The listener, the clicked view and the join point are packed as the closure's arguments for
    // the aspect.
    JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
    RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
    Object[] args = {this, v, joinPoint};
    aspect.aroundOnClick(new SlideIntroClickClosure(args).linkClosureAndJoinPoint(69648));
  }
}
