/*
 * Shows a full-screen dialog holding a RoomRecordShareView built from the recorded video and audio
 * paths and a share entity. Closing takes two steps: dismiss() marks the dialog as closing and
 * asks the view to dismiss and release. The view then reports back through onClosed(), which
 * performs the real Dialog dismissal. While the user is in a room, show() and the close path set
 * RoomUserInfoManager's share-dialog flag, and starting a share closes the dialog the same way.
 */
package com.quavatro.cyvozo.business.room.share.record;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.view.RoomShareView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class RoomRecordShareDialog extends CommonDialog implements RoomShareView.DialogCloseListener {

    /**
     * True from dismiss() until onClosed(). Repeat dismiss calls are ignored, and onClosed does
     * nothing unless a close is pending.
     */
    private boolean isClosing;
    private RoomRecordShareView shareView;

    public RoomRecordShareDialog(Activity context, String videoPath, String audioPath, RecordShareEntity entity) {
        super(context, R.style.RoomRecordShareDialog);
        this.isClosing = false;
        setOwnerActivity(context);
        this.shareView = new RoomRecordShareView(context, context, videoPath, audioPath, entity);
        setContentView(this.shareView);
        // Registered so the view can call onClosed and onShareStarted back on this dialog.
        this.shareView.setOnDialogCloseListener(this);
    }

    @Override // com.quavatro.cyvozo.base.ui.dialog.CommonDialog
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            // The window takes the full screen size, anchored to the top and centred horizontally.
            wl.height = DensityUtils.getScreenHeight(getContext());
            wl.width = DensityUtils.getScreenWidth(getContext());
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            window.setAttributes(wl);
            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
        }
    }

    public void setLiveModel(LiveModel liveModel) {
        this.shareView.setCurrLiveModel(liveModel);
    }

    @Override // android.app.Dialog
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setShareDialogShowing(true);
        }
    }

    @Override // android.app.Dialog
    public void dismiss() {
        // the view closes first and then reports back through onClosed()
        if (!this.isClosing) {
            this.isClosing = true;
            this.shareView.dismissAndRelease();
            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setShareDialogShowing(false);
            }
        }
    }

    @Override // com.quavatro.cyvozo.business.room.ui.view.RoomShareView.DialogCloseListener
    public void onClosed() {
        if (this.isClosing) {
            this.isClosing = false;
            // super.dismiss() is the actual Dialog dismissal. Calling this.dismiss() here would,
            // with isClosing already reset, only start another close through the view.
            super.dismiss();
            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setShareDialogShowing(false);
            }
        }
    }

    @Override // com.quavatro.cyvozo.business.room.ui.view.RoomShareView.DialogCloseListener
    public void onShareStarted() {
        dismiss();
    }

    public void release() {
        // Releases the view's resources without closing the dialog, and does nothing when there is
        // no view.
        if (this.shareView != null) {
            this.shareView.release();
        }
    }
}
