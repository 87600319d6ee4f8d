/*
 * Declares the parts of a presenter-view pair for red packets: a host lifecycle, an abstract
 * presenter with three requests, and two view interfaces. CashRedPacketContract extends
 * ToCRedPacketContract, so a cash view also gets showData, showLoadError and hideContent. Both
 * view types are PresenterAware of the raw RedPacketPresenter type.
 */
package com.quavatro.cyvozo.business.commercial.room.toc;

import com.cyvozo.gift.base.BasePresenter;
import com.cyvozo.gift.base.PresenterAware;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public interface RedPacketContract {

    interface RedPacketLifecycle {
        void onCreate();

        void onResume();

        void onPause();

        void onDestroy();

        void onStop();
    }

    abstract class RedPacketPresenter<T> extends BasePresenter<T> {

        public abstract void loadCashRedPacket(int uid, int publisher_id, String liveId);

        public abstract void openCashRedPacket(int uid, int publisher_id,
                String live_id, long t, String redpacket_code, String captcha);

        public abstract void loadRedPacketList(String liveId);
    }

    /**
     * Adds the outcomes of opening a packet on top of the shared data and error calls.
     */
    interface CashRedPacketContract extends ToCRedPacketContract {
        void showCaptchaError();

        void showOpenLimitError();

        void hideLoading();

        void showOpenSuccess();

        void showRedPacketExpired();
    }

    interface ToCRedPacketContract extends PresenterAware<RedPacketPresenter> {

        void showData(BaseModel data);

        void showLoadError();

        void hideContent();

    }

}
