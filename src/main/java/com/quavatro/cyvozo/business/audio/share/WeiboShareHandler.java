/*
 * Turns Weibo share callbacks from an audio live room into tracking reports and, on success, a
 * room socket message naming the share type. handleMessage picks the outcome from arg1, and
 * reportShareResult finds the live and creator ids to attach.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class WeiboShareHandler extends BaseShareHandler {
    private final String platform2;

    public WeiboShareHandler(AudioLiveRoomBaseFragment audioLiveRoomBaseFragment) {
        super(audioLiveRoomBaseFragment);
        platform2 = "weibo";
    }

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object data) {
        // Only arg1 picks the case: 1 is success, 2 and 4 are cancellation, and other codes do
        // nothing.
        switch (arg1) {
            case 1:
                reportShareResult("weibo", "0", "");
                String shareType = RoomRecordShareTypeModel.getInstance().getShareType();
                // A "record" share sends nothing to the room; any other type is broadcast, then
                // reset to "live".
                if (!"record".equals(shareType)) {
                    RoomSocketSender.shareLiveByType("weibo", shareType);
                    RoomRecordShareTypeModel.getInstance().setShareType("live");
                    reportShare("weibo", String.valueOf(data), "status_" + arg2);
                    return;
                }
                return;
            case 2:
                // The status tag is built from arg2, so arg2 of 3 gives "status_3".
                reportShare("weibo", String.valueOf(data), "status_" + arg2);
                reportShareResult("weibo", "-1", "分享取消");
                return;
            case 4:
                reportShareResult("weibo", "-1", "分享取消");
                return;
            default:
                return;
        }
    }

    public void reportShareResult(String platform, String status, String errorMsg) {
        // Without a fragment nothing is reported.
        if (this.fragment != null) {
            LiveModel liveModel = this.fragment.getLiveModel();
            // Ids come from the fragment's live model, then RoomManager's current live, and
            // otherwise both default to "0".
            if (liveModel == null) {
                if (RoomManager.ins().currentLive != null) {
                    ShareTracker.trackShareResult(status, errorMsg, RoomManager.ins().currentLive.id, String.valueOf(RoomManager.ins().creator.id), platform);
                } else {
                    ShareTracker.trackShareResult(status, errorMsg, "0", "0", platform);
                }
            } else {
                ShareTracker.trackShareResult(status, errorMsg, liveModel.id, String.valueOf(liveModel.creator.id), platform);
            }
        }
    }
}
