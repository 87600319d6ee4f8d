/*
 * Implements CreateRoomModel on top of the CreateRoomDataManager singleton. loadPredictions
 * subscribes on the main thread and calls the listener only when the response succeeds with data.
 * getAudioTypeTitles returns a lazy observable that unwraps the response on the computation
 * scheduler.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.business.room.entity.CreateRoomPredictionModel;
import com.quavatro.cyvozo.business.room.entity.ReqAudioTypeIntoduceTitleModel;
import com.quavatro.cyvozo.business.room.model.manager.CreateRoomDataManager;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateRoomModelImpl implements CreateRoomModel {

    @Override
    public void loadPredictions(final ResultCallback<CreateRoomPredictionModel> listener) {
        CreateRoomDataManager.getInstance().requestPrediction()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse>() {
            @Override
            public void onCompleted() {
            }

            // Errors are swallowed, so after a failed request the listener is never called.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ObjectResponse o) {
                handlePredictions(o);
            }

            private void handlePredictions(
                    ObjectResponse<CreateRoomPredictionModel> objectResponse) {
                // Failed or empty responses also end silently, so the listener only ever receives
                // non-null data.
                if (objectResponse.isSuccess() && objectResponse.getData() != null) {
                    // The error code passes through ResponseCodes.toKnownCode before it reaches
                    // the listener.
                    listener.onResult(objectResponse.getData(),
                            ResponseCodes.toKnownCode(objectResponse.getErrorCode()));
                }
            }
        });
    }

    @Override
    public Observable<ReqAudioTypeIntoduceTitleModel> getAudioTypeTitles() {
        // Nothing is requested until the caller subscribes. The mapping runs on the computation
        // scheduler, so a subscriber that touches UI must switch threads itself.
        return CreateRoomDataManager.getInstance().requestAudioTypeIntroduce()
                .observeOn(Schedulers.computation()).map(new Func1<ObjectResponse<ReqAudioTypeIntoduceTitleModel>, ReqAudioTypeIntoduceTitleModel>() {
                    @Override
                    public ReqAudioTypeIntoduceTitleModel call(
                            final ObjectResponse<ReqAudioTypeIntoduceTitleModel> body) {
                        // A null body, a failed body and missing data all emit null rather than an
                        // error, so subscribers must null-check each item.
                        if (body == null || !body.isSuccess()) {
                            return null;
                        } else {
                            if (body.getData() != null) {
                                return body.getData();
                            } else {
                                return null;
                            }
                        }
                    }
                });
    }
}
