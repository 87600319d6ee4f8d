/*
 * Model with a list of integer steps, a title, a tips text and a default ratio; toString prints
 * every field on one line.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class PKPrizePoolInfo extends BaseModel implements ProguardKeep {

  public List<Integer> staires;
  public String title;
  public String tips;
  public int default_ratio;

  @Override
  public String toString() {
    // The list prints through its own toString, e.g. [1, 5, 10]; a null list or string prints as
    // null.
    return "PKPrizePoolInfo{"+ "staires="+staires+", title='"+title+'\''+", tips='"+tips+'\''+", default_ratio="+default_ratio+'}';
  }
}
