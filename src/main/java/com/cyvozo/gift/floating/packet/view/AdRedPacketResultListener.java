/*
 * Callback for the outcome of an ad red packet grab; success and failure each deliver a result
 * model.
 */
package com.cyvozo.gift.floating.packet.view;

import com.cyvozo.gift.floating.packet.model.AdRedPacketResultModel;

/**
 * 返回抢红包结果信息
 */
public interface AdRedPacketResultListener {

    public void onResultReceived(final AdRedPacketResultModel model);

    public void onResultFailed(final AdRedPacketResultModel model);
}
