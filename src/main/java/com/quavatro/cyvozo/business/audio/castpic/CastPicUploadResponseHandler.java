/*
 * Turns an upload's HTTP result into a callback on a CastImageCallback. A response counts as
 * success only when it parses as JSON with dm_error equal to 0, and its url field then goes to
 * onUrlReceived. A bad response or a transport failure calls onCancelled, shows a toast and starts
 * a self-reposting runnable on the handler, and a later success removes that runnable.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.castpic.model.CastImageCallback;
import com.quavatro.cyvozo.mechanism.http.HttpUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class CastPicUploadResponseHandler implements HttpUploader.UploadHandler {
    /**
     * Bound to the Looper of the thread that constructs this object, which must have one; the
     * retry runnable runs there.
     */
    private Handler handler = new Handler();
    private CastImageCallback listener;

    public CastPicUploadResponseHandler(CastImageCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // An unparseable body or a non-zero dm_error counts as failure, and the listener is
        // cancelled.
        if (jsonObject == null || jsonObject.optInt("dm_error") != 0) {
            listener.onCancelled();
            ToastUtils.show(ResourceUtils.getString(R.string.account_upload_fail));
            // Starts the retry chain one second after the failure.
            handler.postDelayed(retryRunnable, 1000);
        } else {
            try {
                // Reached when dm_error is 0 or absent, since optInt returns 0 for a missing key;
                // removing the runnable cancels any retry chain still pending.
                handler.removeCallbacks(retryRunnable);
                // optString gives an empty string when url is missing, and that empty value is
                // still passed to the listener.
                String result = jsonObject.optString("url");
                listener.onUrlReceived(result);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    @Override
    public void onFailure(int statusCode, String content, Throwable error) {
        // A transport failure notifies the listener at once, as a bad response in onSuccess does.
        listener.onCancelled();
        ToastUtils.show(ResourceUtils.getString(R.string.account_upload_fail));
        handler.postDelayed(retryRunnable, 1000);
    }

    private Runnable retryRunnable = new Runnable() {

        // One counter for the whole life of this handler, shared by every failure and never reset.
        private int retryCount = 0;

        @Override
        public void run() {
            // Trace: the runs with counts 0, 1 and 2 each repost one second later; the fourth run
            // sees 3, removes any pending copies and stops.
            if (retryCount >= 3) {
                handler.removeCallbacks(retryRunnable);
                return;
            }
            retryCount++;
            handler.postDelayed(retryRunnable, 1000);

        }
    };
}
