/*
 * Closure whose run replays a LocalMusicView click by passing the view, clicked child and join
 * point from its state array to LocalMusicView.handleClick, then returns null.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocalMusicViewClickClosure extends AroundClosure {
  public LocalMusicViewClickClosure(Object[] state) {
    super(state);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    LocalMusicView.handleClick((LocalMusicView)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
