/*
 * Fetches data for a room-creation dialog and hands it to the RoomCreateCallback given at
 * construction. Predictions come through an HttpCallback and are forwarded only when the response
 * reports success. Audio type titles come through an Rx observable that is observed on the Android
 * main thread before the view is called.
 */
package com.quavatro.cyvozo.business.room.presenter;

import com.quavatro.cyvozo.business.room.entity.CreateRoomPredictionModel;
import com.quavatro.cyvozo.business.room.entity.ReqAudioTypeIntoduceTitleModel;
import com.quavatro.cyvozo.business.room.model.CreateRoomModel;
import com.quavatro.cyvozo.business.room.model.CreateRoomModelImpl;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomCreateCallback;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.android.schedulers.AndroidSchedulers;

public class CreateRoomPresenter {

    private RoomCreateCallback view;
    private CreateRoomModel model = new CreateRoomModelImpl();

    public CreateRoomPresenter(RoomCreateCallback iCreateRoomDialog) {
        this.view = iCreateRoomDialog;
    }

    public void requestPrediction() {
        model.loadPredictions(new HttpCallback<CreateRoomPredictionModel>() {
            @Override
            public void onResult(CreateRoomPredictionModel baseModel, int code) {
                // A null or unsuccessful response is dropped silently, so the view gets no failure
                // notice for predictions.
                if (baseModel != null && baseModel.isSuccess()) {
                    view.onPredictionSelected(baseModel);
                }
            }
        });
    }

    /**
     * 获取语音房类型信息
     */
    public void requestAudioTypeTitles() {
        // observeOn moves delivery to the main thread. onNext casts every item to
        // ReqAudioTypeIntoduceTitleModel, so an item of another type would throw
        // ClassCastException.
        model.getAudioTypeTitles().observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber("CreateRoomPredictionPresenter -> reqAudioTypeIntoduceTitle") {
            @Override
            public void onNext(Object o) {
                handleAudioTypeTitles((ReqAudioTypeIntoduceTitleModel) o);
            }

            public void handleAudioTypeTitles(ReqAudioTypeIntoduceTitleModel datas) {
                // A null result is skipped and the view is not told.
                if (datas != null) {
                    view.onAudioTypeSelected(datas);
                }
            }
        });
    }

}
