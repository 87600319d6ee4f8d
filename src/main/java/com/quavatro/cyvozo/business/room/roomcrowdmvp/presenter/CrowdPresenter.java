/*
 * Drives the crowd view from the model: each request method subscribes to a model observable,
 * switches to the Android main thread and hands the result to the view. First-page and record
 * requests replace the list with showUsers, while the more-page request appends with appendUsers.
 * A null result reaches the view as showUsers(null). Subscriptions are not kept, so overlapping
 * requests each deliver to the view in the order they complete.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.presenter;

import com.quavatro.cyvozo.business.room.entity.live.LiveRecordUsersModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.CrowdContract;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.net.CrowdModelImpl;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.android.schedulers.AndroidSchedulers;

public class CrowdPresenter {

    private CrowdContract.CrowdModel model;

    private CrowdContract.CrowdView view;

    public CrowdPresenter(CrowdContract.CrowdView view) {
        this.view = view;
        // The model is built here rather than passed in, so every presenter loads through
        // CrowdModelImpl.
        this.model = new CrowdModelImpl();
    }

    public void requestFirstPage(String roomId, int start, int limit) {
        model.loadUsers(roomId, start, limit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqFirstPage") {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber is untyped, so onNext gets Object and this cast relies on
                        // the model's observable type.
                        handleResult((LiveUsersResultModel) o);
                    }

                    public void handleResult(LiveUsersResultModel data) {
                        if (data == null) {
                            view.showUsers(null);
                        } else {
                            view.showUsers(data.users);
                        }
                    }
                });
    }

    public void requestMorePage(String roomId, int start, int limit) {
        model.loadUsers(roomId, start, limit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqMorePage") {
                    @Override
                    public void onNext(Object o) {
                        handleResult((LiveUsersResultModel) o);
                    }

                    public void handleResult(LiveUsersResultModel data) {
                        if (data == null) {
                            view.showUsers(null);
                        } else {
                            // This is the only path that appends to the existing list.
                            view.appendUsers(data.users);
                        }
                    }
                });
    }

    public void requestRecordPage(String roomId) {
        model.loadRecordUsers(roomId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqMorePage") {
                    @Override
                    public void onNext(Object o) {
                        handleResult((LiveRecordUsersModel) o);
                    }

                    public void handleResult(LiveRecordUsersModel data) {
                        if (data == null) {
                            view.showUsers(null);
                        } else {
                            view.showUsers(data.users);
                        }
                    }
                });
    }
}
