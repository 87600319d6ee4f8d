/*
 * Drives the PK invite screen: it loads the friends who can be invited, sends an invitation to one
 * of them, and checks the user's PK energy before a match. Each method turns a model observable
 * into one RxJava 1 chain. The chain drops unusable responses after reporting them to the view or
 * a toast, and hands the good payload to PkListContract.InvitingView. Every subscription goes into
 * the shared composite. No observeOn is applied, so view calls run on whatever scheduler the
 * model's observables emit on.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.contract.PkListContract;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.business.room.roompk.model.InvitingModel;
import com.quavatro.cyvozo.business.room.roompk.model.JsonEntityCallback;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class InvitingFriendPresenter extends BasePresenter {
    /**
     * Holds every request this presenter starts. inviteFriend's filter can call
     * loadInvitingFriends, so one invite may add two entries here.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    private PkListContract.InvitingView view;
    private InvitingModel model;
    public InvitingFriendPresenter(PkListContract.InvitingView invitingFriendsView, InvitingModel invitingFriendsModel) {
        this.view = invitingFriendsView;
        this.model = invitingFriendsModel;
    }

    /**
     * A response that fails isSuccess puts the view in its empty state and never reaches onNext. A
     * network error only shows the failure toast and leaves the view as it was.
     */
    public void loadInvitingFriends() {
        Subscription subscription = model.fetchInvitingFriends()
                .filter(new Func1<ObjectResponse<InvitingFriendsEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<InvitingFriendsEntity> result) {
                        if (isSuccess(result)) {
                            return true;
                        } else {
                            view.setNoData();
                            return false;
                        }
                    }
                })
                .subscribe(new Subscriber<ObjectResponse<InvitingFriendsEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        ToastUtils.show(ResourceUtils.getString(R.string.room_pk_network_failed));
                    }

                    @Override
                    public void onNext(ObjectResponse<InvitingFriendsEntity> result) {
                        handleResult(result);
                    }

                    public void handleResult(ObjectResponse<InvitingFriendsEntity> result) {
                        // The payload is passed on unchecked, so a successful response with null
                        // data reaches setInvitingFriends as null.
                        InvitingFriendsEntity data = result.getData();
                        view.setInvitingFriends(data);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * index is only handed back to the view on success, so it must be the row the caller wants
     * updated.
     */
    public void inviteFriend(final int invitee_id, final int index) {
        // Tracking runs in doOnNext before the filter, so every response, rejected ones included,
        // is recorded against invitee_id.
        Subscription subscriber = model.inviteFriend(invitee_id)
                .doOnNext(new Action1<JsonEntityCallback<InvitingFriendEntity>>() {
                    @Override
                    public void call(JsonEntityCallback<InvitingFriendEntity> inkeInviteFd) {
                    track(inkeInviteFd);
                }
                    public void track(JsonEntityCallback<InvitingFriendEntity> inkeInviteFd) {
                        PkTracker.trackInviting(invitee_id, inkeInviteFd);
                }
                })
                .filter(new Func1<JsonEntityCallback<InvitingFriendEntity>, Boolean>() {
                    @Override
                    public Boolean call(JsonEntityCallback<InvitingFriendEntity> result) {
                        BaseModel entity = result.getEntity();
                        // A missing entity counts as failure: the server's errorMessage is shown
                        // and the response is dropped.
                        if (entity == null) {
                            ToastUtils.show(result.errorMessage);
                            return false;
                        }
                        if(result.getErrorCode() == 1603){// 1603: show the returned tip instead of reporting success
                            InvitingFriendEntity invitingFriendEntity = (InvitingFriendEntity) entity;
                            if(invitingFriendEntity == null){
                                ToastUtils.show(result.errorMessage);
                                return false;
                            }
                            String tip = invitingFriendEntity.getTip();
                            // With a non-empty tip the friend list is requested again before the
                            // tip is shown. A null or empty tip drops the response with no toast
                            // at all.
                            if(tip != null && ! tip.isEmpty()){
                                loadInvitingFriends();// 刷新列表
                                ToastUtils.show(tip);
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Subscriber<JsonEntityCallback<InvitingFriendEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request errors end here, and so do exceptions thrown inside doOnNext or
                        // filter; all of them show the generic network-failure toast.
                        ThrowableExtension.printStackTrace(e);
                        ToastUtils.show(ResourceUtils.getString(R.string.room_pk_network_failed));
                    }

                    @Override
                    public void onNext(JsonEntityCallback<InvitingFriendEntity> result) {
                        handleResult(result);
                    }

                    public void handleResult(JsonEntityCallback<InvitingFriendEntity> result) {
                        // Shows a fixed success toast, then passes index to the view through
                        // onInviteDeclined.
                        ToastUtils.show("邀请好友成功");
                        view.onInviteDeclined(index);
                    }
                });
        subscriptions.add(subscriber);
    }

    /**
     * Picks the reaction by index. Index 0 always hands the raw energy to onInviteAccepted, even
     * when it is zero. Any other index calls setPk only when energy is above zero and otherwise
     * shows a fixed toast. For example, index 1 with energy 0 shows the toast, while index 0 with
     * energy 0 calls onInviteAccepted(0).
     */
    public void loadPkEnergy(final int index) {

        Subscription subscription = model.fetchPkEnergy()
                .filter(new Func1<ObjectResponse<PKEnergyEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<PKEnergyEntity> result) {
                        if (isSuccess(result)) {
                            return true;
                        } else {
                            // A failed response is dropped without telling the view or the user.
                            return false;
                        }
                    }
                })
                .subscribe(new Subscriber<ObjectResponse<PKEnergyEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; this request shows no toast.
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(ObjectResponse<PKEnergyEntity> result) {
                        handleResult(result);
                    }

                    public void handleResult(ObjectResponse<PKEnergyEntity> result) {
                        PKEnergyEntity pkEnergyEntity = result.getData();
                        if (pkEnergyEntity != null) {
                            if(index == 0) {
                                view.onInviteAccepted(pkEnergyEntity.energy);
                            } else if(pkEnergyEntity.energy > 0){
                                view.setPk();
                            }else{
                                ToastUtils.show("您当前的体力值不足");
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public boolean isSuccess(Object result) {
        // Only delegates to BasePresenter; the filters above rely on it to tell a usable response
        // from a failed one.
        return super.isSuccess(result);
    }

    @Override
    public CompositeSubscription getSubscriptions() {
        // Returns the live composite. Unsubscribing it cancels every pending request started
        // above, and CompositeSubscription unsubscribes anything added afterwards at once.
        return subscriptions;
    }
}
