/*
 * Holder pairing a ratio text with a timeout, built directly through its constructor.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class PKBetInviteEntity implements ProguardKeep {

  public String ratio;
  public int timeout;

  /**
   * The message argument is what ends up in ratio; timeout is stored unchanged.
   */
  public PKBetInviteEntity(String message, int time) {
    ratio = message;
    timeout = time;
  }
}
