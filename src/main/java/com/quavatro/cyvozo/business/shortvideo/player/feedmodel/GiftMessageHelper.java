/*
 * Carries gift results from short-video feeds into the live-room gift flow. One method publishes a
 * send result as a live gift message on the default EventBus. The other copies a feed gift message
 * into a FavorChatModel.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.cyvozo.gift.message.LiveMessage;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedGiftMessageModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.SeedGiftResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.servicecenter.chat.FavorChatModel;
import com.quavatro.cyvozo.mechanism.servicecenter.chat.SubResModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

/**
 * @Description: 礼物消息发送辅助类
 */
public class GiftMessageHelper {
    /**
     * 通过EventBus发送集锦礼物消息
     */
    public void sendGiftMessage(SeedGiftResultModel rsp) {
        // rsp itself must be non-null. A missing msg or sub_res quietly skips the broadcast,
        // because sub_res supplies the bundle, the channel and the feed id.
        if (rsp.msg == null || rsp.msg.sub_res == null) {
            return;
        }
        GiftMessage msg = new GiftMessage();
        msg.type = 8;
        msg.content = rsp.msg.c;
        // The sender is whoever is signed in at call time, and each result counts as exactly one
        // gift.
        msg.sender = UserManager.getInstance().getCurrentUser();
        msg.giftId = rsp.msg.id;
        msg.resId = rsp.msg.res_id;
        msg.count = 1;
        msg.giftName = rsp.msg.name;
        msg.gold = rsp.gold;
        msg.bundle = rsp.msg.sub_res.bundle;
        msg.channel = rsp.msg.sub_res.channel;
        msg.bundleEffectId = rsp.msg.bundle_effect_id;
        // The numeric feed id is turned into a string to key the LiveMessage posted below.
        LiveMessage giftByPostMsg = new LiveMessage(String.valueOf(rsp.msg.sub_res.feed_id), msg);
        EventBus.getDefault().post(giftByPostMsg);
    }

    /**
     * 将集锦礼物消息model转换成直播间礼物消息Model
     */
    public FavorChatModel convertToFavorChat(FeedGiftMessageModel giftMsg, UserModel giftSender) {
        FavorChatModel chatModel = new FavorChatModel();
        // giftMsg.sub_res must be non-null. Its numeric feed_id and uid are turned into strings
        // for SubResModel, and the remaining fields are copied across unchanged.
        SubResModel subRes = new SubResModel(String.valueOf(giftMsg.sub_res.feed_id), giftMsg.sub_res.gif_url,
                String.valueOf(giftMsg.sub_res.uid), giftMsg.sub_res.bundle, giftMsg.sub_res.channel, giftMsg.sub_res.bundle_effect_id);
        chatModel.subResModel = subRes;
        chatModel.c = giftMsg.c;
        chatModel.id = giftMsg.id;
        chatModel.name = giftMsg.name;
        chatModel.num = giftMsg.num;
        chatModel.repeat = giftMsg.repeat;
        chatModel.res_id = giftMsg.res_id;
        return chatModel;
    }
}
