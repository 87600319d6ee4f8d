package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import com.cyvozo.gift.base.BasePresenter;
import com.cyvozo.gift.base.PresenterAware;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * Presenter, view and request contract for the native floating window that RoomPendantProxy pairs
 * with FloatingWindowContainer.
 */
public interface FloatingWindowContract {


    /**
     * The type parameter M is passed to BasePresenter unchanged.
     */
    abstract class FloatingWindowPresenter<M> extends BasePresenter<M> {

        public abstract void loadFloatingWindow(LiveModel liveModel, UserModel userModel, int uid, int requestType);

        public abstract void releaseView();

        public abstract void onStop();
    }

    interface FloatingWindowView extends PresenterAware<FloatingWindowPresenter> {

        void onResultReceived(FloatingWindowResultModel model);

        void showWindow();

        void hideWindow();

        void showError();

        void clearWindow();

    }


    /**
     * Has the same request signature as FloatingWindowModelContract.FloatingWindowRequestApi. Each
     * result arrives wrapped in ObjectResponse.
     */
    interface FloatingWindowApi {

        Observable<ObjectResponse<FloatingWindowResultModel>> requestFloatingWindow(String url, int uid, int liveId, int scene, int platform, int version);
    }
}
