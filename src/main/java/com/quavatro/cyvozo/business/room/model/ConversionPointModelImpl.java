/*
 * Loads the conversion point list and submits a point redemption through ConversionNetFacade,
 * handing each outcome to a ResultCallback on the Android main thread. Both methods map one
 * ObjectResponse to one callback call by the same rule. A success gives the payload with code 0. A
 * failed response with a positive error code gives a new model carrying that code and message.
 * Anything else, including a null response or a stream error, gives null with -1. A null listener
 * turns every path into a no-op.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.ConversionNetFacade;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ConversionPointModelImpl implements IConversionPointModel {

    @Override
    public void loadConversionPoints(final ResultCallback<ConversionPointListModel> listener) {
        // observeOn delivers onNext and onError on the main thread, so the listener may touch UI;
        // the facade decides which thread runs the request itself.
        ConversionNetFacade.getConversionRoomList().observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ObjectResponse<ConversionPointListModel>>() {

            @Override
            public void onNext(final ObjectResponse<ConversionPointListModel> response) {
                handleConversionPoints(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable throwable) {
                if (listener != null) {
                    // A stream error is reported exactly like an unusable response, as null data
                    // with code -1, so the caller cannot tell the two apart.
                    listener.onResult(null, -1);
                }
            }

            private void handleConversionPoints(final ObjectResponse<ConversionPointListModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getData(), 0);
                            return;
                        } else if (response.getErrorCode() > 0) {
                            ConversionPointListModel storeListModel = new ConversionPointListModel();
                            storeListModel.dm_error = response.getErrorCode();
                            storeListModel.error_msg = response.getErrorMessage();
                            listener.onResult(storeListModel, response.getErrorCode());
                            return;
                        }
                    }
                    // Reached for a null response, or for a failed one whose error code is not
                    // positive.
                    listener.onResult(null, -1);
                }
            }
        });
    }

    @Override
    public void redeemPoints(int productId, int nonce, long timestamp, String secret, final ResultCallback<BaseModel> listener) {
        ConversionNetFacade.exchangeConversionProp(productId, nonce, timestamp, secret).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ObjectResponse<BaseModel>>() {

                    @Override
                    public void onNext(final ObjectResponse<BaseModel> response) {
                        handleRedeemResult(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        if (listener != null) {
                            listener.onResult(null, -1);
                        }
                    }

                    private void handleRedeemResult(final ObjectResponse<BaseModel> response) {
                        if (listener != null) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    listener.onResult(response.getData(), 0);
                                    return;
                                } else if (response.getErrorCode() > 0) {
                                    // A bare BaseModel carries the error so the caller can still
                                    // read dm_error and error_msg when no payload came back.
                                    BaseModel baseModel = new BaseModel();
                                    baseModel.dm_error = response.getErrorCode();
                                    baseModel.error_msg = response.getErrorMessage();
                                    listener.onResult(baseModel, response.getErrorCode());
                                    return;
                                }
                            }
                            listener.onResult(null, -1);
                        }
                    }
                });
    }
    
}
