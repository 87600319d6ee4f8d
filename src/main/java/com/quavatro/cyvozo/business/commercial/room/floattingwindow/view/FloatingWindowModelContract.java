/*
 * Declares the three roles for one window: a presenter that takes load requests and room lifecycle
 * calls, a view that gets the result back, and a request API that returns an RxJava Observable of
 * the wrapped result for a live id and user attributes.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import com.cyvozo.gift.base.PresenterAware;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * Presenter, view and request contract of one window (RoomFloatingWindow) inside the container.
 */
public interface FloatingWindowModelContract {

    interface FloatingWindowModelPresenter {

        /**
         * RoomFloatingWindow calls this on every accepted click, passing the room, user, uid and
         * type it was bound with.
         */
        void loadData(LiveModel liveModel, UserModel userModel, int uid, int requestType);

        void onStart();

        void onResume();

        void onPause();

        void onDetach();
    }

    interface FloatingWindowModelView extends PresenterAware<FloatingWindowModelPresenter> {

        /**
         * RoomFloatingWindow removes itself through its listener when the result's show flag is
         * false.
         */
        void onResultReceived(FloatingWindowResultModel model);
    }

    interface FloatingWindowRequestApi {

        Observable<ObjectResponse<FloatingWindowResultModel>> requestFloatingWindow(String liveId, int publisher, int sex, int lvl, int rank_veri, int bz_type);
    }
}
