/*
 * Loads the PK ranking for a given date and the relation data for one user, and feeds both into
 * PkListContract.RankingView. Each method builds an RxJava 1 chain from RankingModel, drops
 * responses that are not usable and stores the subscription in the composite returned by
 * getSubscriptions. The two requests are independent. No observeOn is applied, so their callbacks
 * run on whatever scheduler the model emits on.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.roompk.contract.PkListContract;
import com.quavatro.cyvozo.business.room.roompk.entity.RankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.UserRelationEntity;
import com.quavatro.cyvozo.business.room.roompk.model.RankingModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class RankingPresenter extends BasePresenter {
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    private PkListContract.RankingView view;
    private RankingModel model;
    public RankingPresenter(PkListContract.RankingView rankingView, RankingModel rankingModel) {
        this.view = rankingView;
        this.model = rankingModel;
    }

    /**
     * date goes to the model unchanged. A response failing isSuccess puts the view in its empty
     * state; a network error is only logged, so the view keeps whatever it showed.
     */
    public void loadRankingByDate(String date) {
        Subscription subscription = model.fetchRanking(date)
                .filter(new Func1<ObjectResponse<RankingEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<RankingEntity> result) {
                        if (isSuccess(result)) {
                            return true;
                        } else {
                            view.setNoData();
                            return false;
                        }
                    }
                })
                .subscribe(new Subscriber<ObjectResponse<RankingEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(ObjectResponse<RankingEntity> result) {
                        handleResult(result);
                    }

                    public void handleResult(ObjectResponse<RankingEntity> result) {
                        // Data from a successful response is passed on without a null check.
                        RankingEntity data = result.getData();
                        view.setRanking(data);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Checks the success flag directly instead of calling isSuccess. Only non-null responses that
     * are flagged success and carry data get through; anything else, and any error, leaves the
     * view untouched.
     */
    public void loadUserRelation(int uid) {
        Subscription subscribe = model.fetchUserRelation(uid)
                .filter(new Func1<ObjectResponse<UserRelationEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<UserRelationEntity> rsp) {
                        return rsp != null && rsp.success && rsp.getData() != null;
                    }
                })
                .doOnNext(new Action1<ObjectResponse<UserRelationEntity>>() {
                    // The view update happens here because the onNext given to subscribe is empty.
                    // An exception thrown by setUserRelations reaches the error action below.
                    @Override
                    public void call(ObjectResponse<UserRelationEntity> rsp) {
                        handleResult(rsp);
                    }

                    public void handleResult(ObjectResponse<UserRelationEntity> rsp) {
                        UserRelationEntity resultEntity = rsp.getData();
                        view.setUserRelations(resultEntity);
                    }
                })
                .subscribe(new Action1<ObjectResponse<UserRelationEntity>>() {
                    @Override
                    public void call(ObjectResponse<UserRelationEntity> rsp) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
        subscriptions.add(subscribe);
    }

    @Override
    public boolean isSuccess(Object result) {
        return super.isSuccess(result);
    }

    @Override
    public CompositeSubscription getSubscriptions() {
        // Returns the live composite, so one unsubscribe cancels both kinds of pending request.
        return subscriptions;
    }
}
