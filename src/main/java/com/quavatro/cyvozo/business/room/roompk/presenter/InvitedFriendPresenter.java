/*
 * Sends the invitee's answer to a PK invitation and reports the outcome to InvitedFriendView.
 * refuseInvite and acceptInvite both pass responses through BasePresenter.isSuccess. A rejected
 * response toasts the server message, an error toasts a network-failure string, and only a passing
 * response reaches the view. Accepting also records the inviter id in the PKNetRepository
 * singleton. Both requests are added to one CompositeSubscription, which getSubscriptions returns
 * for cleanup.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.model.InvitingResponseModel;
import com.quavatro.cyvozo.business.room.roompk.model.PKNetRepository;
import com.quavatro.cyvozo.business.room.roompk.ui.view.InvitedFriendView;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class InvitedFriendPresenter extends BasePresenter {

    private InvitedFriendView view;
    private InvitingResponseModel model;
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public InvitedFriendPresenter(InvitedFriendView view, InvitingResponseModel model) {
        this.view = view;
        this.model = model;
    }

    public void refuseInvite(final int inviter_id) {
        Subscription dis = model.refuseInviting(inviter_id).doOnNext(new Action1<ObjectResponse<BaseModel>>() {
            @Override
            public void call(ObjectResponse<BaseModel> baseModelRspInkeDefault) {
                // Tracking runs before the filter, so each refusal response is logged with this
                // event key whether or not it succeeded.
                PkTracker.trackInvitingAnswer(inviter_id,"LIVE_PLAY_PK_EVENT_REFUSE_INVITE",baseModelRspInkeDefault);
            }
        }).filter(new Func1<ObjectResponse, Boolean>() {
            @Override
            public Boolean call(ObjectResponse response) {
                if (isSuccess(response)) {
                    return true;
                } else {
                    // The toast shows the server's errorMessage. The view is not told, so it keeps
                    // its current state.
                    ToastUtils.show(response.errorMessage);
                    return false;
                }
            }
        }).subscribe(new Subscriber<ObjectResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                // Transport errors get the fixed network-failure string, not a server message.
                ToastUtils.show(ResourceUtils.getString(R.string.room_pk_network_failed));
            }

            @Override
            public void onNext(ObjectResponse response) {
                // onReject is reached only for a response that passed isSuccess.
                view.onReject();
            }
        });
        subscriptions.add(dis);
    }

    public void acceptInvite(final int inviter_id) {
        // Accepting is checked like refusing. A failed response, including error code 1602, is
        // blocked with its server message and does not reach onAgree.
        Subscription sub = model.acceptInviting(inviter_id).filter(new Func1<ObjectResponse, Boolean>() {
            @Override
            public Boolean call(ObjectResponse response) {
                if (!isSuccess(response)) {
                    ToastUtils.show(response.errorMessage);
                    return false;
                }
                return true;
            }
        })
                .subscribe(new Subscriber<ObjectResponse<BaseModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        ToastUtils.show(ResourceUtils.getString(R.string.room_pk_network_failed));
                    }

                    @Override
                    public void onNext(ObjectResponse<BaseModel> response) {
                        // No tracking call is made for accepting, unlike refuseInvite. onAgree
                        // runs before the inviter id is stored on the next line.
                        view.onAgree();
                        //记录邀请人的id
                        PKNetRepository.getInstance().setInviterId(inviter_id);
                    }
                });
        // Adding the subscription lets getSubscriptions() callers cancel an accept that is still
        // pending.
        subscriptions.add(sub);
    }

    @Override
    public boolean isSuccess(Object object) {
        return super.isSuccess(object);
    }

    @Override
    public CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

}
