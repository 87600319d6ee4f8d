/*
 * Offers a share dialog when a screenshot is taken while the room is in the foreground, and
 * records a tracking event for it. A ScreenshotMonitor reports each image path to shareScreenshot.
 * The monitor is started in onResume, stopped in onPause, and has its timers cancelled in onStop.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.share.screenshot.ScreenshotShareDialog;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.screenshot.ScreenshotMonitor;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareScreenshot;

public class ScreenshotSubModule extends BaseRoomModule {

    private ScreenshotMonitor screenshotListener = new ScreenshotMonitor(this::shareScreenshot);

    public ScreenshotSubModule(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    private void shareScreenshot(String path) {

        // Nothing is offered while the room is in public status.
        if (fragment.isPublicStatus()) {
            return;
        }

        final String filePath = path;
        // The work is posted to the main looper so the dialog is built on the UI thread, whatever
        // thread reported the path.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    RoomActivity activity = getRoomActivity();
                    LiveModel liveModel = getLiveModel();

                    // A dialog that fails to open is ignored so the tracking below still runs.
                    try {
                        ScreenshotShareDialog dialog = new ScreenshotShareDialog(activity, filePath, liveModel);
                        dialog.show();
                    } catch (Exception e) {
                    }

                    TrackShareScreenshot shareScreenshot = new TrackShareScreenshot();
                    // Tracking needs a live model; a missing creator sends an empty live_uid.
                    if (liveModel != null) {
                        shareScreenshot.live_id = liveModel.id;
                        shareScreenshot.live_uid = liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id);

                        Trackers.sendTrackData(shareScreenshot);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        this.screenshotListener.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.screenshotListener.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.screenshotListener.cancelTimers();
    }
}
