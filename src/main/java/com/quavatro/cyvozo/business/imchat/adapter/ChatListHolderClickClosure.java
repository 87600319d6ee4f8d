/*
 * Packages a chat-list row click as an AspectJ around closure; run ignores its own argument and
 * calls the holder listener's handleClick with the listener, view and join point stored at
 * construction.
 */
package com.quavatro.cyvozo.business.imchat.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatListHolderClickClosure extends AroundClosure {
  public ChatListHolderClickClosure(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    IMChatListAdapter$CommonHolder$1.handleClick(
        (IMChatListAdapter$CommonHolder$1) state[0],
        (View) state[1],
        (JoinPoint) state[2]
    );
    // The click handler returns void, so proceeding through this closure yields null.
    return null;
  }
}
