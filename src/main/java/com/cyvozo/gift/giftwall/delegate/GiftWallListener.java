/*
 * Callbacks from the gift popup back to its host for hiding the wall, sending a gift, ending a
 * combo, and reporting selection, showing and drag events.
 */
package com.cyvozo.gift.giftwall.delegate;

import android.support.annotation.Nullable;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;

/**
 * @desc 礼物弹窗的回调
 */
public interface GiftWallListener {

    /**
     * 连击结束，并通知对应的礼物id和连击code
     *
     * @param reqContinueGiftEndParam 连击结束参数
     */
    void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam);

    /**
     * 关闭礼物墙
     *
     * @param hasAnim 是否需要有动画
     */
    void onHide(boolean hasAnim);

    /**
     * 发送礼物消息
     *
     * @param requestParam 发送参数
     */
    void sendGift2(@Nullable GiftSendParam requestParam);

    /**
     * Reports the picked gift; type is passed through as an int whose meaning is not defined here.
     */
    void onGiftSelected(int type, GiftModel gift);

    /**
     * Signals that the wall is shown; unlike onHide, it carries no animation flag.
     */
    void onShow2();

    void onDragStart();

    void onDragEnd();

}
