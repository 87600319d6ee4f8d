/*
 * Holds the URLs of three PK effect groups (first blood, MVP, countdown), each a nested holder of
 * strings; PkResourceManager reads every URL from these to prefetch the files.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class PKResourceBean implements ProguardKeep {

  public FirstBloodBean first_blood;
  public MvpBean mvp;
  public CountDownBean count_down;

  @Override
  public String toString() {
    // Nested objects print through their own toString; a missing group prints as null.
    return "PKResourceBean{"+"first_blood="+first_blood+", mvp="+mvp+", count_down="+count_down+'}';
  }

  /**
   * Three URL strings, home, away and video, that the resource manager adds to its download list
   * in that order.
   */
  public static class FirstBloodBean {

    public String home;
    public String away;
    public String video;

    @Override
    public String toString() {
      return "FirstBloodBean{"+"home='"+home+'\''+", away='"+away+'\''+", video='"+video+'\''+'}';
    }
  }

  public static class MvpBean {

    public String resource;

    @Override
    public String toString() {
      return "MvpBean{"+"resource='"+resource+'\''+'}';
    }
  }

  /**
   * Both resource and video are queued for download when this group is present.
   */
  public static class CountDownBean {

    public String resource;
    public String video;

    @Override
    public String toString() {
      return "CountDownBean{"+"resource='"+resource+'\''+", video='"+video+'\''+'}';
    }
  }
}
