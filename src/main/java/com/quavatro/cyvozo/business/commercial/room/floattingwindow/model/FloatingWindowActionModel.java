/*
 * Requests floating-window data for a room through RoomNetFacade.fetchFloatingWindow and switches
 * delivery to the Android main thread with observeOn, so subscribers can update views directly.
 * FloatingWindowContainer creates one instance per window and pairs it with a
 * FloatingWindowDataPresenter.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.model;

import com.quavatro.cyvozo.business.commercial.room.RoomNetFacade;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowModelContract;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FloatingWindowActionModel implements FloatingWindowModelContract.FloatingWindowRequestApi {
    @Override
    public Observable<ObjectResponse<FloatingWindowResultModel>> requestFloatingWindow(String liveId, int publisher, int sex, int lvl, int rank_veri, int bz_type) {
        return RoomNetFacade.getInstance().fetchFloatingWindow(liveId, publisher, sex, lvl, rank_veri, bz_type).observeOn(AndroidSchedulers.mainThread());
    }
}
