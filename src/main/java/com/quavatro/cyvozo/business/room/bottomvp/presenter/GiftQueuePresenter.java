/*
 * Keeps recent gift entries in an ObjectStack and notifies a single listener after each add.
 * addListener must run before the first addGift, because refreshView calls the listener without a
 * null check.
 */
package com.quavatro.cyvozo.business.room.bottomvp.presenter;

import com.quavatro.cyvozo.business.room.bottomvp.MessageQueueContract;
import com.quavatro.cyvozo.business.room.bottomvp.ObjectStack;
import com.quavatro.cyvozo.business.room.bottomvp.entity.GiftItemEntity;

import java.util.LinkedList;

public class GiftQueuePresenter implements MessageQueueContract.MessageQueue2 {
    private ObjectStack gifts = new ObjectStack();
    private MessageQueueContract.QueueListener view;
    private final int maxSize = 200;
    private int count = 0;

    public GiftQueuePresenter() {
    }

    @Override
    public void addGift(GiftItemEntity giftItemEntity) {
        // Trimming starts only once count passes 200. After 201 adds count is 201, and each later
        // add pops and then pushes, so count stays at 201.
        if (count > maxSize) {
            gifts.pop();
            count--;
        }
        count++;
        gifts.push(giftItemEntity);
        refreshView();
    }

    public void refreshView() {
        view.onChanged();
    }

    @Override
    public LinkedList getItems() {
        return gifts.getItems();
    }

    @Override
    public void addListener(MessageQueueContract.QueueListener iView) {
        view = iView;
    }

    @Override
    public boolean isEmpty() {
        return gifts != null ? gifts.isEmpty() : true;
    }
}
