/*
 * Click listener for the comment dialog's root layout that dismisses the dialog. onClick builds a
 * join point from the static part made when the class loads and hands a closure of this listener,
 * the view and the join point to RoomVisitorAspect's around advice; onClickHandled holds the
 * dismiss.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ShortVideoPlayCommentFastInputDialog$5 implements View.OnClickListener {
    static {
        initJoinPoints();
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Runs once from the static initializer at class load, so clickJoinPoint is set before any
     * onClick reads it.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ShortVideoPlayCommentFastInputDialog.java", ShortVideoPlayCommentFastInputDialog$5.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoPlayCommentFastInputDialog$5", "android.view.View", "v", "", "void"), 142);
    }
    /**
     * The dialog that onClickHandled dismisses, fixed at construction.
     */
    final ShortVideoPlayCommentFastInputDialog dialog;
   ShortVideoPlayCommentFastInputDialog$5(ShortVideoPlayCommentFastInputDialog dialog){
      this.dialog=dialog;
   }



   @Override
   public void onClick(View v) {
         // AspectJ 织入：点击逻辑经由切面执行
         JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
         RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
         Object[] args = {this, v, point};
         aspect.aroundOnClick(new ShortVideoPlayCommentFastInputDialog5ClickClosure(args).linkClosureAndJoinPoint(69648));
   }

   static final void onClickHandled(ShortVideoPlayCommentFastInputDialog$5 input,View v,JoinPoint joinPoint){
        input.dialog.dismiss();
   }
}
