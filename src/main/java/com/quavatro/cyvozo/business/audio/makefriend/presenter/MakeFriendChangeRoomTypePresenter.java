/*
 * Connects a change-type view callback to MakeFriendRemoteRepository: it loads the class list for
 * a live id and submits a chosen class id. Each result is switched to the Android main thread
 * before any view call, so the callback may touch UI. The repository is created in the
 * constructor, and every request is started by the subscribe call inside the method that asks for
 * it.
 */
package com.quavatro.cyvozo.business.audio.makefriend.presenter;

import com.quavatro.cyvozo.business.audio.makefriend.contract.ChangeTypeContract;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendChangeTypeModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRemoteRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 交友切换主播的类型
 */

public class MakeFriendChangeRoomTypePresenter {

    private ChangeTypeContract.ChangeTypeCallback view;
    private ChangeTypeContract.ChangeTypeApi repository;

    public MakeFriendChangeRoomTypePresenter(ChangeTypeContract.ChangeTypeCallback view) {
        this.view = view;
        this.repository = new MakeFriendRemoteRepository();
    }

    /**
     * Delivers the loaded model to onChangeTypeLoaded, or null when the repository unwrapped a
     * failed or empty response; both branches of handleResult pass the same value, so the view
     * must handle null itself. Errors go to DefaultSubscriber's onError, which this class doesn't
     * override.
     */
    public void loadFirstPage(String liveId) {
        repository.getChangeTypes(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("MakeFriendChangeRoomTypePresenter -> reqFirstPage") {
                    @Override
                    public void onNext(Object val) {
                        // The cast holds because getChangeTypes emits a MakeFriendChangeTypeModel
                        // or null, and casting null is allowed.
                        MakeFriendChangeTypeModel result = (MakeFriendChangeTypeModel) val;
                        handleResult(result);
                    }

                    public void handleResult(MakeFriendChangeTypeModel datas) {
                        if (datas == null) {
                            view.onChangeTypeLoaded(null);
                        } else {
                            view.onChangeTypeLoaded(datas);
                        }
                    }
                });
    }

    /**
     * Submits class_id for liveId and observes the reply on the main thread; handleResult is
     * empty, so the view is not told the outcome.
     */
    public void sendClassId(String class_id, String liveId) {
        repository.changeType(class_id, liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("MakeFriendChangeRoomTypePresenter -> sendClassId") {
                    @Override
                    public void onNext(Object val) {
                        BaseModel result = (BaseModel) val;
                        handleResult(result);
                    }

                    public void handleResult(BaseModel datas) {

                    }
                });
    }
}
