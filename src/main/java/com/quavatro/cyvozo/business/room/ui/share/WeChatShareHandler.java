/*
 * Receives WeChat share outcomes. On each message it first reads the scene from WxShareHelper,
 * which picks the tracking tag ("weixin" or "weixin_zone"), the socket platform ("wechat" or
 * "moments") and the channel passed to onShareResult. The negative codes -5, -3 and -1 are only
 * reported, with the error name as the reason. On success it refreshes the view, hides loading
 * and, for non-record shares, sets the share type from arg2 before notifying the socket. Codes 2,
 * 4 and 3 call onShareResult and then report.
 */
package com.quavatro.cyvozo.business.room.ui.share;

import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WeChatShareHandler extends ShareHandler {

    private final String wechatPlatform = "wechat";
    private final String momentsPlatform = "moments";
    private String shareChannel = "wechat_friends";

    public WeChatShareHandler(RoomFragmentView dialog) {
        super(dialog);
    }

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

        // share scene: 1 is the timeline, anything else is a friend chat
        switch (WxShareHelper.getInstance(dialog.getActivity2()).shareTo) {
            case 0:
            default:
                // shareChannel is a field rewritten on every message, so it always matches the
                // latest call.
                shareChannel = "wechat_friends";
                break;
            case 1:
                shareChannel = "wechat_timeline";
                break;
        }

        // Example: shareTo 1 gives "wechat_timeline", so friend is false, tracking uses
        // "weixin_zone" and the socket gets "moments".
        boolean friend = shareChannel.equals("wechat_friends");
        switch (arg1) {
            // Negative codes neither refresh the view, dismiss loading nor call onShareResult;
            // they only send a failure report.
            case -5:
                reportShare(friend ? "weixin" : "weixin_zone", "-1", "BaseResp.ErrCode.ERR_UNSUPPORT");
                break;
            case -3:
                reportShare(friend ? "weixin" : "weixin_zone", "-1", "BaseResp.ErrCode.ERR_SENT_FAILED");
                break;
            case -1:
                reportShare(friend ? "weixin" : "weixin_zone", "-1", "BaseResp.ErrCode.ERR_COMM");
                break;
            case 1:
                if (dialog != null) {
                    dialog.onRefresh();
                }
                reportShare(friend ? "weixin" : "weixin_zone", "0", "");
                dismissDialog();
                String shareType = RoomRecordShareTypeModel.getInstance().getShareType();
                // Unlike the other handlers, the type is replaced before sending: arg2 of 1 stores
                // "hq", anything else "live", and the socket receives the new value rather than
                // the one just read; an "hq" type then stays stored after the share.
                if (!"record".equals(shareType)) {
                    if (arg2 == 1) {
                        RoomRecordShareTypeModel.getInstance().setShareType("hq");
                    } else {
                        RoomRecordShareTypeModel.getInstance().setShareType("live");
                    }
                    RoomSocketSender.shareLiveByType((friend) ? "wechat" : "moments", RoomRecordShareTypeModel.getInstance().getShareType());
                    onShareResult(shareChannel, String.valueOf(dataobj), "status_" + arg2);
                }
                break;

            case 2:
                onShareResult(shareChannel, String.valueOf(dataobj), "status_" + arg2);
                reportShare(friend ? "weixin" : "weixin_zone", "-1", "分享取消");
                break;
            case 4:
                onShareResult(shareChannel, String.valueOf(dataobj), "status_" + arg2);
                reportShare(friend ? "weixin" : "weixin_zone", "-1", "分享失败-原因未知");
                break;
            case 3:
                onShareResult(shareChannel, String.valueOf(dataobj), "status_" + arg2);
                // Code 3 gets its own reason text marking an authorization failure, separate from
                // the generic failure of code 4.
                reportShare(friend ? "weixin" : "weixin_zone", "-1", "分享授权失败");
                break;
        }
    }

    /**
     * Same fallback order as the other handlers: the dialog's LiveModel, then RoomManager's
     * current live and creator, then "0" and 0; no report is sent without a dialog.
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
