/*
 * Handles QQ share outcomes. Type 1 tracks status "0" and, unless the share type is "record",
 * notifies the room, resets the type to "live", reports through onShareResult and toasts success.
 * Type 2 reports, tracks and toasts a cancel, type 4 reports and tracks a failure with no toast,
 * and other types do nothing. One label, "qq", serves reporting, tracking and the room message.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class QqShareHandler extends AudioRoomShareListener {

	private final String platform = "qq";

	public QqShareHandler(AudioLiveRoomBaseFragment dialog) {
		super(dialog);
	}

	@Override
	public void handleMessage(int msgId, int type, int result, Object obj) {
		switch (type) {
		case 1:
			trackResult(platform, "0", "");
			String action_type=RoomRecordShareTypeModel.getInstance().getShareType();
			if(!"record".equals(action_type)){
				// The success toast sits inside this branch, so a recording share succeeds
				// silently, unlike QZoneShareHandler whose toast comes before the check.
				RoomMessageSender.shareLive(platform, action_type);
				RoomRecordShareTypeModel.getInstance().setShareType("live");
				onShareResult(platform, String.valueOf(obj), "status_"
						+ result);
				ToastUtil.show(AppContexts.getString4(R.string.share_success));
			}
			break;
		case 2:
			onShareResult(platform, String.valueOf(obj), "status_" + result);
			trackResult(platform, "-1", "分享取消");
			ToastUtil.show(AppContexts.getString4(R.string.share_cancel));
			break;
		case 4:
			onShareResult(platform, String.valueOf(obj), "status_" + result);
			trackResult(platform, "-1", "分享失败-原因未知");
			break;
		default:
			break;
		}
	}

	/**
	 * Same id lookup as the other handlers: the fragment's live model, then RoomManager's current
	 * live, then "0" and "0". A null fragment skips tracking.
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
