/*
 * Routes activity results from the base activity through one shared handler: register installs it,
 * handleResult forwards to dispatch, and dispatch acts only on RESULT_OK. Depending on the request
 * code, it either starts a crop of an image through CommonUtils, passing a main-looper Handler and
 * a crop code, or posts the captured image URI on the default EventBus.
 */
package com.quavatro.cyvozo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.business.imchat.event.UriEvent;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import de.greenrobot.event.EventBus;

/**
 * Handles activity results for every CyvoZoBaseActivity once register() has installed the shared
 * instance.
 */
public class ActivityResultHandler implements CyvoZoBaseActivity.ResultHandler {

    /**
     * Holds no state, so this one instance serves every activity.
     */
    private static final ActivityResultHandler instance = new ActivityResultHandler();

    public static void register() {
        CyvoZoBaseActivity.setResultHandler(instance);
    }

    private static void dispatch(CyvoZoBaseActivity activity, int requestCode, int resultCode, final Intent data) {

        // Cancelled or failed results fall through with no action, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {

            // Built on the main looper so anything posted to it runs on the UI thread, whichever
            // thread calls dispatch.
            Handler mHandler = new Handler(Looper.getMainLooper());

            switch (requestCode) {
                case 8: {
                    CommonUtils.cropPickedImage(activity, activity.getImageCaptureUri(), mHandler, 8);
                    break;
                }
                case 9: {
                    CommonUtils.cropPickedImage(activity, activity.getImageCaptureUri(), mHandler, 9);
                    break;
                }
                // The crop code passed on can differ from the request code: 1001 crops with code
                // 1, while 8 and 9 keep their own values.
                case 1001: {
                    CommonUtils.cropPickedImage(activity, activity.getImageCaptureUri(), mHandler, 1);
                    break;
                }
                case 1002: {
                    // A null capture URI is still posted, as a null string, rather than skipped.
                    String uri = activity.getImageCaptureUri() != null ? activity.getImageCaptureUri().toString() : null;
                    EventBus.getDefault().post(new UriEvent(uri));
                    break;
                }
                case 2035: {
                    // Uses the static crop URI held by UserInfoEditActivity instead of the
                    // activity's capture URI, and crops with code 3.
                    CommonUtils.cropPickedImage(activity, UserInfoEditActivity.cropImageUri, mHandler, 3);
                    break;
                }
                // Unknown request codes are ignored, and no branch reads data.
                default:
                    break;
            }
        }
    }

    @Override
    public void handleResult(CyvoZoBaseActivity activity, int requestCode, int resultCode, final Intent data) {
        dispatch(activity, requestCode, resultCode, data);
    }
}
