/*
 * AroundClosure that carries the dialog, view and join point of one onClick so the visitor-check
 * aspect can later continue into GuardWebDialog.onClickBody.
 */
package com.quavatro.cyvozo.business.user.privilege.guard;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuardWebDialogClickClosure extends AroundClosure {
  public GuardWebDialogClickClosure(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Indexes 0, 1 and 2 must match the state array built in GuardWebDialog.onClick.
    GuardWebDialog.onClickBody((GuardWebDialog) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
