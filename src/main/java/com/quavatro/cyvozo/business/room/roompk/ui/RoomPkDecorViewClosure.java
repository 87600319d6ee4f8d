/*
 * Holds a RoomPkDecorView, the clicked View and the join point as closure state, so that around
 * advice can later call onClickBody with them in that order.
 */
package com.quavatro.cyvozo.business.room.roompk.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the original click handler of RoomPkDecorView.
public class RoomPkDecorViewClosure extends AroundClosure {
  public RoomPkDecorViewClosure(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    RoomPkDecorView.onClickBody((RoomPkDecorView) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
