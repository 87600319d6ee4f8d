/*
 * Reports QQ Zone share results the same way as the QQ listener, using "qq_zone" for share reports
 * and "qqzone" for status reports.
 */
package com.quavatro.cyvozo.business.shortvideo.model.listener;

import com.quavatro.cyvozo.business.room.message.RoomSocketSender;

public class QzoneShareListener extends ShareListenerBase {

	private final String platform = "qqzone";
	private final String shareTag = "qzone";

	public QzoneShareListener() {};

	@Override
	public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

		switch (arg1) {
			case 1:
				// Only a result code of 1 also notifies the room socket with the "qzone" tag, and
				// it does so before reporting.
				RoomSocketSender.shareLiveDefault(shareTag);
				reportShare("qq_zone", "0", "");
				reportStatus("qqzone", String.valueOf(dataobj), "status_" + arg2);
				break;
			case 2:
				reportStatus("qqzone", String.valueOf(dataobj), "status_" + arg2);
				reportShare("qq_zone", "-1", "分享取消");
				break;
			case 4:
				reportStatus("qqzone", String.valueOf(dataobj), "status_" + arg2);
				reportShare("qq_zone", "-1", "分享失败-原因未知");
				break;
			default:
				break;
		}
	}
}
