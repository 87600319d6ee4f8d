/*
 * An AspectJ around-closure for the click. When VisitorChecker's click advice proceeds, run()
 * unpacks the state array as window, clicked view and join point, in that order, and calls
 * RoomFloatingWindow.handleClick.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 *
 * Class: RoomFloatingWindow#onClick 的 AspectJ 环绕闭包
 *
 */
public class ClickAroundClosure extends AroundClosure {
  public ClickAroundClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    RoomFloatingWindow.handleClick((RoomFloatingWindow)state[0],(View)state[1],(JoinPoint)state[2]);
    return null;
  }
}
