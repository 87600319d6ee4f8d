/*
 * Builds three kinds of tracking record and sends each with Trackers.sendTrackData.
 * trackShareAction stamps the current time and keeps it in the static lastTimestamp, which links
 * each later result to an action. resolveRole maps the viewer to "liver", "manager" or "user".
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareResult;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class ShareTracker {
	/**
	 * Shared by all callers and overwritten by every trackShareAction, so if shares interleave,
	 * results take the latest action's time.
	 */
	public static String lastTimestamp;

	public static void trackShareClick(String liveId, String enter) {
		TrackShareClick trackShareClick = new TrackShareClick();
		trackShareClick.obj_id = liveId;
		trackShareClick.enter = enter;
		Trackers.sendTrackData(trackShareClick);
	}

	/**
	 * Method Description：分享动作，记录时间戳
	 */
	public static void trackShareAction(String type, String stage, String liveId,
	                                    String uid, String role, String platform, String method) {
		TrackShareAction trackShareAction = new TrackShareAction();
		trackShareAction.type = type;
		trackShareAction.stage = stage;
		trackShareAction.obj_id = liveId;
		trackShareAction.obj_uid = uid;
		trackShareAction.role = role;
		trackShareAction.platform = platform;
		trackShareAction.method = method;
		trackShareAction.timestamp = String.valueOf(System.currentTimeMillis());
		lastTimestamp = trackShareAction.timestamp;
		Trackers.sendTrackData(trackShareAction);
	}

	/**
	 * Method Description：分享结果
	 */
	public static void trackShareResult(String status, String errorMsg,
	                                    String liveId, String uid, String platform) {
		TrackShareResult trackShareResult = new TrackShareResult();
		trackShareResult.status = status;
		trackShareResult.errmsg = errorMsg;
		trackShareResult.obj_id = liveId;
		trackShareResult.obj_uid = uid;
		trackShareResult.platform = platform;
		// No new time is taken: the value from the last trackShareAction is reused, and it is null
		// if no action has been tracked yet.
		trackShareResult.timestamp = lastTimestamp;
		Trackers.sendTrackData(trackShareResult);
	}

	/**
	 * Method Description: 判断角色
	 */
	public static String resolveRole(LiveModel liveModel, boolean isManager) {
		// A creator match comes before isManager, so with creator id 42 and current uid 42 the
		// role is "liver" even when isManager is true. A null liveModel or creator goes straight
		// to the isManager check.
		String role = "user";
		if (null != liveModel && null != liveModel.creator && liveModel.creator.id == UserManager.getInstance().getUid()) {
			role = "liver";
		} else {
			if (isManager) {
				role = "manager";
			} else {
				role = "user";
			}
		}
		return role;
	}
}
