/*
 * Receives Weibo share outcomes and reports them to ShareTracker tagged "weibo". Success refreshes
 * the room view, hides its loading view and, unless the share type is "record", notifies the room
 * socket and resets the type to "live". This handler shows no toasts, and failure (4) only
 * reports, without calling onShareResult. Other arg1 values are ignored.
 */
package com.quavatro.cyvozo.business.room.ui.share;

import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;

public class WeiboShareHandler extends ShareHandler {

    private final String weiboPlatform = "weibo";

    public WeiboShareHandler(RoomFragmentView dialog) {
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
                reportShare(weiboPlatform, "0", "");
                dismissDialog();
                String shareType = RoomRecordShareTypeModel.getInstance().getShareType();
                // For a "record" share, the socket call, the reset to "live" and onShareResult are
                // all skipped; only the report and the view updates above happen.
                if (!"record".equals(shareType)) {
                    RoomSocketSender.shareLiveByType(weiboPlatform, shareType);
                    RoomRecordShareTypeModel.getInstance().setShareType("live");
                    onShareResult("weibo", String.valueOf(dataobj), "status_" + arg2);
                }
                break;

            case 2:
                onShareResult("weibo", String.valueOf(dataobj), "status_" + arg2);
                reportShare(weiboPlatform, "-1", "分享取消");
                break;

            case 4:
                // Unlike cancel, failure skips onShareResult, so overriding that hook will not see
                // Weibo failures.
                reportShare(weiboPlatform, "-1", "分享失败");
                break;
        }
    }

    /**
     * Picks ids in order: the dialog's LiveModel and creator, then RoomManager's current live,
     * then "0" and 0; skipped entirely when dialog is null.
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
