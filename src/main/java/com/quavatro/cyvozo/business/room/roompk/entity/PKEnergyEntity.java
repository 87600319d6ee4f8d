/*
 * Model carrying an energy count together with the next recovery value and an interval.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PKEnergyEntity extends BaseModel implements ProguardKeep {

  public int energy;
  public int next_recover;
  public int nterval; // 发数间隔

}
