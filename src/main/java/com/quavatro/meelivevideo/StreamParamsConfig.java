/*
 * Builds the stream size and start bitrate from a JSON config string, the requested quality level
 * and the host type, then applies orientation. When the inputs are empty or parsing fails, it
 * falls back to 720×1280 at 2 048 000 bps.
 */
package com.quavatro.meelivevideo;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamParamsConfig{
	public	enum LIVE_LEVEL {
		STANDARD,// 标清
		HIGH,// 高清
		ULTRA// 超清
	}
	public	enum ORIENTATION{
		PORTRAIT,// surface portrait
		HORIZONTAL
	}

	int	mVideoWidth;
	int	mVideoHeight;
	int	mInitVideoBitrate;
	LIVE_LEVEL mLevel;
	ORIENTATION mOrientation;

	/**
	 * Everything is computed here once; the getters only return the stored results.
	 */
	public StreamParamsConfig(LIVE_LEVEL level, String host_type,
							  String stream_param, ORIENTATION orientation) {

		SetScreenLive(level, host_type, stream_param, orientation);
	}

	private void SetScreenLive(LIVE_LEVEL level, String host_type,
			String stream_param, ORIENTATION orientation) {

		// The defaults overwrite all three values, including any that parse set before it failed.
		if (TextUtils.isEmpty(stream_param) || TextUtils.isEmpty(host_type)
				|| !parse(level, host_type, stream_param)) {
			 mInitVideoBitrate = 2048000;
			 mVideoWidth = 720;
			 mVideoHeight = 1280;
		}

		// The swap applies to both parsed and default values, so the default becomes 1280×720.
		if (orientation == ORIENTATION.HORIZONTAL) {
			 int temp = mVideoWidth;
			 mVideoWidth = mVideoHeight;
			 mVideoHeight = temp;
		}

		mLevel = level;
		mOrientation = orientation;



	}
	/**
	 * Expects dm_error 0, then config.game_video_publish, an array of entries with a type and a
	 * config list. Only ULTRA and HIGH can match, so STANDARD always returns false and takes the
	 * defaults. A missing key throws JSONException, which is logged and gives false.
	 */
	private boolean parse(LIVE_LEVEL level, String live_type, String result) {
		boolean parsed =false;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("dm_error") == 0) {
					JSONObject configObject = jsonObject.getJSONObject("config");
					if (configObject != null) {
						JSONArray gamePublishArray = configObject
								.getJSONArray("game_video_publish");
						for (int i = 0; i < gamePublishArray.length(); i++) {
							JSONObject itemGame = gamePublishArray
									.getJSONObject(i);
							if (itemGame != null) {
								// The type is compared case-insensitively with the level name, and
								// the first matching entry wins.
								if (level == LIVE_LEVEL.ULTRA) {
									if (itemGame.getString("type")
											.compareToIgnoreCase("ultra") == 0) {
										JSONArray subGameConfig = itemGame
												.getJSONArray("config");
										JSONObject subItemGame;
										// Host type "pz" picks the first config entry; any other
										// value picks the last.
										if (live_type.compareToIgnoreCase("pz") == 0) {
											subItemGame = subGameConfig
													.getJSONObject(0);
										} else {
											subItemGame = subGameConfig
													.getJSONObject(subGameConfig
															.length() - 1);
										}
										if (subItemGame != null) {
											 // bit_rate is multiplied by 1024, so 2000 becomes 2
											 // 048 000.
											 mInitVideoBitrate = subItemGame
													.getInt("bit_rate") * 1024;
											 mVideoWidth = subItemGame
													.getInt("width");
											 mVideoHeight = subItemGame
													.getInt("height");
											return true;
										}
									}
								} else if (level == LIVE_LEVEL.HIGH) {
									if (itemGame.getString("type")
											.compareToIgnoreCase("high") == 0) {
										JSONArray subGameConfig = itemGame
												.getJSONArray("config");
										JSONObject subItemGame;
										if (live_type.compareToIgnoreCase("pz") == 0) {
											subItemGame = subGameConfig
													.getJSONObject(0);
										} else {
											subItemGame = subGameConfig
													.getJSONObject(subGameConfig
															.length() - 1);
										}
										if (subItemGame != null) {
											 mInitVideoBitrate = subItemGame
													.getInt("bit_rate") * 1024;
											 mVideoWidth = subItemGame
													.getInt("width");
											 mVideoHeight = subItemGame
													.getInt("height");
											return true;
										}
									}
								}
							}

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return parsed;

	}

	public int getInitVideoBitrate() {
		return mInitVideoBitrate;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}
	public ORIENTATION getOritaion(){
		return mOrientation;
	}
	public LIVE_LEVEL getLevel(){
		return  mLevel;
	}


}
