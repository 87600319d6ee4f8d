/*
 * Groups random-room entry roles: an API fetching a random room by cuid and entering one by id as
 * RxJava Observables, a callback reporting a title or error string, and a view showing the room
 * title and enter result.
 */
package com.quavatro.cyvozo.business.audio.makefriend.contract;

import com.quavatro.cyvozo.business.audio.makefriend.model.RandomEnterRoomModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import rx.Observable;

public interface RandomRoomContract {

    interface RandomRoomApi{
        Observable<RandomEnterRoomModel> getRandomRoom(String cuid);
        Observable<BaseModel> enterRoom(String id);
    }

    interface RandomRoomCallback{
        void onSuccess(String title);
        void onFailure(String err);
    }

    interface RandomRoomView{
        void setRoomTitle(RandomEnterRoomModel model);
        void onEnterRoomResult(BaseModel model);
    }
}
