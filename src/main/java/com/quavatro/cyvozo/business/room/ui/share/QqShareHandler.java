/*
 * Receives QQ share outcomes through MessageListener.handleMessage and reports each handled
 * outcome to ShareTracker through reportShare, tagged "qq". On success it also refreshes the room
 * view, hides its loading view and, unless the shared share type is "record", tells the room
 * socket about the share and resets that type to "live". Any arg1 other than 1, 2 or 4 is ignored.
 */
package com.quavatro.cyvozo.business.room.ui.share;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;

public class QqShareHandler extends ShareHandler {

    private final String platform = "qq";

    public QqShareHandler(RoomFragmentView dialog) {
        super(dialog);
    }

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
        // arg1: 1 success, 2 cancel, 4 failure
        switch (arg1) {
            case 1:
                if (dialog != null) {
                    dialog.onRefresh();
                }
                reportShare(platform, "0", "");
                dismissDialog();
                // The share type comes from the RoomRecordShareTypeModel singleton, so it is
                // whatever the caller stored before the share started.
                String shareType = RoomRecordShareTypeModel.getInstance().getShareType();
                if (!"record".equals(shareType)) {
                    RoomSocketSender.shareLiveByType(platform, shareType);
                    // Resetting to "live" after sending means the next share counts as live unless
                    // the caller sets another type first.
                    RoomRecordShareTypeModel.getInstance().setShareType("live");
                    onShareResult("qq", String.valueOf(dataobj), "status_" + arg2);
                    // The success toast and onShareResult run only for non-record shares; a
                    // "record" share succeeds silently apart from the report.
                    ToastUtils.show(ResourceUtils.getString(R.string.share_success));
                }
                break;

            case 2:
                onShareResult("qq", String.valueOf(dataobj), "status_" + arg2);
                reportShare(platform, "-1", "分享取消");
                ToastUtils.show(ResourceUtils.getString(R.string.share_cancel));
                break;

            case 4:
                onShareResult("qq", String.valueOf(dataobj), "status_" + arg2);
                reportShare(platform, "-1", "分享失败-原因未知");
                break;
        }
    }

    /**
     * Chooses which ids to report: the dialog's LiveModel and its creator if present, otherwise
     * RoomManager's current live and creator, otherwise "0" and 0. For example, with no dialog
     * model and no current live, a cancel sends ("0", 0, "qq", "-1", reason, role). Nothing is
     * sent when dialog is null.
     */
    public void reportShare(String from, String status, String reason) {
        if (dialog != null) {
            LiveModel mLiveModel = dialog.getLiveModel();
            if (mLiveModel == null) {
                if (RoomManager.ins().currentLive != null) {
                    ShareTracker.sendShareResult(RoomManager.ins().currentLive.id, RoomManager.ins().creator.id, from, status, reason, role);
                } else {
                    ShareTracker.sendShareResult("0", 0, from, status, reason, role);
                }
            } else {
                ShareTracker.sendShareResult(mLiveModel.id, mLiveModel.creator.id, from, status, reason, role);
            }
        }
    }
}
