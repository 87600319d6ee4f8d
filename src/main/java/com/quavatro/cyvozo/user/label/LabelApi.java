/*
 * Static entry points that fetch a user's full label set, fetch a user's top labels, or submit
 * labels a viewer tags on a host. Each one calls the listener's onStart at once, subscribes to the
 * matching LabelNetService observable on the Android main thread, and calls onResult only when the
 * response reports success and carries data. That call passes the body along with the error code
 * mapped through ResponseCodes.toKnownCode. Callers such as LabelPresenter can therefore update
 * views directly from both callbacks.
 */
package com.quavatro.cyvozo.user.label;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.label.entity.LabelResultModel;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LabelApi {
    public static void loadWholeLabels(int host_uid, int gender, int viewer_uid, HttpCallback<LabelResultModel> listener) {
        // Runs on the calling thread before the request is subscribed, so the loading state is set
        // ahead of any result.
        listener.onStart();
        // observeOn moves delivery to the main thread, and because the raw Subscriber receives
        // Object, onNext casts it back to the response type.
        LabelNetService.getInstance().getWholeLabels(host_uid, gender, viewer_uid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(Object respObject) {
                handleResponse((ObjectResponse<LabelResultModel>) respObject);
            }

            public void handleResponse(ObjectResponse<LabelResultModel> rsp) {
                // Only a successful response with data reaches onResult; any other response ends
                // here without a listener call.
                if (rsp.isSuccess() && rsp.getData() != null) {
                    listener.onResult(rsp.getData(), ResponseCodes.toKnownCode(rsp.getErrorCode()));
                }
            }
        });
    }

    public static void loadUserLabels(int host_uid, HttpCallback<LabelResultModel> listener) {
        listener.onStart();
        LabelNetService.getInstance().getUserLabels(host_uid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(Object respObject) {
                handleResponse((ObjectResponse<LabelResultModel>) respObject);
            }

            public void handleResponse(ObjectResponse<LabelResultModel> rsp) {
                if (rsp.isSuccess() && rsp.getData() != null) {
                    listener.onResult(rsp.getData(), ResponseCodes.toKnownCode(rsp.getErrorCode()));
                }
            }
        });
    }

    /**
     * label_keys is sent as the request's label_list together with the live id, and the result
     * body is a plain BaseModel.
     */
    public static void tagLabels(int viewer_uid, int host_uid, String live_id, int[] label_keys, HttpCallback<BaseModel> listener) {
        listener.onStart();
        LabelNetService.getInstance().tagUserLabels(viewer_uid, host_uid, live_id, label_keys).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(Object respObject) {
                handleResponse((ObjectResponse<BaseModel>) respObject);
            }

            public void handleResponse(ObjectResponse<BaseModel> rsp) {
                if (rsp.isSuccess() && rsp.getData() != null) {
                    listener.onResult(rsp.getData(), ResponseCodes.toKnownCode(rsp.getErrorCode()));
                }
            }
        });
    }
}
