/*
 * Sends an update offer either to silent pre-download or to an update dialog, and shows the
 * matching prompt when a pre-download finishes. showUpdate keeps a soft reference to the caller's
 * context, and onEventMainThread reads it later. The event path therefore needs showUpdate to have
 * stored a context and registerEventBus to have been called. The dialog mode strings chosen here
 * are the ones VersionUpdateProtocolDialog switches on.
 */
package com.quavatro.cyvozo.appupdate.ui;

import android.app.Activity;
import android.content.Context;

import com.quavatro.cyvozo.appupdate.AppUpdateManager;
import com.quavatro.cyvozo.appupdate.UpdateStateHelper;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.appupdate.event.UpdateEvent;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.widget.floatingview.ActivityTracker;

import java.lang.ref.SoftReference;

import de.greenrobot.event.EventBus;

public class AppUpdateController implements UpdateCallback {
	public final static String TAG = AppUpdateController.class.getSimpleName();

	/**
	 * Held softly so the context can be reclaimed; every reader must check get() for null.
	 */
	private SoftReference<Context> contextRef;


	@Override
	public void showUpdate(Context ctx, UpdateModel update, boolean fromStartUp) {
		if (AppUpdateManager.getInstance().canUpdate(update)) {
			contextRef = new SoftReference<>(ctx);
			if (update.isPreDown()) {
				//预下载更新
				AppUpdateManager.getInstance().preDownload(ctx, update);
			} else {
				AppUpdateManager.getInstance().setUpdateModel(update);
				//下载更新
				final String dialogMode;
				// A start-up check gives notify_force_update or notify_update depending on
				// isForce. A manual check gives check_newest_update when already latest, else
				// check_update.
				if (fromStartUp) {
					if (update.isForce()) {
						dialogMode = "notify_force_update";
					} else {
						dialogMode = "notify_update";
					}
				} else {
					if (update.isLastest()) {
						dialogMode = "check_newest_update";
					} else {
						dialogMode = "check_update";
					}
				}
				// The tracker shows the dialog again on each activity it reports ready and resets
				// the update state on destruction. The direct call below covers the activity
				// already in front.
				ActivityTracker.getInstance().setCallback(new ActivityTracker.ActivityCallback() {
					@Override
					public void onReady(Activity activity) {
						AppUpdateManager.getInstance().showUpdateDialog(activity, update, dialogMode);
					}

					@Override
					public void onDestroyed() {
						UpdateStateHelper.getInstance().reset();
					}
				});

				final Activity activity = ActivityTracker.getInstance().getActivity();
				AppUpdateManager.getInstance().showUpdateDialog(activity, update, dialogMode);
			}

		}
	}

	/**
	 * 预下载完成的事件
	 */
	public void onEventMainThread(UpdateEvent event) {

		// The event is dropped unless the model, its upgrade data, a non-empty download URL and a
		// live stored context are all present.
		if (event != null && event.updateModel != null && event.updateModel.upgrade != null) {
			if (event.rspDownloadInfo != null && !StringUtils.isEmpty(event.rspDownloadInfo.getDownloadUrl())) {
				if (contextRef != null && contextRef.get() != null) {
					AppUpdateManager.getInstance().setUpdateModel(event.updateModel);
					if (event.updateModel.isForce()) {
						//强制更新
						AppUpdateManager.getInstance().showForceUpdate(contextRef.get(), event, false);
					} else {
						//非强制更新
						AppUpdateManager.getInstance().showNormalUpdate(contextRef.get(), event, false);
					}
				}
			}
		}
	}

	public void registerEventBus() {
		// Guarded because greenrobot EventBus rejects registering the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onComplete() {
		UpdateHelper.setCallback(this);
	}
}
