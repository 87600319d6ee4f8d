/*
 * Packages a room-creator row click as an AspectJ around closure; run ignores its argument and
 * calls that holder listener's handleClick with the stored listener, view and join point.
 */
package com.quavatro.cyvozo.business.imchat.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomCreatorHolderClickClosure extends AroundClosure {
  public RoomCreatorHolderClickClosure(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    IMChatListAdapter$RoomCreatorHolder$1.handleClick(
        (IMChatListAdapter$RoomCreatorHolder$1) state[0],
        (View) state[1],
        (JoinPoint) state[2]
    );
    return null;
  }
}
