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
     * Driven by the room's lifecycle through RoomPendantProxy (onStart, onResume, onPause, onStop,
     * onDetach, releaseView); the presenter lifecycle names lead to the same calls.
     */
    abstract class FloatingWindowPresenter<M> extends BasePresenter<M> {

        public abstract void loadData(LiveModel liveModel, UserModel userModel, int uid, int requestType);

        public abstract void onStart();

        public abstract void onResume();

        public abstract void onPause();

        public abstract void onStop();

        public abstract void releaseView();

        /** The room leaves: the view is let go. */
        public void onDetach() {
            release();
        }

        @Override
        public void resume() {
            onResume();
        }

        @Override
        public void pause() {
            onPause();
        }

        @Override
        public void stop() {
            onStop();
        }
    }

    interface FloatingWindowView extends PresenterAware<FloatingWindowPresenter> {

        void onDataLoaded(FloatingWindowResultModel model);

        void hideContainer();

        void showContainer();

        /** Asks the presenter again and restarts the rotation and reload timers. */
        void refreshData();

        void cancelTimers();
    }

    interface FloatingWindowApi {

        Observable<ObjectResponse<FloatingWindowResultModel>> loadFloatingWindows(String liveId, int publisher, int sex, int lvl, int rank_veri, int bz_type);
    }
}
