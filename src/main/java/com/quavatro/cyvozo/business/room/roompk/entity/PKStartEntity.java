/*
 * Data for a PK start event: stream addresses, area id, the two sides as PKUserInfo, ratio, PK id,
 * countdown values, type string and the effect resource URLs.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class PKStartEntity implements ProguardKeep {

  public static final int TYPE_WORLD_WIDE = 1;
  public static final int TYPE_RANKING = 5;

  public String mul_addr;

  public String stream_addr;

  public int areaid;

  public PKUserInfo home;

  public PKUserInfo away;

  public String ratio;

  public long pkid;

  public long countdown;

  public long animation_cd;

  /**
   * tp is a string while the constants above are ints, so a comparison needs a conversion on one
   * side.
   */
  public String tp; // 1:世界风云榜，5:排位赛

  public PKResourceBean resource;

  /**
   * True only when both sides are present; no other field is checked.
   */
  public boolean isPKUserEntityLegal() {
    return home != null && away != null;
  }
}
