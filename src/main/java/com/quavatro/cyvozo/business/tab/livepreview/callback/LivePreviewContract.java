/*
 * Contract for a live preview list screen whose view is a PresenterView typed with
 * PreviewStateListener.
 */
package com.quavatro.cyvozo.business.tab.livepreview.callback;

import com.quavatro.cyvozo.business.room.mvp.PresenterView;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;

public interface LivePreviewContract {

    interface PreviewStateListener {

        /**
         * Two overloads share this name; the second argument, a boolean or an int list position,
         * picks which one a caller reaches.
         */
        void onStateChanged(String id, boolean attention);

        void onStateChanged(String id, int listPosition);
    }

    /**
     * Covers a full reload, paging with an append, an empty state and hiding the loader.
     */
    interface LivePreviewView extends PresenterView<PreviewStateListener> {

        void refresh();

        void showList(LivePreviewListModel list);

        void loadMore();

        void appendList(LivePreviewListModel list);

        void showEmpty();

        void hideLoading();
    }
}
