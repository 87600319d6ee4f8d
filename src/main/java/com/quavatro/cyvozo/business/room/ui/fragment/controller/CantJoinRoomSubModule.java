/*
 * Shows a blocking notice when a CheckButtonEvent named CANT_JOIN_ROOM arrives, then closes the
 * room through the fragment. The module listens on the default EventBus only between onStart and
 * onStop, so events posted while it is stopped are not seen. Once the notice appears, the user is
 * flagged as forbidden in RoomUserInfoManager. The room then closes on whichever comes first: the
 * confirm button, a first Back press, or a five-second timeout.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.LifecycleHandler;
import com.quavatro.cyvozo.mechanism.event.CheckButtonEvent;

import de.greenrobot.event.EventBus;

public class CantJoinRoomSubModule extends BaseRoomModule {

    public CantJoinRoomSubModule(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(CheckButtonEvent event) {
        String chickName = event.getCheckButton();

        // Without an activity there is no window to host the dialog, so the event is dropped.
        if (getRoomActivity() == null) {
            return;
        }

        if (chickName.equals("CANT_JOIN_ROOM")) {
            InkeDialogOneButton tipDialog = InkeDialogOneButton.newInstance(this.getRoomActivity());
            tipDialog.setContent("你被禁止进入此直播间");
            // The dialog cannot be cancelled or closed by an outside touch, so the only exits are
            // the confirm button, the key listener and the timer below.
            tipDialog.setCancelable(false);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.show();

            RoomUserInfoManager.getInstance().setForbidden(true);

            tipDialog.setOnConfirmListener(dialog -> {
                dialog.dismiss();
                closeRoom();
            });

            tipDialog.setOnKeyListener((dialog, keyCode, event1) -> {
                boolean consumed = false;
                // Only the initial Back press (repeat count 0) closes the room; held-key repeats
                // and other keys are left unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event1.getRepeatCount() == 0) {
                    dialog.dismiss();
                    closeRoom();
                    consumed = true;
                }
                return consumed;
            });

            // After 5000 ms the room closes even if the user never answers; an exception from
            // dismiss is swallowed so closeRoom still runs.
            new LifecycleHandler(this)
                    .postDelayed(
                            () -> {
                                try {
                                    tipDialog.dismiss();
                                } catch (Exception e) {
                                }
                                closeRoom();
                            },
                            5000);
        }
    }

    private void closeRoom() {
        fragment.onRoomClosed();
    }
}
