package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class SendGiftSelectViewClickClosure extends AroundClosure {
  public SendGiftSelectViewClickClosure(Object[] state) {
    super(state);
  }

  /**
   * Passes the saved select view, clicked view and join point to handleClick; args is ignored,
   * null returned.
   */
  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    SendGiftSelectView.handleClick((SendGiftSelectView) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
