/*
 * Create-room data source: a callback-based prediction load and an observable of audio type
 * titles.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.business.room.entity.CreateRoomPredictionModel;
import com.quavatro.cyvozo.business.room.entity.ReqAudioTypeIntoduceTitleModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

import rx.Observable;

public interface CreateRoomModel {

    void loadPredictions(final ResultCallback<CreateRoomPredictionModel> listener);

    Observable<ReqAudioTypeIntoduceTitleModel> getAudioTypeTitles();
}
