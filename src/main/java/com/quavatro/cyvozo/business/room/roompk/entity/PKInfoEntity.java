/*
 * Snapshot of a PK session: status, stream addresses, countdown and duration values, ratio and
 * area id, plus nested participant info and result objects.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PKInfoEntity extends BaseModel implements ProguardKeep{

  public String status;// 当前状态

  public String mul_addr;

  public String stream_addr;

  public long countdown;

  public long pk_duration;

  public long animation_cd;

  public String ratio; //竞猜利率

  public int areaid; // PK对决区域id

  public PKInfoIncludeUser info; //所有pk参与方的信息

  public PKResultEntity result;
}
