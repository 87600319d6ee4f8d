/*
 * Loads relationship pages for UserRelationshipContract views. loadFirstPage and loadMorePage both
 * call the model's reqFirstPage with the caller's paging values and switch to the Android main
 * thread. They differ only in how they use the result: the first page replaces the view's data
 * through setData, and a later page is appended through appendData.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.UserRelationshipContract;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.model.UserRelationshipModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

public class UserRelationshipPresenter implements UserRelationshipContract.Presenter {
    private UserRelationshipContract.Model model;
    private UserRelationshipContract.UserRelationshipCallback view;

    public UserRelationshipPresenter(UserRelationshipContract.UserRelationshipCallback view) {
        this.view = view;
        this.model = new UserRelationshipModel();
    }

    @Override
    public void loadFirstPage(int uid, String type, int start, int count, int id) {
        // Observing on the main thread is needed because the model emits on the computation
        // scheduler while the handlers touch the view.
        model.reqFirstPage(uid, type, start, count, id)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new DefaultSubscriber<UserRelationshipEntity>("UserRelationshipPresenter -> reqFirstPage") {
            @Override
            public void onNext(UserRelationshipEntity datas) {
                handleFirstPage(datas);
            }

            public void handleFirstPage(UserRelationshipEntity datas) {
                // Null means the model saw a failed or empty response. Both branches call setData
                // with the value as received, so the view must accept null.
                if (datas == null) {
                    view.setData(null);
                } else {
                    view.setData(datas);
                }
            }
        });
    }

    @Override
    public void loadMorePage(int uid, String type, int start, int count, int id) {
        // Paging comes only from the start argument; this is the same model call the first page
        // uses.
        model.reqFirstPage(uid, type, start, count, id)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<UserRelationshipEntity>("UserRelationshipPresenter -> reqMorePage") {
                    @Override
                    public void onNext(UserRelationshipEntity datas) {
                        handleMorePage(datas);
                    }

                    public void handleMorePage(UserRelationshipEntity datas) {
                        // Unlike the first page, the result is passed on even when it is null, so
                        // appendData must handle null as well.
                        view.appendData(datas);
                    }
                });
    }
}
