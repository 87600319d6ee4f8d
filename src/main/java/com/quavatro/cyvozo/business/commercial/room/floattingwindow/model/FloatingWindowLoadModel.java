/*
 * Loads the data for the whole floating-window container through
 * RoomNetFacade.fetchFloatingContainer. Results are observed on the Android main thread. It takes
 * the same arguments as FloatingWindowActionModel but calls a different facade method.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.model;

import com.quavatro.cyvozo.business.commercial.room.RoomNetFacade;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowContract;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FloatingWindowLoadModel implements FloatingWindowContract.FloatingWindowApi {
    /**
     * 获取直播间悬浮窗数据
     */
    @Override
    public Observable<ObjectResponse<FloatingWindowResultModel>> loadFloatingWindows(String liveId, int publisher, int sex, int lvl, int rank_veri, int bz_type) {
        return RoomNetFacade.getInstance().fetchFloatingContainer(liveId, publisher, sex, lvl, rank_veri, bz_type).observeOn(AndroidSchedulers.mainThread());
    }
}
