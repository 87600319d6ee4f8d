/*
 * Drives the guard count view and the gold account view of a room. onBindView looks both up in the
 * root view and must run before the other methods, since they dereference these views without null
 * checks. showGuard and hideGuard toggle the two views together, and the update methods feed them
 * creator and live IDs. setPanelVisible disables the account view while a panel shows in landscape
 * or in multi-live rooms, and restores it when the panel hides.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.guard.track.GuardTrackLogger;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.view.RoomAccountView;
import com.quavatro.cyvozo.business.room.ui.view.RoomGuardView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class GuardModule extends BaseRoomModule {
  private RoomGuardView guardView;
  private RoomAccountView accountView;

  public GuardModule(@NonNull RoomFragment fragment) {
    super(fragment);
  }

  @Override
  public void onBindView(@NonNull View rootView) {
    guardView = (RoomGuardView) rootView.findViewById(R.id.guard_count_container);
    accountView = (RoomAccountView) rootView.findViewById(R.id.gold_count_container);
    // Starts as "live"; updateAccount switches it to "room" once a non-null creator has been
    // bound.
    accountView.source = "live";
  }

  public void showGuard() {
    accountView.show();
    guardView.setVisibility(View.VISIBLE);
  }

  public void hideGuard() {
    accountView.hide();
    guardView.setVisibility(View.GONE);
  }

  public void updateGuard(UserModel creator) {
    LiveModel model = getLiveModel();
    // Needs a non-null creator and a current live model; a null from getLiveModel makes this line
    // throw NullPointerException.
    guardView.setData(creator.id, model.id, GuardTrackLogger.getLiveType(model));
    guardView.loadGuardStar(creator.id);
  }

  public void updateAccount(UserModel creator, LiveModel model) {
    if (creator != null) {
      accountView.bindCreator(creator.id, model);
      accountView.source = "room";
    }
  }

  public void setPanelVisible(boolean showPop) {
    if (showPop) {
      LiveModel liveModel = getLiveModel();
      // 直播且是横屏 || 连麦
      if (isLandscape() || (liveModel != null && liveModel.isMultiLive())) {
        accountView.setEnabled(false);
      }
    } else {
      // Hiding the panel always restores full opacity and re-enables the view, whatever the room
      // type.
      accountView.setAlpha(1f);
      accountView.setEnabled(true);
    }
  }
}
