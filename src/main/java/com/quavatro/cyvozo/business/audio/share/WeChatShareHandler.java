/*
 * Handles WeChat share outcomes for both chats and Moments. Each call first reads WxShareHelper's
 * shareTo for the fragment's activity to pick the target. A second switch on type then decides
 * whether to notify the room, report through onShareResult and track, or only track. No toasts are
 * shown here, and tracking ids come from trackResult's fallback chain.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WeChatShareHandler extends AudioRoomShareListener {

	private final String wechatPlatform = "wechat";
	private final String momentsPlatform = "moments";
	/**
	 * Rewritten at the start of every handleMessage, so its value only reflects the latest call.
	 */
	private String shareTarget = "wechat_friends";

	public WeChatShareHandler(AudioLiveRoomBaseFragment dialog) {
		super(dialog);
	}

	@Override
	public void handleMessage(int msgId, int type, int result, Object obj) {
		// fragment is used here without a null test, so it must be set before messages arrive.
		// shareTo 1 means the timeline; 0 and any other value fall back to friends.
		switch (WxShareHelper.getInstance(fragment.getActivity()).shareTo) {
		case 0:
			shareTarget = "wechat_friends";
			break;
		case 1:
			shareTarget = "wechat_timeline";
			break;
		default:
			shareTarget = "wechat_friends";
			break;
		}
		// share2WX picks a pair of labels: "weixin" and "wechat" for friends, "weixin_zone" and
		// "moments" for the timeline. onShareResult gets shareTarget itself.
		boolean share2WX = false;
		if (shareTarget.equals("wechat_friends")) {
			share2WX = true;
		} else {
			share2WX = false;
		}
		switch (type) {
		case 1:
			trackResult(share2WX ? "weixin"
					: "weixin_zone", "0", "");
			// A recording share is tracked but neither sent to the room nor reported. Any other
			// type, null included, notifies the room and resets the type to "live".
			String action_type=RoomRecordShareTypeModel.getInstance().getShareType();
			if(!"record".equals(action_type)){
				RoomMessageSender.shareLive(share2WX ? wechatPlatform : momentsPlatform, action_type);
				RoomRecordShareTypeModel.getInstance().setShareType("live");
				onShareResult(shareTarget, String.valueOf(obj), "status_"
						+ result);
			}
			break;
		case 2:
			onShareResult(shareTarget, String.valueOf(obj), "status_"
					+ result);
			trackResult(share2WX ? "weixin"
					: "weixin_zone", "-1", "分享取消");
			break;
		// Type 3 is handled only in this handler; the QQ handlers ignore it.
		case 3:
			onShareResult(shareTarget, String.valueOf(obj), "status_"
					+ result);
			trackResult(share2WX ? "weixin"
					: "weixin_zone", "-1", "分享授权失败");
			break;
		case 4:
			onShareResult(shareTarget, String.valueOf(obj), "status_"
					+ result);
			trackResult(share2WX ? "weixin"
			: "weixin_zone", "-1", "分享失败-原因未知");
			break;
		// These three negative types are only tracked, with no onShareResult. The errmsg text
		// names the matching WeChat SDK BaseResp error code.
		case -1:
			trackResult(share2WX ? "weixin"
					: "weixin_zone", "-1", "BaseResp.ErrCode.ERR_COMM");
			break;
		case -3:
			trackResult(share2WX ? "weixin"
					: "weixin_zone", "-1", "BaseResp.ErrCode.ERR_SENT_FAILED");
			break;
		case -5:
			trackResult(share2WX ? "weixin"
					: "weixin_zone", "-1", "BaseResp.ErrCode.ERR_UNSUPPORT");
			break;
		default:
			break;
		}
	}

	/**
	 * Looks in the fragment's live model first, then RoomManager's current live, then uses "0" and
	 * "0". A null fragment sends nothing.
	 */
	public void trackResult(String platform, String statu, String errmsg) {
		if(fragment!=null){
			LiveModel mLiveModel = fragment.getLiveModel();
			if(mLiveModel==null){
				if(RoomManager.ins().currentLive!=null){
					ShareTracker.trackShareResult(statu, errmsg, RoomManager.ins().currentLive.id, String.valueOf(RoomManager.ins().creator.id), platform);
				}else{
					ShareTracker.trackShareResult(statu, errmsg, "0", "0", platform);
				}
			}else{
				ShareTracker.trackShareResult(statu, errmsg, mLiveModel.id, String.valueOf(mLiveModel.creator.id), platform);
			}
		}
	}

}
