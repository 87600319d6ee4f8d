/*
 * Bridges the red packet network model and the room view: each call forwards a request to
 * RedPacketNetModel and hands the outcome back to the view. Only a non-null result whose isSuccess
 * is true reaches the view as an object; anything else arrives as null, and the view treats null
 * as a reset. Agree results go to onResultReceived, and reward results go to onResultFailed in
 * both branches.
 */
package com.cyvozo.gift.floating.packet;

import com.cyvozo.gift.floating.packet.model.AdRedPacketResultModel;
import com.cyvozo.gift.floating.packet.model.RedPacketModel;
import com.cyvozo.gift.floating.packet.model.RedPacketNetModel;
import com.cyvozo.gift.floating.packet.view.AdRedPacketResultListener;
import com.cyvozo.gift.floating.packet.view.RoomAdRedPacketView;

public class RedPacketPresenter {

    private RedPacketModel model;
    private AdRedPacketResultListener view;

    public RedPacketPresenter(RoomAdRedPacketView view) {
        model = new RedPacketNetModel();
        this.view = view;
    }

    /**
     * agree is the creator's dialog choice, 0 or 1; the callback's error code is not used here.
     */
    public void agreeRedPacket(String liveid, String tid, int agree) {
        model.agreeRedPacket(liveid, tid, agree, new ResultCallback<AdRedPacketResultModel>() {
            @Override
            public void onResult(AdRedPacketResultModel resultModel, int error) {
                if (resultModel != null && resultModel.isSuccess()) {
                    view.onResultReceived(resultModel);
                } else {
                    view.onResultReceived(null);
                }
            }
        });
    }

    public void getRedPacket(String liveid, String pushTid) {
        model.getRedPacket(liveid, pushTid, new ResultCallback<AdRedPacketResultModel>() {
            @Override
            public void onResult(AdRedPacketResultModel model, int error) {
                if (model != null && model.isSuccess()) {
                    view.onResultFailed(model);
                } else {
                    view.onResultFailed(null);
                }
            }
        });
    }
}
