/*
 * Around-advice closure for a playlist item view holder's click: run ignores its args, reads
 * holder, clicked view and join point from state slots 0 to 2, calls the static handleClick and
 * returns null.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioRoomPlaylistItemClickClosure extends AroundClosure {
  public AudioRoomPlaylistItemClickClosure(Object[] state) {
    super(state);
  }

  @Override public Object run(Object[] args) {
        Object[] state = this.state;
        AudioRoomPlaylistAdapter.AudioRoomPlaylistItemViewHolder.handleClick((AudioRoomPlaylistAdapter.AudioRoomPlaylistItemViewHolder)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
