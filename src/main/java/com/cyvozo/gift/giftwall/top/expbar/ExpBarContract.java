/*
 * View, presenter and model interfaces for the experience bar. The presenter fetches data by
 * gift-wall type and relays the view's cached state. The model performs the request and holds the
 * last ExpModel and the chosen gift's exp. The view renders an ExpModel together with that exp
 * value.
 */
package com.cyvozo.gift.giftwall.top.expbar;

import com.cyvozo.gift.base.PresenterAware;
import com.cyvozo.gift.base.PresenterLifecycle;
import com.cyvozo.gift.floating.packet.ResultCallback;

public interface ExpBarContract {

    interface ExpBarPresenter extends PresenterLifecycle {
        /**
         * 获取经验条信息
         */
        public void fetchExpBar(String giftWallType);


        /**
         * 设置已有的经验信息
         */
        public void setExpModel(ExpModel expModel);

        /**
         * 获取已有的经验信息
         */
        public ExpModel getExpModel();

        /**
         * 获取总共增加的经验
         */
        public int getTotalExp();

        /**
         * 设置总共增加的经验
         */
        public void setTotalExp(int giftModelExp);

    }

    interface ExpBarView extends PresenterAware<ExpBarPresenter> {
        public void showExp(ExpModel expModel, int totalExp);
    }

    interface ExpBarModel {
        /**
         * The callback receives the data and a result code; a failure is reported as null with -1
         * in ExpBarModelImpl.
         */
        public void fetchExpBar(ResultCallback<ExpModel> callback, String giftWallType);

        public void setExpModel(ExpModel expModel);

        public ExpModel getExpModel();

        public void setTotalExp(int giftModelExp);

        public int getTotalExp();
    }
}
