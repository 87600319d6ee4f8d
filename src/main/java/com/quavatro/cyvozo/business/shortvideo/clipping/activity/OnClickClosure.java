/*
 * Wraps the clipping screen's click handling as an AspectJ around-closure, so advice that proceeds
 * calls handleClick with the activity, view and join point stored in its state.
 */
package com.quavatro.cyvozo.business.shortvideo.clipping.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {

  public OnClickClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    ShortVideoClippingActivity.handleClick((ShortVideoClippingActivity) state[0], (View) state[1],
        (JoinPoint) state[2]);
    return null;
  }
}
