/*
 * Connects a RoomCrowdContract.View2 to a RoomCrowdModelImpl that it builds itself. Each load call
 * requests one page, moves the result to the Android main thread and passes its users list to the
 * view. loadFirstPage and loadMorePage differ only in which view method receives the data, so the
 * view decides whether to replace the list or append to it.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.presenter;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.RoomCrowdContract;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.model.RoomCrowdModelImpl;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

public class RoomCrowdPresenter {

    private RoomCrowdContract.Model model;
    private RoomCrowdContract.View2 view;

    public RoomCrowdPresenter(RoomCrowdContract.View2 view) {
        this.view = view;
        model = new RoomCrowdModelImpl();
    }

    public void loadFirstPage(String roomid, int index, int count) {
        // Moving to the main thread here lets the view update its widgets directly from these
        // callbacks.
        model.loadUsers(roomid, index, count)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqFirstPage") {
                    @Override
                    public void onNext(Object object) {
                        onDatas((LiveUsersResultModel) object);
                    }

                    public void onDatas(LiveUsersResultModel arrayList) {
                        // A null result from the model, meaning an unsuccessful or empty response,
                        // is passed on as null so the view can show its empty state.
                        if (arrayList == null) {
                            view.showFirstPage(null);
                        } else {
                            view.showFirstPage(arrayList.users);
                        }
                    }

                });
    }

    public void loadMorePage(String roomid, int index, int count) {
        model.loadUsers(roomid, index, count)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqMorePage") {
                    @Override
                    public void onNext(Object object) {
                        onDatas((LiveUsersResultModel) object);
                    }

                    public void onDatas(LiveUsersResultModel arrayList) {
                        // Null is handled the same way as for the first page, and the view treats
                        // it as meaning there are no further pages.
                        if (arrayList == null) {
                            view.showMorePage(null);
                        } else {
                            view.showMorePage(arrayList.users);
                        }
                    }

                });


    }
}
