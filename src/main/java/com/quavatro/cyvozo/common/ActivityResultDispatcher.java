/*
 * Routes activity results for CyvoZoBaseActivity: register installs one shared dispatcher as the
 * base activity's result handler, and each result then passes through handleResult to dispatch.
 * Only RESULT_OK results act; each known request code either starts an image crop through
 * UserViewHelper with its own crop code or posts the captured image's URI on the EventBus.
 */
package com.quavatro.cyvozo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.business.imchat.event.UriToken;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import de.greenrobot.event.EventBus;

public class ActivityResultDispatcher implements CyvoZoBaseActivity.ResultHandler {

    private static final ActivityResultDispatcher instance = new ActivityResultDispatcher();

    /**
     * Must run before results arrive. Until then, CyvoZoBaseActivity has no handler from this
     * class.
     */
    public static void register() {
        CyvoZoBaseActivity.setResultHandler(instance);
    }

    private static void dispatch(CyvoZoBaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Built fresh on the main looper for each OK result and passed to every crop call
            // below.
            Handler mHandler = new Handler(Looper.getMainLooper());
            switch (requestCode) {
                case 8:
                    UserViewHelper.cropPickedImage(activity, activity.getImageCaptureUri(), mHandler, 8);
                    break;
                case 9:
                    UserViewHelper.cropPickedImage(activity, activity.getImageCaptureUri(), mHandler, 9);
                    break;
                case 1001:
                    UserViewHelper.cropPickedImage(activity, activity.getImageCaptureUri(), mHandler, 1);
                    break;
                // Code 1002 crops nothing; it posts a UriToken with the capture URI as a string,
                // or null if there is none, and the activity's hashCode.
                case 1002: {
                    EventBus.getDefault().post(new UriToken(activity.getImageCaptureUri() != null ?
                            activity.getImageCaptureUri().toString() : null, activity.hashCode()));
                }
                break;

                // Unlike the other crop cases, 2035 reads the static
                // UserInfoEditActivity.cropImageUri instead of the activity's own capture URI.
                case 2035: {
                    UserViewHelper.cropPickedImage(activity, UserInfoEditActivity.cropImageUri, mHandler, 3);
                }
                break;
                case 2041:
                    UserViewHelper.cropPickedImage(activity, activity.getImageCaptureUri(), mHandler, 15);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleResult(CyvoZoBaseActivity activity, int requestCode, int resultCode, Intent data) {
        dispatch(activity, requestCode, resultCode, data);
    }
}
