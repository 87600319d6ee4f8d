/*
 * Base presenter for the PK window. It holds a PKBattleUserModel built from the live room and host
 * flag, plus the views attached to it. Each of the four request methods calls one model request,
 * keeps only successful responses that carry data, switches to the main thread, and sets a tip on
 * one of two tip views before handing off to a DefaultSubscriber with a fixed tag. handleEnd
 * stores the two PK users that isPking reads. onEnd tears down the views and clears pending
 * requests, while onPause resets the receiver and destroys the window. handleStart is empty here
 * and overridden in PkStartPresenter.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.model.PKBattleUserModel;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkWindowControlLayout;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class RoomPkPresenter implements PkWindowContract.PkWindowPresenter {
    protected PkWindowContract.PkWindowView controlView;
    /**
     * attachView assigns redView and detachView assigns blueView. Either may still be null, so
     * every use checks it first.
     */
    protected PkWindowContract.PkTipView blueView, redView;
    protected PkWindowContract.PkReceiverPresenter playView;
    protected PkWindowContract.PkWindowModel model;
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean flag = false;
    public RoomPkPresenter(LiveModel liveModel, boolean isHost) {
        // The model is created once per presenter, and getWindowModel and getLiveModel read from
        // it.
        model = new PKBattleUserModel(liveModel, isHost);
    }

    @Override
    public PkWindowContract.PkWindowModel getWindowModel() {
        return model;
    }

    @Override
    public void handleStart(PKStartEntity entity) {

    }

    @Override
    public void attachLayout(RoomPkWindowControlLayout layout) {
        // A null layout is ignored and any previous controlView is kept. Otherwise the layout gets
        // a back-reference to this presenter.
        if (layout != null) {
            controlView = layout;
            controlView.setPresenter(this);
        }
    }

    public LiveModel getLiveModel() {
        return model.getLiveModel();
    }

    public PkWindowContract.PkWindowView getControlView() {
        return controlView;
    }

    @Override
    public void attachView(PkWindowContract.PkTipView layout) {
        redView = layout;
    }

    @Override
    public void detachView(PkWindowContract.PkTipView layout) {
        blueView = layout;
    }

    @Override
    public void attachReceiver(PkWindowContract.PkReceiverPresenter layout) {
        playView = layout;
    }

    public PkWindowContract.PkReceiverPresenter getPlayView() {
        return playView;
    }

    @Override
    public void onPkBreak() {
        Subscription dis = model.requestBreak().filter(new Func1<ObjectResponse<BaseModel>, Boolean>() {
            @Override
            public Boolean call(ObjectResponse<BaseModel> rsp) {
                // This check does not look at dm_error, unlike BasePresenter.isSuccess. Any
                // successful response with non-null data passes.
                return rsp != null && rsp.success && rsp.getData() != null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<BaseModel>>() {
                    @Override
                    public void call(ObjectResponse<BaseModel> rsp) {
                        // This runs after observeOn(mainThread), so the tip view is touched on the
                        // UI thread.
                        if (blueView != null) {
                            blueView.showTip("null");
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("unFollowBlue"));
        // The subscription is collected so that onEnd can cancel it.
        subscriptions.add(dis);
    }

    @Override
    public void onMatch() {
        Subscription dis = model.requestMatch().filter(new Func1<ObjectResponse<BaseModel>, Boolean>() {
            @Override
            public Boolean call(ObjectResponse<BaseModel> rsp) {
                return rsp != null && rsp.success && rsp.getData() != null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<BaseModel>>() {
                    @Override
                    public void call(ObjectResponse<BaseModel> rsp) {
                        if (redView != null) {
                            redView.showTip("null");
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("unFollowRed"));
        subscriptions.add(dis);
    }

    @Override
    public void onMatchCancel() {
        // onMatchCancel sends model.requestStart and marks the blue tip "following".
        Subscription dis = model.requestStart().filter(new Func1<ObjectResponse<BaseModel>, Boolean>() {
            @Override
            public Boolean call(ObjectResponse<BaseModel> rsp) {
                return rsp != null && rsp.success && rsp.getData() != null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<BaseModel>>() {
                    @Override
                    public void call(ObjectResponse<BaseModel> rsp) {
                        if (blueView != null) {
                            blueView.showTip("following");
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("followBlue"));
        subscriptions.add(dis);
    }

    @Override
    public void onStart() {
        // onStart sends model.requestEnd and marks the red tip "following".
        Subscription dis = model.requestEnd().filter(new Func1<ObjectResponse<BaseModel>, Boolean>() {
            @Override
            public Boolean call(ObjectResponse<BaseModel> rsp) {
                return rsp != null && rsp.success && rsp.getData() != null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<BaseModel>>() {
                    @Override
                    public void call(ObjectResponse<BaseModel> rsp) {
                        if (redView != null) {
                            redView.showTip("following");
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("followRed"));
        subscriptions.add(dis);
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public boolean isPking() {
        // This returns false only when an opponent is set and isMineSide() is true. A missing
        // model or opponent counts as pking. For example, before handleEnd has run, the result is
        // true.
        return model == null || model.getOpponentUser() == null || !model.getOpponentUser().isMineSide();
    }

    @Override
    public void handleEnd(PKStartEntity entity) {
        // entity must be non-null, or this throws NullPointerException. PkStartPresenter checks
        // for null before calling it.
        model.setPkUsers(entity.home, entity.away);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEnd() {
        // The receiver is reattached and the window hidden before pending requests are cleared.
        // clear() keeps the composite usable for later requests.
        if (playView != null) {
            playView.onReceiverAttach();
        }
        if (controlView != null) {
            controlView.onWindowHidden();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (blueView != null) {
            blueView.hideTip();
        }
        if (redView != null) {
            redView.hideTip();
        }
    }

    @Override
    public void onPause() {
        // Unlike onEnd, this leaves subscriptions and tip views untouched.
        if (playView != null) {
            playView.onReceiverReset();
        }
        if (controlView != null) {
            controlView.onWindowDestroyed();
        }
    }
}
