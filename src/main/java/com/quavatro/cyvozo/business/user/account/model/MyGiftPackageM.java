/*
 * Requests gift-package info and gift-package diamonds through MyGiftPackageDataManager and passes
 * each result to an HttpCallback on the Android main thread. Both methods follow the same pattern.
 * A usable response is reported as its data with code 0. Anything else is reported as null with
 * code -1. The class has no fields, so calls share no state.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageGetModel;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;
import com.quavatro.cyvozo.business.user.account.model.manager.MyGiftPackageDataManager;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MyGiftPackageM implements IMyGiftPackageM {


    @Override
    public void reqGiftPackageInfo(final HttpCallback<MyGiftPackageInfoModel> listener) {
        // observeOn moves the subscriber callbacks to the main thread, so a listener may update
        // views directly.
        MyGiftPackageDataManager.reqPackageInfo().observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ObjectResponse<MyGiftPackageInfoModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are reported the same way as a failed response, null with -1, so
                        // callers cannot tell them apart.
                        listener.onResult(null, -1);
                    }

                    @Override
                    public void onNext(ObjectResponse<MyGiftPackageInfoModel> rsp) {

                        // A successful response whose data is null still produces (null, -1).
                        if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                            listener.onResult(rsp.getData(), 0);
                        } else {
                            listener.onResult(null, -1);
                        }

                    }
                });
    }

    @Override
    public void getGiftPackageDiamonds(int type, final HttpCallback<MyGiftPackageGetModel> listener) {
        // The type is passed to the data manager unchanged.
        MyGiftPackageDataManager.getGiftPackageDiamonds(type).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ObjectResponse<MyGiftPackageGetModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onResult(null, -1);
                    }

                    @Override
                    public void onNext(ObjectResponse<MyGiftPackageGetModel> rsp) {

                        if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                            listener.onResult(rsp.getData(), 0);
                        } else {
                            listener.onResult(null, -1);
                        }

                    }
                });
    }
}
