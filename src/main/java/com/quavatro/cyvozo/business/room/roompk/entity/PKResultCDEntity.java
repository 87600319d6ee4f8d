/*
 * Holder for a countdown phase carrying a string c, the countdown as text and a delay in seconds.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class PKResultCDEntity implements ProguardKeep {

  public String c;

  public String countdown;

  public long delaySecond;

  public PKResultCDEntity(String c, long countdown) {
    this.c = c;
    // The countdown is kept as decimal text, so 15 becomes "15"; delaySecond is not set here and
    // stays 0 until assigned.
    this.countdown = String.valueOf(countdown);
  }
}
