/*
 * Connects a relation-room view to UserRelationRoomManager. loadRelationRoom requests another
 * user's current room and passes the result to the view. detach clears the view and cancels the
 * pending request so late replies are dropped.
 */
package com.quavatro.cyvozo.user.room.presenter;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.room.view.UserRelationRoomView;
import com.quavatro.cyvozo.user.room.model.UserRelationRoomManager;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

import rx.Subscription;
import rx.functions.Action1;

public class RoomPresenter {
    UserRelationRoomView view;
    UserRelationRoomManager relationRoomManager;
    private Subscription subscription;

    public RoomPresenter(UserRelationRoomView userRelationRoomContract ) {
        this.view = userRelationRoomContract;
        this.initManager();
    }

    private void initManager() {
        relationRoomManager = new UserRelationRoomManager();
    }

    public Subscription loadRelationRoom(int other_uid) {
        // Only the latest subscription is stored, so detach cancels only the most recent request.
        subscription = relationRoomManager.fetchRelationRoom(new Action1<BeanResponse<UserRelationRoomModel>>() {
            @Override
            public void call(BeanResponse<UserRelationRoomModel> beanResponse) {
                handleResponse(beanResponse);
            }

            public void handleResponse(BeanResponse<UserRelationRoomModel> rsp) {
                if (view != null && rsp != null && rsp.getData() != null) {
                    // This check guards only the log line; the inner data, even when null, is
                    // still passed to the view below, so setRelationRoomView must accept null.
                    if (rsp.getData().data != null ) {
                        IKLog.info("requestUserRelationRoom callback = " + rsp.getData().data.status + "   liveinfo = " + rsp.getData().data.live_info);
                    }
                    view.setRelationRoomView(rsp.getData().data);
                }
            }

        }, other_uid);
        return subscription;
    }

    public void detach() {
        // Clearing view makes any callback that still runs skip the view.
        view = null;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
