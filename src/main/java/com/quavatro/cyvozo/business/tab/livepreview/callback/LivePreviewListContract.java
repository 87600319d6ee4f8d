/*
 * Minimal contract in which a PresenterView typed with ErrorCallback receives a loaded list, and
 * errors arrive as a string.
 */
package com.quavatro.cyvozo.business.tab.livepreview.callback;

import com.quavatro.cyvozo.business.room.mvp.PresenterView;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;

public interface LivePreviewListContract {

    interface ErrorCallback {

        void onError(String error);
    }

    interface LivePreviewListView extends PresenterView<ErrorCallback> {

        void onListLoaded(LivePreviewListModel model);
    }
}
