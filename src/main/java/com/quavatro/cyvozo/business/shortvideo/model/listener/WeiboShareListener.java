/*
 * Reports Weibo share results: code 1 sends success plus a status, code 2 a status plus a cancel
 * report, and code 4 only the cancel report with no status, while other codes are ignored.
 */
package com.quavatro.cyvozo.business.shortvideo.model.listener;

public class WeiboShareListener extends ShareListenerBase {

	private static final String TAG_NAME = WeiboShareListener.class.getSimpleName();
	private final String platform = "weibo";

	public WeiboShareListener() {}

	@Override
	public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

		switch (arg1) {
			case 1:
					reportShare("weibo", "0", "");
					reportStatus("weibo", String.valueOf(dataobj), "status_" + arg2);
				break;
			case 2:
				reportStatus("weibo", String.valueOf(dataobj), "status_" + arg2);
				reportShare("weibo", "-1", "分享取消");
				break;
			case 4:
				reportShare("weibo", "-1", "分享取消");
				break;
			default:
				break;
		}
	}
}
