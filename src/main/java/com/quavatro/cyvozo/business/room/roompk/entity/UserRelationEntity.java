/*
 * Model with a single relation string read from the JSON key relation.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserRelationEntity extends BaseModel implements ProguardKeep {

  /**
   * The serialized name equals the field name, so the annotation changes nothing in the mapping.
   */
  @SerializedName("relation")
  public String relation;
}
