/*
 * Participant model extending UserModel with income, increment, stream and push addresses and a
 * flag for whether the participant is on the viewer's own side. initModel sets that flag on both
 * sides at once: a host compares each uid to the logged-in user and resets income, while others
 * compare to the room creator. The uid accessors read and write the inherited id field.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class PKUserInfo extends UserModel implements ProguardKeep {

  private long income; // 当前收入

  private String stream_addr;

  private String push_addr;

  private long mIncomeAdd; // 增量

  /**
   * Set only through setMineSide, which initModel calls for both sides together.
   */
  private boolean isMineSide; // 是否是我这边的队伍

  public PKUserInfo() {

  }

  /**
   * 处理左右，income的值
   */
  public static void initModel(final PKUserInfo left, final PKUserInfo right, boolean hsot,
      LiveModel mLiveModel) {
    // Host branch: each side is marked mine when its uid equals the logged-in uid, and both
    // incomes are reset to 0.
    if (hsot) {
      left.setMineSide(
          left.getUid() == UserManager.getInstance().getUid());
      right.setMineSide(
           right.getUid() == UserManager.getInstance().getUid());

      left.setIncome(0);
      right.setIncome(0);
    } else if (mLiveModel != null && mLiveModel.creator != null) {
      left.setMineSide(
          left.getUid() == mLiveModel.creator.id);
      right.setMineSide(
           right.getUid() == mLiveModel.creator.id);
    }
  }

  @Override public String getPortrait() {
    return this.portrait;
  }

  public void setPortrait(String portrait) {
    this.portrait = portrait;
  }

  /**
   * Uid is not a field of its own; it reads and writes the inherited id.
   */
  public int getUid() {
    return  id;
  }

  public void setUid(int uid) {
    this.id = uid;
  }

  public String getNick() {
    return nick;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public long getIncome() {
    return income;
  }

  public void setIncome(long income) {
    this.income = income;
  }

  public String getStream_addr() {
    return stream_addr;
  }

  public void setStream_addr(String stream_addr) {
    this.stream_addr = stream_addr;
  }

  public String getPush_addr() {
    return push_addr;
  }

  public void setIncomeAdd(long incomeAdd) {
    this.mIncomeAdd = incomeAdd;
  }

  public long getIncomeAdd() {
    return mIncomeAdd;
  }

  public boolean isMineSide() {
    return isMineSide;
  }

  public void setMineSide(boolean mineSide) {
    this.isMineSide = mineSide;
  }
}
