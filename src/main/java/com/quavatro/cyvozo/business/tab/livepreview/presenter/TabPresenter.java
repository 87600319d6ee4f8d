/*
 * Loads the preview list for a tab and hands it to the view. The constructor registers this
 * presenter with the view. onError starts a TabPreviewLoader request for the given key and passes
 * the returned model to onListLoaded whatever the error code is.
 */
package com.quavatro.cyvozo.business.tab.livepreview.presenter;

import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewListContract.ErrorCallback;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewListContract.LivePreviewListView;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.model.TabPreviewLoader;
import com.quavatro.cyvozo.business.tab.livepreview.model.TabPreviewLoaderImpl;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;

public class TabPresenter implements ErrorCallback {

    private LivePreviewListView view;
    private TabPreviewLoader model = new TabPreviewLoaderImpl();

    public TabPresenter(LivePreviewListView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onError(String tab_key) {
        model.loadTabPreview(new ResultCallback<LivePreviewListModel>() {
            @Override
            public void onResult(LivePreviewListModel livePreviewListModel, int errorCode) {
                view.onListLoaded(livePreviewListModel);
            }
        }, tab_key);
    }
}
