/*
 * Holds like messages in a bounded concurrent FIFO and hands them to a listener, one per
 * dispatchNext call. An atomic counter mirrors the queue length so that enqueue can enforce
 * MAX_MESSAGE_SIZE, and every removal path adjusts it.
 */
package com.cyvozo.gift.roomheart;

import com.cyvozo.gift.util.GiftMessage;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 点赞消息队列
 */
public class LikeMessageQueue implements RoomHeartContract.LikeQueue {

    private final AtomicInteger likeCount = new AtomicInteger(0);

    private ConcurrentLinkedQueue<GiftMessage> messages = new ConcurrentLinkedQueue<>();
    private RoomHeartContract.LikeListener listener;

    LikeMessageQueue() {

    }


    @Override
    public void dispatchNext() {
        GiftMessage likeMsg = messages.poll();
        if (likeMsg != null) {
            likeCount.decrementAndGet();
            if (listener != null) {
                listener.onLike(likeMsg.heartColor, likeMsg.likeId);
            }
        }
    }

    @Override
    public void enqueue(GiftMessage message) {
        // 只接收类型为 2 的点赞消息
        if (message.type == 2) {
            // Increment first, then roll back if over the cap: with 300 queued, the count reaches
            // 301, drops back to 300, and the message is discarded.
            if (likeCount.incrementAndGet() <= MAX_MESSAGE_SIZE) {
                messages.offer(message);
            } else {
                likeCount.decrementAndGet();
            }
        }
    }

    @Override
    public void removeByUid(int uid) {
        for (GiftMessage message : messages) {
            if (message.user != null && message.user.id == uid) {
                // Decrement only when remove succeeds, so a message already polled by dispatchNext
                // is not subtracted twice.
                if (messages.remove(message)) {
                    likeCount.decrementAndGet();
                }
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return messages == null || messages.isEmpty();
    }

    public void setListener(RoomHeartContract.LikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void clear() {
        if (messages != null) {
            messages.clear();
            likeCount.set(0);
        }
    }
}
