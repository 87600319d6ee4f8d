/*
 * Closure for a local-music list item click: run reads the holder, view and join point from state
 * slots 0, 1 and 2 and forwards them to the holder class's static handleClick, returning null.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocalMusicItemClickClosure extends AroundClosure {
  public LocalMusicItemClickClosure(Object[] state) {
    super(state);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    LocalMusicAdapter.LocalMusicListItemViewHolder.handleClick((LocalMusicAdapter.LocalMusicListItemViewHolder)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
