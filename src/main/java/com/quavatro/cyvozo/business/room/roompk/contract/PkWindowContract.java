/*
 * Declares the PK window contract, with PkWindowPresenter at its center. PkWindowView and
 * PkReceiverPresenter each receive the presenter through setPresenter. In turn, the presenter
 * takes a PkReceiverPresenter through attachReceiver, PkTipView instances through attachView and
 * detachView, and a RoomPkWindowControlLayout through attachLayout. PkWindowModel supplies the
 * live model, the self and opponent users, and four request calls that return Observable
 * responses. PkReceiverPresenter hands out its PkReceiverView through getReceiverPresenter.
 */
package com.quavatro.cyvozo.business.room.roompk.contract;

import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkWindowControlLayout;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface PkWindowContract {

    public interface PkWindowView {
        /**
         * The show and hide commands are separate from the onWindow callbacks and from the boolean
         * setWindowVisible and setWindowEnabled setters.
         */
        public void hideWindow();

        public void showWindow();

        public void setPresenter(PkWindowPresenter presenter);

        public void onWindowShown();

        public void onWindowHidden();

        public void onWindowDestroyed();

        public void setWindowVisible(boolean isVisible);

        public void setWindowEnabled(boolean isEnable);
    }

    /**
     * PK开始观察者
     */
    public interface PkReceiverPresenter {
        public void onReceiverAttach();

        public void onReceiverDetach();

        public void onReceiverReset();

        public void setPresenter(PkWindowPresenter presenter);

        public PkReceiverView getReceiverPresenter();
    }

    public interface PkReceiverView {
        public void setReceiverVisible(boolean isVisible);

        public void showReceiverMessage(String message);

        public void onReceiverReset();
    }

    public interface PkTipView {
        public void showTip(String message);

        public void hideTip();
    }

    /**
     * setPkUsers takes self and then anchor, while the getters are named self and opponent.
     */
    public interface PkWindowModel {
        LiveModel getLiveModel();

        /**
         * requestStart, requestEnd, requestBreak and requestMatch map to start, end, break and match
         * in the presenter.
         */
        Observable<ObjectResponse<BaseModel>> requestStart();

        Observable<ObjectResponse<BaseModel>> requestEnd();

        Observable<ObjectResponse<BaseModel>> requestBreak();

        Observable<ObjectResponse<BaseModel>> requestMatch();

        PKUserInfo getSelfUser();

        void setPkUsers(PKUserInfo self, PKUserInfo anchor);

        PKUserInfo getOpponentUser();
    }

    /**
     * 需要知道view的操作接口 实现
     */
    public interface PkWindowPresenter {

        /**
         * 注入Receiver界面
         *
         * @param receiverPresenter
         */
        public void attachReceiver(PkReceiverPresenter receiverPresenter);

        /**
         * attachView and detachView take the same PkTipView type, so detaching needs the instance
         * that was attached.
         */
        public void attachView(PkTipView receiverView);

        public void detachView(PkTipView receiverView);

        public void onStart();

        public void onEnd();

        public PkWindowModel getWindowModel();

        /**
         * 中断
         */
        public void onPkBreak();

        /**
         * 匹配
         */
        public void onMatch();

        /**
         * handleStart and handleEnd both take a PKStartEntity.
         */
        void handleStart(PKStartEntity entity);

        void handleEnd(PKStartEntity entity);

        public boolean isPking();

        void attachLayout(RoomPkWindowControlLayout controlLayout);

        public void onMatchCancel();

        public void onResume();

        public void onPause();
    }
}
