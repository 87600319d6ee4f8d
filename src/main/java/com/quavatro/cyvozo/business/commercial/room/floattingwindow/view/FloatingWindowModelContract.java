package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import com.cyvozo.gift.base.PresenterAware;
import com.cyvozo.gift.base.PresenterLifecycle;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * Contract used by RoomFloatingWindow: the view receives results, and the presenter reloads with
 * the arguments bound to the window.
 */
public interface FloatingWindowModelContract {


    interface FloatingWindowModelPresenter extends PresenterLifecycle {

        void loadFloatingWindow(LiveModel liveModel, UserModel userModel, int uid, int requestType);

    }

    /**
     * onResultReceived may receive a null model, which RoomFloatingWindow ignores.
     */
    interface FloatingWindowModelView extends PresenterAware<FloatingWindowModelPresenter> {

        void onResultReceived(FloatingWindowResultModel model);

    }


    /**
     * Has the same request signature as FloatingWindowContract.FloatingWindowApi.
     */
    interface FloatingWindowRequestApi {

        Observable<ObjectResponse<FloatingWindowResultModel>> requestFloatingWindow(String url, int uid, int liveId, int scene, int platform, int version);
    }
}
