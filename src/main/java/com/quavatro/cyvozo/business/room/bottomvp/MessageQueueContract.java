package com.quavatro.cyvozo.business.room.bottomvp;

import com.quavatro.cyvozo.business.room.bottomvp.entity.GiftItemEntity;

import java.util.LinkedList;

/**
 * The gift queue of the room's bottom panel and the view that listens to it.
 */
public interface MessageQueueContract {

    interface QueueListener {
        void onChanged();
    }

    interface MessageQueue2 {
        void addGift(GiftItemEntity giftItemEntity);

        LinkedList getItems();

        void addListener(QueueListener listener);

        boolean isEmpty();
    }
}
