package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import com.cyvozo.gift.base.BasePresenter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Presenter and view contract of the web floating icon (FloatingWindowWebContainer) that
 * RoomPendantProxy shows.
 */
public interface FloatingWindowPendantContract {

    /**
     * Driven by the room's lifecycle through RoomPendantProxy; the presenter lifecycle names lead
     * to the same calls.
     */
    abstract class FloatingWindowBasePresenter<V> extends BasePresenter<V> {

        public abstract void setData(LiveModel liveModel, UserModel userModel, int uid, int requestType);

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

    interface FloatingWindowViewActions {
        void loadPage(String url);

        void onResume();

        void onPause();

        void releaseWebView();

        void hideWebView();

        void showWebView();
    }
}
