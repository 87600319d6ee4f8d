/*
 * Bottom share sheet that hosts a ChannelShareView filled with the title, subtitle, picture and
 * share URL given to the constructor. Closing takes two steps: dismiss asks the view to close, and
 * the view later calls onDialogClosed, which is where the window is really dismissed. The
 * dismissed flag links those two calls, and while the user is in a room the RoomUserInfoManager is
 * enabled on show and disabled on close.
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
import com.quavatro.cyvozo.business.room.ui.view.ChannelShareView;

public class ChannelShareDialog extends CommonDialog implements ChannelShareView.DialogCloseListener {
    /**
     * True between a dismiss request and the view's close callback; it blocks repeated dismiss
     * calls and callbacks that no dismiss asked for.
     */
    private boolean dismissed = false;

    private ChannelShareView.OnRecordItemClickListener shareTypeListener;

    private ChannelShareView shareView;

    private boolean haveRecord = false;

    public ChannelShareDialog(final Activity activity, final boolean haveRecord, final String title, final String subTitle, final String picUrl, final String shareUrl) {

        super(activity, R.style.RoomShareDialog);
        this.setOwnerActivity(activity);
        shareView = new ChannelShareView(activity);
        this.setContentView(shareView);
        shareView.setOnDialogCloseListener(this);
        shareView.setmTitle(title);
        shareView.setmSubtitle(subTitle);
        shareView.setPicUrl(picUrl);
        shareView.setShareUrl(shareUrl);
        this.haveRecord = haveRecord;
    }


    @Override
    protected void initDialogAttrs(final Context outerContext) {
        setCanceledOnTouchOutside(true);
        final Window window = this.getWindow();
        final WindowManager.LayoutParams param = window.getAttributes();
        param.height = (int) outerContext.getResources().getDimension(R.dimen.dimens_dip_270);
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
        if (outerContext instanceof Activity) {
            this.setOwnerActivity((Activity) outerContext);
        }
    }


    public void setShareType(final int type) {
        if (shareView != null) {
            shareView.show(type);
        }
    }

    public void setEnterKind(final String enterKind) {
        if (shareView != null) {
            shareView.setEnter(enterKind);
        }
    }

    @Override
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setEnabled(true);
        }
    }

    @Override
    public void dismiss() {
        if (shareTypeListener != null) {
            // If a record listener is set, it is told 2 on every dismiss call, even a repeated one
            // that the flag below ignores.
            shareTypeListener.onRecordItemClick(2);
        }
        // 先关闭分享视图，对话框在 onDialogClosed 中真正关闭
        if (!dismissed) {
            dismissed = true;
            shareView.dismiss();
            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setEnabled(false);
            }
        }
    }

    @Override
    public void onDialogClosed() {
        // Ignored unless dismiss ran first; clearing the flag lets a later dismiss start the close
        // sequence again.
        if (dismissed) {
            dismissed = false;
            super.dismiss();
            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setEnabled(false);
            }
        }
    }

    @Override
    public void onShareStart() {
        // Starting a share closes the sheet through the same two-step dismiss.
        this.dismiss();
    }
}
