/*
 * Shows a room red-packet dialog that starts with an unopened packet view and swaps to an opened
 * view once a gain result is known. showMessage stores the message, then either dismisses on
 * missing data, goes straight to the opened view for a message already opened with a gain result,
 * or fills the unopened view. showOpenedPacket detaches the unopened view, records hasOpened and
 * gainModel on the stored message, and replaces the content. On window detach, both views lose
 * their reference to the dialog and the red-packet manager's busy state is reset.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.entity.RoomRedPacketMessage;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketGainModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomRedPacketManager;
import com.quavatro.cyvozo.business.room.ui.view.RoomRedPacketOpenView;
import com.quavatro.cyvozo.business.room.ui.view.RoomRedPacketView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 房间红包领取对话框
 */
public class RoomRedPacketDialog extends CommonDialog {
    private static final String TAG = RoomRedPacketDialog.class.getSimpleName();
    /**
     * Handler bound to the constructing thread's looper; cancelAutoDismiss removes dismissTask
     * from it.
     */
    private Handler handler = new Handler();
    private RoomRedPacketMessage message = null;
    private RoomRedPacketOpenView openView;
    private RoomRedPacketView redPacketView;
    /**
     * Any exception thrown by dismiss is printed and swallowed.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            try {
                RoomRedPacketDialog.this.dismiss();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    public RoomRedPacketDialog(Context context) {
        super(context, R.style.room_redpacket_dialog);
        // The unopened view is the initial content and keeps a back-reference to this dialog until
        // it is replaced or the window detaches.
        redPacketView = new RoomRedPacketView(context);
        setContentView(redPacketView);
        redPacketView.setRoomRedPacketDialog(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (redPacketView != null) {
            redPacketView.setRoomRedPacketDialog(null);
            redPacketView = null;
        }
        if (openView != null) {
            openView.setRoomRedPacketDialog(null);
            openView = null;
        }

        // Runs on every detach, whichever view was showing.
        RoomRedPacketManager.getInstance().resetBusy();
    }

    public void showMessage(RoomRedPacketMessage message) {
        this.message = message;

        // The message is stored before this check, so a null or sender-less message still replaces
        // the previous one.
        if (message == null || message.fromUser == null) {
            dismiss();
            return;
        }

        // An opened message without a gain result falls through to the unopened view.
        if (message.hasOpened && message.gainModel != null) {
            showOpenedPacket(message.gainModel, message.fromUser, message.packetId);
        } else {
            redPacketView.setData(message.fromUser, message.packetId);
        }
    }

    private void cancelAutoDismiss() {
        handler.removeCallbacks(dismissTask);
    }

    public void showOpenedPacket(RedPacketGainModel gainModel, UserModel fromUser, int packetId) {
        // Any pending dismissTask is removed before the content is swapped.
        cancelAutoDismiss();
        if (redPacketView != null) {
            redPacketView.setRoomRedPacketDialog(null);
            redPacketView = null;
        }

        openView = new RoomRedPacketOpenView(getContext());
        openView.setRoomRedPacketDialog(this);
        // Precondition: showMessage has stored a non-null message, because it is written to here.
        message.hasOpened = true;
        message.gainModel = gainModel;
        setContentView(openView);
        openView.setData(gainModel, fromUser, packetId);
    }
}
