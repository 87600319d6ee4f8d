/*
 * Uploads the image at RealNameCheckActivity.tempIdCardPath. When the response's dm_error is 0, it
 * stores the returned url in the static resultUrl and passes it to RealNameCheckManager. A failed
 * or unparseable upload schedules pollTask one second later. pollTask only reschedules itself
 * until its counter reaches three, then posts ID_AUTH_UPLOAD_FAIL on the default EventBus.
 */
package com.quavatro.cyvozo.business.room.model;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.model.manager.RealNameCheckManager;
import com.quavatro.cyvozo.business.room.ui.activity.RealNameCheckActivity;
import com.quavatro.cyvozo.business.room.ui.params.EventTypeParam;
import com.quavatro.cyvozo.mechanism.http.HttpUploader.UploadHandler;
import com.quavatro.cyvozo.mechanism.http.HttpUploader.UploadProgressListener;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameCheckPoller {

	/**
	 * The no-argument constructor binds the Handler to the looper of the thread that creates the
	 * poller, so that thread needs a looper.
	 */
	private Handler handler = new Handler();

	public static String resultUrl = "";

	private Runnable pollTask = new Runnable() {
		// checkStatus does not reset this counter, so it counts runs over the whole life of the
		// poller.
		private int count = 0;

		@Override
		public void run() {

			// Example: after a failure, the runs with count 0, 1 and 2 each repost after 1000 ms,
			// and the run that sees count 3 posts the failure event.
			if (count >= 3) {
				handler.removeCallbacks(pollTask);
				EventBus.getDefault().post(new EventTypeParam("ID_AUTH_UPLOAD_FAIL"));
			} else {
				count++;
				handler.postDelayed(pollTask, 1000);
			}
		}
	};

	public void checkStatus() {
		UploadHandler callback = new UploadHandler() {

			@Override
			public void onSuccess(int statusCode, String response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				// optInt returns 0 for a missing key too, so a JSON body without dm_error counts
				// as success.
				if (json != null && json.optInt("dm_error") == 0) { // 上传成功
					// 停止轮询
					handler.removeCallbacks(pollTask);
					resultUrl = json.optString("url");
					RealNameCheckManager.getInstance().uploadPic(resultUrl);
				} else {
					handler.postDelayed(pollTask, 1000);
				}
			}

			@Override
			public void onFailure(int statusCode, String response, Throwable throwable) {
				handler.postDelayed(pollTask, 1000);
			}
		};

		ImageUploader.upload(RealNameCheckActivity.tempIdCardPath, callback, new UploadProgressListener() {
			@Override
			public void onProgress(int percent) {
			}
		});
	}

}
