package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Implemented by each channel's view. balanceQueues assigns senders through setCurrentSenderid,
 * and pollAndShow and balanceQueues decide routing with isCurrentSender, isSenderBusy and isIdle.
 */
public interface ContinueGiftView2 {
    /**
     * 显示连送礼物
     *
     * @param giftModel   礼物对象
     * @param resModel
     * @param currentSeq  当前礼物送礼个数
     */
    void showGiftWithSeq(GiftModel giftModel, GiftResourceModel resModel, int currentSeq);

    /**
     * 显示一次礼物
     *
     * @param giftModel 礼物模型
     * @param resModel
     * @param from      送礼用户
     */
    void showGiftOnce(GiftModel giftModel, GiftResourceModel resModel, UserModel from);


    /**
     * 显示送礼个数
     *
     * @param giftModel 礼物模型
     * @param resModel
     * @param from      送礼用户
     * @param seq       送出的礼物个数
     */
    void showGiftFrom(GiftModel giftModel, GiftResourceModel resModel, UserModel from, int seq);

    /**
     * 当前用户是否是正在送礼用户
     *
     * @param fromUser
     * @return
     */
    boolean isCurrentSender(UserModel fromUser);

    /**
     * 当前是否为忙碌状态,被当前用户送礼占用
     *
     * @param fromUser
     * @return
     */
    boolean isSenderBusy(UserModel fromUser);

    /**
     * 清除礼物View所有内容
     */
    void clearGifts();

    /**
     * 是否正在显示或者准备显示礼物
     *
     * @return
     */
    boolean isIdle();

    /**
     * 停止礼物队列
     */
    void stopGifts();

    /**
     * 设置当前正在处理的送礼者
     *
     * @param uid
     */
    void setCurrentSenderid(int uid);
}
