/*
 * Sends a conversion account bind request through ConversionNetFacade.bindWeChat and turns the
 * reply into a single HttpCallback call on the main thread. Every path tolerates a null listener,
 * and onStart is never invoked here.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionBindResultModel;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.ConversionNetFacade;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ConversionBindModel implements ConversionBindModel2 {
    @Override
    public void bindConversion(String unionid, String name, String image, String secret, final HttpCallback<ConversionBindResultModel> listener) {
        // observeOn moves delivery to the main thread, so the listener runs there whatever thread
        // the request finished on.
        ConversionNetFacade.bindWeChat(unionid, name, image, secret).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionBindResultModel>>() {
            @Override
            public void onNext(ObjectResponse<ConversionBindResultModel> inkeDefault) {
                handleResponse(inkeDefault);
            }

            // Left empty because each outcome is already reported from onNext or onError.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onResponse(null, -1);
                }
            }

            private void handleResponse(ObjectResponse<ConversionBindResultModel> inkeDefault) {
                if (listener != null) {
                    // Outcomes map as follows: a null reply gives null, -1; success gives the data
                    // with code 0; a failure with a positive code gives a new model carrying that
                    // code and message; any other failure gives null, -1.
                    if (inkeDefault == null) {
                        listener.onResponse(null, -1);
                    } else if (inkeDefault.isSuccess()) {
                        listener.onResponse(inkeDefault.getData(), 0);
                    } else if (inkeDefault.getErrorCode() > 0) {
                        // For example, a failed reply with error code 1001 reaches the listener as
                        // a model whose dm_error is 1001, together with 1001 as the code argument.
                        ConversionBindResultModel model = new ConversionBindResultModel();
                        model.dm_error = inkeDefault.getErrorCode();
                        model.error_msg = inkeDefault.getErrorMessage();
                        listener.onResponse(model, inkeDefault.getErrorCode());
                    } else {
                        listener.onResponse(null, -1);
                    }
                }
            }
        });
    }
}
