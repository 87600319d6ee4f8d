package com.quavatro.cyvozo.business.room.roompk.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the original click handler of the invite button.
public class InvitingFriendClickClosure extends AroundClosure {
  public InvitingFriendClickClosure(Object[] args) {
    super(args);
  }

  /**
   * state is the args array built in the listener's onClick: listener, clicked View and JoinPoint,
   * in that order. The run args are ignored.
   */
  public Object run(Object[] args) {
    Object[] state = this.state;
    InvitingFriendAdapter$InvitingFriendHolder$1.handleClick((InvitingFriendAdapter$InvitingFriendHolder$1) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
