/*
 * Model holding a list of documentation entries, each made of a title and an intro text.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class PKBetDocEntity extends BaseModel implements ProguardKeep {

  public List<DocInfo> doc;

  public static class DocInfo implements ProguardKeep {

    public String title;
    public String intro;
  }
}
