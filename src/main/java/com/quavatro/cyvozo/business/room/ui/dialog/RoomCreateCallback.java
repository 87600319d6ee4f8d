/*
 * Declares two callbacks for implementers to receive a chosen CreateRoomPredictionModel or
 * ReqAudioTypeIntoduceTitleModel.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import com.quavatro.cyvozo.business.room.entity.CreateRoomPredictionModel;
import com.quavatro.cyvozo.business.room.entity.ReqAudioTypeIntoduceTitleModel;

public interface RoomCreateCallback {

    void onPredictionSelected(CreateRoomPredictionModel model);

    void onAudioTypeSelected(ReqAudioTypeIntoduceTitleModel model);
}
