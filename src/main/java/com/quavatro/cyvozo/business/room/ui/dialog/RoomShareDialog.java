/*
 * Bottom-sheet share dialog wrapping a share view, closed in two steps: dismiss asks the view to
 * close, and the view's onClosed callback actually dismisses the window. The dismissing flag links
 * the two steps, so repeated dismiss calls start the view's close only once, and onClosed without
 * a prior dismiss does nothing. While the user is in a room, show and both close steps tell the
 * room user-info manager whether a dialog is showing. Starting a share also closes the dialog
 * through the same path.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.view.RoomShareView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class RoomShareDialog extends CommonDialog implements RoomShareView.DialogCloseListener {
    private RoomShareView shareView;
    /**
     * True from the moment dismiss starts the view's close until onClosed finishes it.
     */
    private boolean dismissing;
    private RoomShareView.RecordItemListener recordItemListener;
    private boolean haveRecord;

    public RoomShareDialog(Activity context, boolean haveRecord) {
        super(context, R.style.RoomShareDialog);
        dismissing = false;
        setOwnerActivity(context);
        shareView = new RoomShareView(context);
        setContentView(shareView);
        shareView.setOnDialogCloseListener(this);
        this.haveRecord = haveRecord;
    }

    /**
     * Like the other constructor, but the record-item listener is given to the view and also kept
     * so dismiss can notify it.
     */
    public RoomShareDialog(Activity context, boolean haveRecord, RoomShareView.RecordItemListener onClickRecordItem) {
        super(context, R.style.RoomShareDialog);
        dismissing = false;
        setOwnerActivity(context);
        shareView = new RoomShareView(context);
        setContentView(shareView);
        shareView.setOnDialogCloseListener(this);
        shareView.setOnClickRecordItem(onClickRecordItem);
        recordItemListener = onClickRecordItem;
        this.haveRecord = haveRecord;
    }

    @Override
    protected void initDialogAttrs(Context context) {
        // Touching outside the dialog cancels it; the window is full width, fixed at the
        // dimens_dip_270 height and anchored to the bottom.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_270);
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
        // The owner activity is only set here when the context is an Activity; both constructors
        // also set it directly.
        if (context instanceof Activity) {
            Activity at = (Activity) context;
            this.setOwnerActivity(at);
        }
    }

    public void setShareType2(int type) {
        // Only this setter and setEnterKind skip the call when shareView is null; the others call
        // it directly.
        if (shareView != null) shareView.showShareDialog(type);
    }

    public void setEnterKind(String enter) {
        if (shareView != null) shareView.setEnter(enter);
    }

    public void setLiveModel(LiveModel model) {
        shareView.setCurrLiveModel(model);
    }

    public void setBeautyMark3(String beautyMark) {
        shareView.setBeautyMark(beautyMark);
    }

    public void setComeFromShareCount3(int comeFromShareCount) {
        shareView.setComeFromShareCount(comeFromShareCount);
    }

    @Override
    public void show() {
        super.show();

        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        // The listener is notified with 2 on every dismiss call, even repeated ones made while a
        // close is already in progress.
        if (recordItemListener != null) {
            recordItemListener.onRecordItemClick(2);
        }
        // Guard so the view's close sequence starts once per dismiss cycle.
        if (!dismissing) {
            dismissing = true;

            shareView.dismiss();

            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setDialogShowing(false);
            }
        }
    }

    @Override
    public void onClosed() {
        // Reacts only to a close that dismiss started; clearing the flag lets the dialog be shown
        // and dismissed again.
        if (dismissing) {
            dismissing = false;
            // super.dismiss closes the window, since this class's dismiss only starts the view's
            // close.
            super.dismiss();

            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setDialogShowing(false);
            }
        }
    }

    @Override
    public void onShareStarted() {
        // Goes through dismiss so the listener callback and the view's close sequence both run.
        dismiss();
    }
}
