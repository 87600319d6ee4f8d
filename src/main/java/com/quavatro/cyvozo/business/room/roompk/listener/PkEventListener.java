/*
 * Callback contract for five PK events: friend invitations, invite rejections, PK start,
 * new-feature reminders and raw messages; PkEventAdapter gives each an empty default.
 */
package com.quavatro.cyvozo.business.room.roompk.listener;

import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingRejectEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PkNewFunRemider;

public interface PkEventListener {

  void onInvitedFriends(InvitedFriendsEntity data);

  void onInvitingReject(InvitingRejectEntity rejectEntity);

  void onPkStart(PKStartEntity model);

  void onPkNewFunReminder(PkNewFunRemider pkNewFunRemider);

  void onPkMessage(String data);
}
