/*
 * Fetches the preview list for a tab from the LivePreviewRepository singleton and moves delivery
 * onto the Android main thread. Each emitted response is passed to the callback either as the list
 * with its code mapped through ResponseCodes.toKnownCode, or as null with -1. Stream errors are
 * reported the same way as rejected responses.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model;

import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.model.data.LivePreviewRepository;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PreviewListLoaderImpl implements PreviewListLoader {


    @Override
    public void loadPreviewList(ResultCallback<LivePreviewListModel> listener, String
            tab_key, int recordId) {

        // observeOn only moves the callbacks to the main thread; the thread the request itself
        // runs on is set by the repository's observable.
        LivePreviewRepository.getInstance().fetchPreviews(tab_key, recordId).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {
                // A stream failure gives the same null and -1 as a rejected response, so callers
                // handle a single failure shape.
                listener.onResult(null, -1);

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object obj) {
                ObjectResponse<LivePreviewListModel> rspInkeDefault = (ObjectResponse<LivePreviewListModel>) obj;
                handleResponse(rspInkeDefault);
            }

            public void handleResponse(ObjectResponse<LivePreviewListModel> rspInkeDefault) {


                // Both the success flag and a non-null body are required. Otherwise the listener
                // gets null and -1, whatever error code the server sent.
                if (rspInkeDefault.isSuccess() && rspInkeDefault.getData() != null) {
                    listener.onResult(rspInkeDefault.getData(), ResponseCodes.toKnownCode
                            (rspInkeDefault.getErrorCode()));
                } else {
                    listener.onResult(null, -1);
                }

            }

        });


    }
}
