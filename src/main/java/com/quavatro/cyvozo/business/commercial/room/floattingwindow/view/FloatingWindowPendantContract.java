package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import com.cyvozo.gift.base.BasePresenter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Contract for the web floating window; RoomPendantProxy pairs FloatingIconPresenter with
 * FloatingWindowWebContainer through it.
 */
public interface FloatingWindowPendantContract {

    abstract class FloatingWindowBasePresenter<V> extends BasePresenter<V> {

        /**
         * May be called again on an existing presenter to rebind it to a new live model.
         */
        public abstract void setData(LiveModel liveModel, UserModel userModel, int uid, int requestType);

        public abstract void releaseView();

        public abstract void onStop();
    }
    interface FloatingWindowViewActions {
        void reload();
        void loadH5Url(String url);
        void showView();
        void hideView();
    }
}
