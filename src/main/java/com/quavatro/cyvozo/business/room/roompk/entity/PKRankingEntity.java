/*
 * Model wrapping a list of ranking medal entries behind a getter and setter instead of a public
 * field.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class PKRankingEntity extends BaseModel implements ProguardKeep {

  private List<PKRankingMedalEntity> data;

  public List<PKRankingMedalEntity> getData() {
    return data;
  }

  public void setData(List<PKRankingMedalEntity> data) {
    this.data = data;
  }


}
