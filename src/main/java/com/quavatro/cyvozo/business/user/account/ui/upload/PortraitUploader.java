/*
 * Receives the result of a portrait upload. On a JSON reply whose dm_error is 0 it renames the
 * local image to a thumbnail cache key derived from the returned URL, then asks UserInfoCtrl to
 * set the portrait in the variant chosen by portraitType. For type 0 the reply arrives in
 * userModifyCallback, which copies the renamed file to a timestamped cache file, posts a
 * PortraitChangedEvent with its file URL, updates the stored user and dispatches message 50103.
 * Failures show a toast and start dismissRunnable. setPortraitSavePath must run before a response
 * arrives, and dialog dismissal is skipped when showLoading is false.
 */
package com.quavatro.cyvozo.business.user.account.ui.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.view.PortraitChangedEvent;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.helper.ThumbnailUrl;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.http.HttpUploader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.link.ErrorMessages;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class PortraitUploader implements HttpUploader.UploadHandler {

    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Starts as the path of the local image; after a successful upload it holds the thumbnail
     * cache-key path.
     */
    private String portraitPath;
    private boolean showLoading = true;
    private String portraitUrl;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the uploader must be
     * built on a thread that has one.
     */
    private Handler handler = new Handler();
    /**
     * 0 routes the update through userModifyCallback; 1 and 2 pass the URL in different argument
     * slots; any other value skips the update.
     */
    private int portraitType = 0;

    public PortraitUploader(Context context, boolean cshow) {
        this.context = context;
        this.showLoading = cshow;
    }

    public void setPortraitSavePath(String savePath) {
        portraitPath = savePath;
    }

    private Runnable dismissRunnable = new Runnable() {

        // count is never reset: the first start runs four times, once per second, while later
        // starts stop after one run.
        private int count = 0;

        @Override
        public void run() {
            if (count >= 3) {
                handler.removeCallbacks(dismissRunnable);
            } else {
                count++;
                handler.postDelayed(dismissRunnable, 1000);
            }
        }
    };

    @Override
    public void onResponse( int httpCode, String result) {
        // If parsing fails, object stays null and code stays -1, which takes the failure branch.
        JSONObject object = null;
        try {
            object = new JSONObject(result);
        } catch (JSONException e1) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
        }
        int code = -1;
        if (object != null) {
            // optInt yields 0 when dm_error is missing, so a JSON object without it counts as
            // success.
            code = object.optInt("dm_error");
        }

        if (code == 0) {
            try {
                // Cancels any repeats still pending from an earlier failure.
                handler.removeCallbacks(dismissRunnable);
                String portraitUrl = object.optString("url");
                // A blank url skips the rename and the update but still dismisses the dialog.
                if (!StringUtils.isBlank(portraitUrl)) {
                    String thumcbnailUrl = new ThumbnailUrl(portraitUrl, 10,
                            2).getCacheKey();
                    File temp = new File(thumcbnailUrl);
                    File org = new File(portraitPath);
                    // renameTo's result is not checked; portraitPath switches to the key path
                    // either way, and savePortraitAndNotify later reports a missing file if
                    // nothing is there.
                    org.renameTo(temp);
                    portraitPath = thumcbnailUrl;

                    if (portraitType == 0) {
                        UserInfoCtrl.updateUserPortrait(userModifyCallback, portraitUrl, "set");
                    } else if (portraitType == 1) {
                        UserInfoCtrl.updateUserPortrait(context, false, null, null, portraitUrl, null, "set");
                    } else if (portraitType == 2) {
                        UserInfoCtrl.updateUserPortrait(context, false, null, null, null, portraitUrl, "set");
                    }
                }
                if (showLoading) {
                    CommonUtils.dismissDialogSafely(loadingDialog);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                if (showLoading) {
                    CommonUtils.dismissDialogSafely(loadingDialog);
                }
            }
        } else {
            if (showLoading) {
                CommonUtils.dismissDialogSafely(loadingDialog);
            }
            ToastUtils.show(ResourceUtils.getString(R.string.account_upload_fail));
            handler.postDelayed(dismissRunnable, 1000);
        }
    }

    @Override
    public void onFailure( int httpCode, String result,  Throwable error) {
        if (showLoading) {
            CommonUtils.dismissDialogSafely(loadingDialog);
        }
        ToastUtils.show(ResourceUtils.getString(R.string.account_upload_fail));
        handler.postDelayed(dismissRunnable, 1000);
    }

    private HttpCallback<BeanResponse<UserModifyResult>> userModifyCallback = new HttpCallback<BeanResponse<UserModifyResult>>() {

        @Override
        public void onSuccess( BeanResponse<UserModifyResult> rsp) {
            handleResponse(rsp);
        }

        public void handleResponse( BeanResponse<UserModifyResult> rsp) {
            // A null response or null data both give the generic failure toast and leave the user
            // unchanged.
            if (rsp == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
            } else {
                UserModifyResult result = rsp.getData();
                if (result == null) {
                    ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                } else {
                    // Runs before the user update, so the event is posted even when
                    // result.getUser() is null.
                    savePortraitAndNotify();
                    if (result.getUser() != null) {
                        UserManager.getInstance().updateUser(result.getUser());
                    }
                    MessageDispatcher.getInstance().dispatch(50103, 1, 0, null);
                }
            }
        }

        @Override
        public void onFail( int errorCode,  String errorMsg) {
            // The message falls back from the server text to a lookup by code, then to a generic
            // failure string.
            String error = errorMsg;
            if (TextUtils.isEmpty(error)) {
                error = ErrorMessages.getErrorMessage(errorCode);
                if (StringUtils.isBlank(error)) {
                    error = ResourceUtils.getString(R.string.operation_failure);
                }
            }
            ToastUtils.show(error);
        }
    };

    /**
     * Must be called before the response arrives, since onResponse reads portraitType to pick the
     * update call.
     */
    public void setPortraitType(int type, String portraitUrl) {
        this.portraitType = type;
        this.portraitUrl = portraitUrl;
    }

    private void savePortraitAndNotify() {
        File file = new File(portraitPath);
        if (!file.exists()) {
            ToastUtils.show(ResourceUtils.getString(R.string.userhome_pic_noexsists));
        } else {
            // A millisecond timestamp gives each call a new file name and so a new file URL in the
            // event.
            String cachePath = StoragePaths.getCachePath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File cacheFile = new File(cachePath);
            ImageLoader.copyFile(file, cacheFile);
            String protraiturl = "file://" + cacheFile.getAbsolutePath();
            EventBus.getDefault().post(new PortraitChangedEvent(protraiturl));
        }
    }
}
