/*
 * Receives Qzone share outcomes and mirrors the QQ handler, with two differences: a toast is shown
 * for success, cancel and failure alike, and the success toast appears before the record check, so
 * "record" shares get it too. Each handled outcome goes to ShareTracker via reportShare; on
 * success the room view is refreshed, the loading view hidden and, for non-record shares, the
 * socket is told and the share type is reset to "live". Other arg1 values are ignored.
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

public class QzoneShareHandler extends ShareHandler {

    private final String qqzonePlatform = "qqzone";
    private final String qzonePlatform = "qzone";

    public QzoneShareHandler(RoomFragmentView dialog) {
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
                ToastUtils.show(ResourceUtils.getString(R.string.share_success));
                // Three distinct platform strings are in play: "qq_zone" for tracking, "qzone" for
                // the socket and "qqzone" for onShareResult; changing one leaves the others
                // untouched.
                reportShare("qq_zone", "0", "");
                dismissDialog();
                String shareType = RoomRecordShareTypeModel.getInstance().getShareType();
                if (!"record".equals(shareType)) {
                    RoomSocketSender.shareLiveByType("qzone", shareType);
                    // After a non-record share succeeds, the global share type returns to "live"
                    // for the next share.
                    RoomRecordShareTypeModel.getInstance().setShareType("live");
                    onShareResult("qqzone", String.valueOf(dataobj), "status_" + arg2);
                }
                break;

            case 2:
                ToastUtils.show(ResourceUtils.getString(R.string.share_cancel));
                onShareResult("qqzone", String.valueOf(dataobj), "status_" + arg2);
                reportShare("qq_zone", "-1", "分享取消");
                break;

            case 4:
                ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                onShareResult("qqzone", String.valueOf(dataobj), "status_" + arg2);
                reportShare("qq_zone", "-1", "分享失败-原因未知");
                break;
        }
    }

    /**
     * Same id fallback as the QQ handler: the dialog's LiveModel, then RoomManager's current live,
     * then "0" and 0; nothing is sent without a dialog.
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
