/*
 * Requests pages of recent notifications from UserNotifyModel and pushes the results into a
 * NotifyListView. Both load methods call model.reqFirstPage with the caller's start and count,
 * move delivery to the Android main thread and unwrap the ObjectResponse. The first load reports
 * through setData, and later loads report through onDataLoaded with a success flag. A null,
 * unsuccessful or payload-less response becomes a null list.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.NotifyContract;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyRecentResultModel;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.android.schedulers.AndroidSchedulers;

public class NotifyRecentPresenter{

    private NotifyContract.NotifyListView view;

    private NotifyContract.NotifyPageApi model;


    public NotifyRecentPresenter(NotifyContract.NotifyListView view) {
        this.view = view;
        // The model is created here, so each presenter has its own request source.
        this.model = new UserNotifyModel();
    }


    public void loadFirstPage(int start, int count) {
        model.reqFirstPage(start,count)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(new DefaultSubscriber<Object>("RoomPKRankListPresenter -> reqFirstPage") {
                            @Override
                            public void onNext(Object datas) {
                                handleFirstPage((ObjectResponse<NotifyRecentResultModel>)datas);
                            }

                            public void handleFirstPage(ObjectResponse<NotifyRecentResultModel> datas) {
                                // A null response, or one whose isSuccess is false, is reported as
                                // setData(null), the same as a missing payload below.
                                if (datas == null || !datas.isSuccess()) {
                                    view.setData(null);
                                    return;
                                }
                                NotifyRecentResultModel model = datas.getData();
                                if(model == null){
                                    view.setData(null);
                                    return;
                                }
                                view.setData(model.recent);

                            }


                            @Override
                            public void onError(Throwable throwable) {
                                // The parent subscriber handles the error first, then the view
                                // receives null, the same as for a failed response.
                                super.onError(throwable);
                                view.setData(null);
                            }

                        }
             );
    }

    public void loadMorePage(int start, int count) {
        model.reqFirstPage(start,count)
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(new DefaultSubscriber<Object>("RoomPKRankListPresenter -> reqMorePage") {
                            @Override
                            public void onNext(Object datas) {
                                handleMorePage((ObjectResponse<NotifyRecentResultModel>)datas);
                            }

                            // Success passes model.recent with true. A null or unsuccessful
                            // response, or a null payload, passes null with false, so the view can
                            // tell a failed page from a loaded one.
                            public void handleMorePage(ObjectResponse<NotifyRecentResultModel> datas) {
                                if (datas == null || !datas.isSuccess()) {
                                    view.onDataLoaded(null,false);
                                    return;
                                }

                                NotifyRecentResultModel model = datas.getData();
                                if(model == null){
                                    view.onDataLoaded(null,false);
                                    return;
                                }
                                view.onDataLoaded(model.recent,true);
                            }
                        }
             );
    }
}
