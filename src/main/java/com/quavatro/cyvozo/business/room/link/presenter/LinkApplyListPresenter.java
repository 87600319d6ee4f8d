/*
 * Loads the list of users applying to link, and sends link-apply cancellation requests over the
 * socket. loadApplyList passes responseHandler to the data source and subscribes. A non-null
 * response entity whose isSuccess is true goes to the view's showApplyUsers. cancelApply sets
 * cancelRequested before sending the event. onCancelResult reports to the view only while that
 * flag is set, then clears it, so results that arrive without a prior cancel are ignored.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.room.link.data.LinkApplyListDataSource;
import com.quavatro.cyvozo.business.room.link.data.LinkApplyListDataSourceImpl;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.ui.LinkApplyView;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LinkApplyListPresenter {
    private final static String TAG = LinkApplyListPresenter.class.getSimpleName();

    private LinkApplyView linkListView;
    private String url;

    private LinkApplyListDataSource linkRepository;
    /**
     * Set by cancelApply and cleared only by onCancelResult once a view exists, so each cancel
     * request is paired with one reported result.
     */
    private boolean cancelRequested = false;

    public LinkApplyListPresenter(LinkApplyView linkListView) {
        this.linkListView = linkListView;
        linkRepository = new LinkApplyListDataSourceImpl();
    }


    private HttpCallback<ObjectResponse<LinkApplyListEntity>> responseHandler = new HttpCallback<ObjectResponse<LinkApplyListEntity>>() {

        @Override
        public void onSuccess(ObjectResponse<LinkApplyListEntity> linkListResponse) {
            onListLoaded(linkListResponse);
        }

        private void onListLoaded(ObjectResponse<LinkApplyListEntity> response) {

            LinkApplyListEntity linkListModel = response.getData();

            // A null payload, or an entity whose isSuccess is false, leaves the view unchanged;
            // the log below runs in both cases.
            if (linkListModel != null && linkListModel.isSuccess()) {
                linkListView.showApplyUsers(linkListModel.users);
            }

            Logger.infoRecord(true, "linkListResponseHandler:onSuccess() responseString=: %s", JsonUtils.toJson(linkListModel));
        }

        @Override
        public void onFail(int code, String msg) {
            Logger.infoRecord(true, "linkListResponseHandler:onFail");
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    public void cancelApply() {
        cancelRequested = true;
        // Link types 0 and 1 select different event names; any other type sends nothing, yet
        // cancelRequested has already been set to true.
        if (LinkStateManager.getInstance().getLinkType() == 0) {
            LinkSocketSender.sendLinkEvent("c.la", url, "cancel");
        } else if (LinkStateManager.getInstance().getLinkType() == 1) {
            LinkSocketSender.sendLinkEvent("c.guess_ask_link", url, "cancel");
        }
    }

    public void onCancelResult(LinkApplyMessage applyMessage) {
        // Returning here leaves cancelRequested untouched, so a later result can still be
        // reported.
        if (linkListView == null) {
            return;
        }

        if (cancelRequested) {
            Logger.infoRecord(true, "申请连麦_取消申请");
            if (applyMessage != null && applyMessage.isSuccess()) {
                linkListView.showApplySuccess();
            } else {
                linkListView.showApplyFailed();
            }

            cancelRequested = false;
        }
    }

    public void loadApplyList(String liveId) {
        Observable<ObjectResponse<LinkApplyListEntity>> observable =
                linkRepository.requestApplyList(liveId, responseHandler);

        // The subscription has no actions of its own; the response reaches the view through the
        // responseHandler handed to requestApplyList.
        observable.subscribe();
    }
}
