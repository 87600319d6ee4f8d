/*
 * Declares the like queue, which buffers up to MAX_MESSAGE_SIZE messages, and the listener that
 * receives each dispatched like's heart color and resource id.
 */
package com.cyvozo.gift.roomheart;

import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.cyvozo.gift.util.GiftMessage;

/**
 * 直播间点赞契约接口
 */
public interface RoomHeartContract {

    /**
     * 点赞消息队列
     */
    interface LikeQueue {

        int MAX_MESSAGE_SIZE = 300;

        void dispatchNext();

        void removeByUid(int uid);

        void enqueue(GiftMessage message);

        boolean isEmpty();

        void clear();
    }

    interface LikeListener {
        void onLike(HeartColor color, int resourceId);
    }
}
