/*
 * No-op base class for PK event listeners: it implements the five PkEventListener callbacks with
 * empty bodies and adds many more empty hooks for start, end, result, tips, bets, ratios,
 * resources and streaks. Subclasses override only the events they handle; every hook that is not
 * overridden simply ignores its input.
 */
package com.quavatro.cyvozo.business.room.roompk.listener;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingRejectEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetInviteEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetRespEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEndEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKFirstBloodEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultCDEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKReward;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStreakEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PkNewFunRemider;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PushAddressChangeEntity;

import java.util.List;

public abstract class PkEventAdapter implements PkEventListener {

  /**
   * 在PK开始时调用
   */
  public void onPkStart(PKStartEntity pkStartEntity) {

  }

  public void onInvitedFriends(InvitedFriendsEntity data) {
  }

  public void onInvitingReject(InvitingRejectEntity rejectEntity) {
  }

  public void onPkNewFunReminder(PkNewFunRemider pkNewFunRemider) {
  }

  /**
   * Receives the message as a raw string; no parsing happens here.
   */
  public void onPkMessage(String data) {
  }

  public void onPkRewards(List<PKReward> rewardList) {

  }

  /**
   * 接收到PK提示
   *
   * @param content 提示内容
   * @param type 提示类型
   */
  public void onTip(String content, String type) {

  }

  /**
   * 在PK结束倒计时阶段调用
   */
  public void onResultCountdown(PKResultCDEntity pkResultCountdownEntity) {

  }

  /**
   * 在PK结束时调用
   */
  public void onPkEnd(PKEndEntity pkEndEntity) {

  }

  /**
   * PK结果信息
   */
  public void onPkResult(PKResultEntity data) {

  }

  /**
   * 推流地址变更
   */
  public void onPushAddressChange(PushAddressChangeEntity changeEntity) {

  }

  /**
   * 竞猜邀请
   */
  public void onBetInvite(PKBetInviteEntity entity) {

  }

  public void onRankingList(PKRankingListModel rankListData) {

  }

  /**
   * 回复竞猜结果
   */
  public void onBetResponse(PKBetRespEntity entity) {

  }

  /**
   * 竞猜更新信息
   */
  public void onRatio(String tip) {

  }

  public void onContent(String tip) {

  }

  /**
   * 竞猜利率更新
   */
  public void onRatioUpdate(String ratio) {

  }

  public void onFirstBlood(PKFirstBloodEntity pkFirstBlood) {

  }

  /**
   * Carries a resource type and its URL as two separate strings.
   */
  public void onResource(String resouceType, String url) {

  }


  public void onStreak(PKStreakEntity data) {

  }

  /**
   * Groups the result, result countdown, streak and ranking medal data into a single call, so a
   * handler can react to all four together.
   */
  public void onResultSummary(PKResultEntity pkResultEntity, PKResultCDEntity pkResultCDEntity,
      PKStreakEntity pkStreakEntity, PKSubRankingMedalEntity pkSubRankingMedalEntity) {

  }
}
