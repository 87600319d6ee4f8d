/*
 * Loads the top previews for a tab through the LivePreviewRepository singleton and delivers them
 * on the Android main thread. Success is reported with the code mapped through
 * ResponseCodes.toKnownCode, and failure as null with -1. It differs from PreviewListLoaderImpl by
 * subscribing with a DefaultSubscriber built with a string and by tolerating a null listener.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model;

import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.model.data.LivePreviewRepository;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.android.schedulers.AndroidSchedulers;

public class TabPreviewLoaderImpl implements TabPreviewLoader {


    @Override
    public void loadTabPreview(ResultCallback<LivePreviewListModel> listener, String tab_key) {
        LivePreviewRepository.getInstance().fetchTopPreviews(tab_key).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new DefaultSubscriber("getTabLivePreview") {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A null listener is allowed here: the result is then dropped instead of causing a
                // call on null.
                if (listener != null) {
                    listener.onResult(null, -1);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object obj) {
                ObjectResponse<LivePreviewListModel> rspInkeDefault = (ObjectResponse<LivePreviewListModel>) obj;
                handleResponse(rspInkeDefault);
            }

            public void handleResponse(ObjectResponse<LivePreviewListModel> rspInkeDefault) {

                if (listener != null) {
                    // Both the success flag and a non-null body are needed; anything else yields
                    // null and -1.
                    if (rspInkeDefault.isSuccess() && rspInkeDefault.getData() != null) {
                        listener.onResult(rspInkeDefault.getData(), ResponseCodes.toKnownCode(rspInkeDefault.getErrorCode()));
                    } else {
                        listener.onResult(null, -1);
                    }
                }

            }

        });


    }
}
