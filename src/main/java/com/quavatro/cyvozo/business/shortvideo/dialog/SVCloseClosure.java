/*
 * Around closure that carries one close click of SVDialogLoadingWithClose. run ignores its args
 * and calls SVDialogLoadingWithClose$1.notifyCloseClicked with the listener, view and join point
 * from state[0], state[1] and state[2], then returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SVCloseClosure extends AroundClosure
{
  public SVCloseClosure(Object[] state)
  {
    super(state);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    SVDialogLoadingWithClose$1.notifyCloseClicked((SVDialogLoadingWithClose$1) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
