/*
 * Loads the link request list for a live id and sends a response to a single request, both through
 * AudioLinkListService, then hands successful results to AudioLinkListView. Each request takes its
 * own callback, and those callbacks are the only route back to the view. Failures, null data and
 * models whose isSuccess is false leave the view untouched.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class AudioLinkListPresenter {
    private static final String TAG = AudioLinkListPresenter.class.getSimpleName();

    private AudioLinkListView view;
    private AudioLinkListService dataSource;

    /**
     * The raw HttpCallback receives an untyped response, which is cast back to the list response
     * before checking it.
     */
    private HttpCallback<ObjectResponse<AudioLinkListModel>> listCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            onLinkListResult((ObjectResponse<AudioLinkListModel>) response);
        }

        @Override
        public void onFail(int code, String msg) {

        }

        public void onLinkListResult(ObjectResponse<AudioLinkListModel> rsp) {
            AudioLinkListModel linkListModel = rsp.getData();
            if (linkListModel != null && linkListModel.isSuccess()) {
                view.showLinkList(linkListModel);
            }
        }
    };

    /**
     * Same pattern as listCallback, but the result is a plain BaseModel shown through showResult.
     */
    private HttpCallback<ObjectResponse<BaseModel>> agreeCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            onAgreeResult((ObjectResponse<BaseModel>) response);
        }

        @Override
        public void onFail(int code, String msg) {

        }

        public void onAgreeResult(ObjectResponse<BaseModel> rsp) {
            BaseModel model = rsp.getData();
            if (model != null && model.isSuccess()) {
                view.showResult(model);
            }
        }
    };

    public AudioLinkListPresenter(AudioLinkListView lView) {
        this.view = lView;
        // Always the network implementation, so every call here goes through AudioClubNetManager.
        dataSource = new LinkListNetDataSource();
    }

    public void loadLinkList(String liveId) {
        // The Observable is subscribed with no handlers, so the view only learns the outcome
        // through listCallback.
        dataSource.fetchLinkList(liveId, listCallback).subscribe();
    }


    /**
     * Arguments reach sendLinkAction unchanged and in the same order.
     */
    public void respondLinkRequest(int to_uid, int class_id, int agree, String liveid, String friend_rand_id) {
        dataSource.sendLinkAction(to_uid, class_id, agree, liveid, friend_rand_id, agreeCallback).subscribe();
    }

}
