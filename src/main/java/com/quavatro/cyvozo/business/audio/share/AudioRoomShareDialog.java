/*
 * Hosts an AudioRoomShareView in a bottom-sheet dialog and closes it in one of two ways. An
 * animated dismiss sets isDismissing, calls shareView.hide() and leaves the dialog open. The real
 * super.dismiss() happens later in onDismissRequested, which acts only while isDismissing is set.
 * onClose from the view records whether to animate before calling dismiss(). The view also
 * receives the dialog's dismiss events. While in a room, show and dismiss update the shared
 * UserInfoDialogState flag. The constructor requires an Activity context.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.UserInfoDialogState;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;

public class AudioRoomShareDialog extends CustomBottomSheetDialog implements AudioRoomShareView.ShareDialogCloseListener {
    private static final String TAG = AudioRoomShareDialog.class.getSimpleName();

    private AudioRoomShareView shareView;
    /**
     * Stays true from the start of an animated hide until onDismissRequested. This blocks repeated
     * dismiss calls in between.
     */
    private boolean isDismissing = false;

    /**
     * Written by onClose and read by dismiss(). It defaults to the animated path.
     */
    private volatile boolean dismissWithAnim = true;

    public AudioRoomShareDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        setOwnerActivity((Activity) context);

        shareView = new AudioRoomShareView(context);
        shareView.setBackgroundResource(R.drawable.room_share_view_background);
        // Lets the view ask the dialog to close through onClose and onDismissRequested.
        shareView.setOnDialogCloseListener(this);
        setContentView(shareView);
        // The view is told when the dialog has actually been dismissed.
        setOnDismissListener(shareView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Calls show() on the share view, if one exists.
     */
    public void closeShareView() {
        if (shareView != null) {
            shareView.show();
        }
    }

    public void setEnterKind(String enterKind) {
        if (shareView != null) {
            shareView.setEnter(enterKind);
        }
    }

    public void setRecordMode(boolean isRecord) {
        if (shareView != null) {
            shareView.setRecord(isRecord);
        }
    }

    public void setLiveModel(LiveModel liveModel) {
        // Unlike the neighbouring setters this has no null check; it relies on the view created in
        // the constructor.
        this.shareView.setCurrLiveModel(liveModel);
    }

    public void setComeFromShareCount2(int comeFromShareCount2) {
        this.shareView.setComeFromShareCount(comeFromShareCount2);
    }

    public void setHideAction2(boolean hideAction2) {
        if (this.shareView != null) {
            this.shareView.setHideAction(hideAction2);
        }
    }

    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(true);
        }
    }

    public void dismiss() {
        // Ignores the call while an animated hide is still pending.
        if (!isDismissing) {
            if (dismissWithAnim) {
                isDismissing = true;
                // The dialog window stays up here; onDismissRequested finishes the close.
                shareView.hide();
            } else {
                // Hides the view first, then closes at once with no pending state left behind.
                shareView.setVisibility(View.INVISIBLE);
                super.dismiss();
                isDismissing = false;
            }
            // The flag is cleared on both paths, so on the animated path it drops before the
            // window actually closes.
            if (RoomManager.ins().isInRoom) {
                UserInfoDialogState.getInstance().setDialogShowing(false);
            }
        }
    }

    @Override
    public void onDismissRequested() {
        // Without a pending animated dismiss this callback does nothing, so a stray request cannot
        // close the dialog.
        if (isDismissing) {
            isDismissing = false;
            super.dismiss();
            if (RoomManager.ins().isInRoom) {
                UserInfoDialogState.getInstance().setDialogShowing(false);
            }
        }
    }

    @Override
    public void onClose(boolean withAnim) {
        // Must be stored before dismiss(), which reads it to choose the path.
        dismissWithAnim = withAnim;
        dismiss();
    }
}
