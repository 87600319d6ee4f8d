/*
 * Turns QQ share results into reports: arg1 1 reports state "0", 2 reports a cancel and 4 an
 * unknown-reason failure, each with a status of "status_" plus arg2, while other codes are
 * ignored.
 */
package com.quavatro.cyvozo.business.shortvideo.model.listener;

public class QqShareListener extends ShareListenerBase {

	private final String platform = "qq";

	public QqShareListener() {};

	@Override
	public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

		switch (arg1) {
			case 1:
					reportShare("qq", "0", "");
					reportStatus("qq", String.valueOf(dataobj), "status_" + arg2);
				break;
			case 2:
				reportStatus("qq", String.valueOf(dataobj), "status_" + arg2);
				reportShare("qq", "-1", "分享取消");
				break;
			case 4:
				reportStatus("qq", String.valueOf(dataobj), "status_" + arg2);
				reportShare("qq", "-1", "分享失败-原因未知");
				break;
			default:
				break;
		}
	}
}
