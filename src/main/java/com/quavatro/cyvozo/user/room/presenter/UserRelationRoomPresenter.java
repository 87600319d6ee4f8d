/*
 * Fetches relation-room data for another user through UserRelationRoomManager and passes it to a
 * UserRelationRoomView. The subscription is kept so that release can detach the view and cancel
 * the request.
 */
package com.quavatro.cyvozo.user.room.presenter;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.room.view.UserRelationRoomView;
import com.quavatro.cyvozo.user.room.model.UserRelationRoomManager;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

import rx.Subscription;
import rx.functions.Action1;

public class UserRelationRoomPresenter {
    private Subscription subscription;
    UserRelationRoomManager manager;

    UserRelationRoomView contract;

    public UserRelationRoomPresenter(UserRelationRoomView userRelationRoomContract){
        this.contract = userRelationRoomContract;
        initManager();
    }

    private void initManager() {
        this.manager = new UserRelationRoomManager();
    }

    /**
     * Each call replaces the stored subscription with the new one, and release cancels only that
     * one.
     */
    public Subscription requestRelationRoom(int other_uid) {

        subscription = manager.fetchRelationRoom(new Action1<BeanResponse<UserRelationRoomModel>>() {
            @Override
            public void call(BeanResponse<UserRelationRoomModel> rsp) {
                // A released presenter (contract null), or a response without data, is ignored.
                if(contract == null || rsp == null || rsp.getData() == null){
                    return;
                }
                if (rsp.getData().data != null) {
                    Logger.info("requestUserRelationRoom callback = " + rsp.getData().data.status+ "   liveinfo = " + rsp.getData().data.live_info);
                }
                // The inner data may be null and is still passed on. The log line above runs only
                // when that data is present.
                contract.setRelationRoomView(rsp.getData().data);
            }
        }, other_uid);
        return subscription;
    }

    public void release() {
        // The view is cleared first, so any callback that still arrives returns early.
        contract = null;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
