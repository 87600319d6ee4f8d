/*
 * Loads live preview pages for a tab and drives the list view with the result. The constructor
 * registers this presenter with the view through setPresenter. The first onStateChanged overload
 * fetches the first page with record id 0, and the second fetches the page after a given record id
 * and appends it. Both pass the tab key through to PreviewListLoader and decide what to show from
 * the returned list only; the error code is not read.
 */
package com.quavatro.cyvozo.business.tab.livepreview.presenter;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewContract.LivePreviewView;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewContract.PreviewStateListener;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.model.PreviewListLoader;
import com.quavatro.cyvozo.business.tab.livepreview.model.PreviewListLoaderImpl;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;

public class ListPresenter implements PreviewStateListener {

    private final static String TAG=ListPresenter.class.getSimpleName();

    private PreviewListLoader listModel = new PreviewListLoaderImpl();
    private LivePreviewView view;

    public ListPresenter(LivePreviewView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onStateChanged(String tab_key, boolean isFirstLoad) {
        listModel.loadPreviewList(new ResultCallback<LivePreviewListModel>() {
            @Override
            public void onResult(LivePreviewListModel livePreviewListModel, int errorCode) {
                Logger.debug("getPullListDataByRecordId()----livePreviewListModel= " + livePreviewListModel);
                view.refresh();
                view.loadMore();
                // A null model or an empty preview_list shows the empty state only when
                // isFirstLoad is true; otherwise the current view is left as it is.
                if (livePreviewListModel != null && livePreviewListModel.preview_list.size() > 0) {
                    Logger.debug("getPullListDataByRecordId() data.size = " + livePreviewListModel.preview_list.size());
                    view.hideLoading();
                    view.showList(livePreviewListModel);
                } else {
                    Logger.debug("getPullListDataByRecordId() data is empty.");
                    if (isFirstLoad) {
                        view.showEmpty();
                    }
                }
            }
        }, tab_key, 0);
    }


    @Override
    public void onStateChanged(String tab_key, int recordId) {
        listModel.loadPreviewList(new ResultCallback<LivePreviewListModel>() {
            @Override
            public void onResult(LivePreviewListModel livePreviewListModel, int errorCode) {
                Logger.debug("getMoreListByRecordId()----livePreviewListModel= " + livePreviewListModel);
                view.refresh();

                // A null or empty page appends nothing, so only refresh() reaches the view.
                if (livePreviewListModel != null && livePreviewListModel.preview_list.size() > 0) {
                    Logger.debug("getMoreListByRecordId() data.size = " + livePreviewListModel.preview_list.size());
                    view.appendList(livePreviewListModel);
                } else {
                    Logger.debug("getMoreListByRecordId() data is empty.");
                }
            }
        }, tab_key, recordId);
    }


}
