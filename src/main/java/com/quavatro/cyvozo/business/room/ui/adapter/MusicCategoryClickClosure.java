/*
 * Stores the item holder, clicked view and join point in slots 0 to 2, and when the around advice
 * proceeds, run passes them to LiveMusicCategoryAdapter.onClickAdvice and returns null because the
 * click is void.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MusicCategoryClickClosure extends AroundClosure {

   public MusicCategoryClickClosure(Object[] state) {

      super(state);
   }

   @Override
   public Object run(Object[] args) {

      Object[] state = this.state;
      LiveMusicCategoryAdapter.onClickAdvice((LiveMusicCategoryAdapter.MusicCategoryItemHolder)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
