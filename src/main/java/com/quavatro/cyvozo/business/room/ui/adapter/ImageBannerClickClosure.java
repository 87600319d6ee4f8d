/*
 * Holds the saved click arguments, listener in slot 0, view in slot 1 and join point in slot 2,
 * and when an around advice proceeds, run ignores its argument and replays them into
 * ImageBannerBasePagerAdapter$1.onClickAdvice.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ImageBannerClickClosure extends AroundClosure {

   public ImageBannerClickClosure(Object[] state) {

      super(state);
   }

   @Override
   public Object run(Object[] state) {

      Object[] state1 = this.state;
      ImageBannerBasePagerAdapter$1.onClickAdvice((ImageBannerBasePagerAdapter$1)state1[0], (View)state1[1], (JoinPoint)state1[2]);
      return null;
   }
}
