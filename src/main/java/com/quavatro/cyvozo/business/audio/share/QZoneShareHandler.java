/*
 * Reacts to QQ Zone share outcomes given to handleMessage. Type 1 shows a success toast and tracks
 * status "0". Types 2 and 4 show a cancel or failure toast, report through onShareResult and track
 * status "-1" with a reason, and any other type is ignored. A successful share also notifies the
 * room unless the shared RoomRecordShareTypeModel holds "record". trackResult takes the live id
 * and creator uid from the fragment's live model, then RoomManager's current live, then "0".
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

public class QZoneShareHandler extends AudioRoomShareListener {

	/**
	 * Label given to onShareResult. Tracking sends "qq_zone" and the room message sends
	 * zonePlatform, so three spellings go out for this one platform.
	 */
	private final String platform = "qqzone";
	private final String zonePlatform = "qzone";

	public QZoneShareHandler(AudioLiveRoomBaseFragment dialog) {
		super(dialog);
	}

	@Override
	public void handleMessage(int msgId, int type, int result, Object obj) {
		switch (type) {
		case 1:
			ToastUtil.show(AppContexts.getString4(R.string.share_success));
			trackResult("qq_zone", "0", "");
			// A null share type is not "record", so it also takes this branch. After the room is
			// notified the type is reset to "live", and the next share starts from that value
			// unless something sets it again.
			String action_type=RoomRecordShareTypeModel.getInstance().getShareType();
			if(!"record".equals(action_type)){
				RoomMessageSender.shareLive(zonePlatform, action_type);
				RoomRecordShareTypeModel.getInstance().setShareType("live");
				onShareResult(platform, String.valueOf(obj), "status_"
						+ result);
			}
			break;
		case 2:
			ToastUtil.show(AppContexts.getString4(R.string.share_cancel));
			onShareResult(platform, String.valueOf(obj), "status_" + result);
			trackResult("qq_zone", "-1", "分享取消");
			break;
		case 4:
			ToastUtil.show(AppContexts.getString4(R.string.share_failure));
			onShareResult(platform, String.valueOf(obj), "status_" + result);
			trackResult("qq_zone", "-1", "分享失败-原因未知");
			break;
		default:

			break;
		}

	}

	/**
	 * With a null fragment nothing is tracked. Ids fall back from the fragment's live model to
	 * RoomManager's current live and then to "0" and "0", so a result is still sent when no room
	 * is known.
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
