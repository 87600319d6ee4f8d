/*
 * Around-advice closure that, when run, ignores its args, casts state slots 0 to 2 to the
 * activity, clicked view and join point, and passes them to LocalMusicActivity.handleClick.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocalMusicActivityClickClosure extends AroundClosure {
  public LocalMusicActivityClickClosure(Object[] state) {
    super(state);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    LocalMusicActivity.handleClick((LocalMusicActivity)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
