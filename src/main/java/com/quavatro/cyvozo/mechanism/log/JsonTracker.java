/*
 * Passes a JSON payload to UmengStats as a send-gift success report, or as a failure report
 * carrying an error code and message.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.stats.UmengStats;

import org.json.JSONObject;

public class JsonTracker {

	public static void trackJson(JSONObject json) {
		UmengStats.reportSendGiftSuccess(json);
	}

	public static void trackJsonError(JSONObject json, String errCode, String errMsg) {
		UmengStats.reportSendGiftFailure(json, errCode, errMsg);
	}


}
