/*
 * Holds the same type-based three-queue buffer as the batch variant, with built-in limits and
 * interval. Each message is dispatched only after a random pause. A message is routed by type and
 * the oldest entry is dropped when its queue is full. The first time any queue reaches its limit,
 * a DelayedFlushTask starts on a DelayedTaskRunner. Each run drains the full queues one after
 * another, sleeping between messages on the runner's thread. setLiveId sets the id stamped on
 * messages as they are dispatched.
 */
package com.quavatro.cyvozo.mechanism.message.cache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class MessageDelayBuffer {
    /**
     * Passed as the period argument when the flush task is scheduled.
     */
    private long flushInterval = 300;

    /**
     * The first queue holds up to 20 messages of types 1, 19 and 25, the second up to 50 of types
     * 2, 11 and 13, and the third up to 15 of type 8.
     */
    private int firstLimit = 20;
    private int secondLimit = 50;
    private int thirdLimit = 15;

    private ConcurrentLinkedQueue<PublicMessage> firstQueue;
    private ConcurrentLinkedQueue<PublicMessage> secondQueue;
    private ConcurrentLinkedQueue<PublicMessage> thirdQueue;

    private DelayedTaskRunner flushTimer;

    private String liveId;

    public MessageDelayBuffer() {
        firstQueue = new ConcurrentLinkedQueue<>();
        secondQueue = new ConcurrentLinkedQueue<>();
        thirdQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Example: the 20th type-1 message fills the first queue, so flushIfNeeded starts the runner.
     * A 21st arriving before a flush polls the oldest first, and the size stays at 20.
     */
    public void enqueue(PublicMessage msg) {
        switch (msg.type) {
            case 1:
            case 19:
            case 25:
                if (isFirstQueueFull()) {
                    firstQueue.poll();
                }
                firstQueue.add(msg);

                flushIfNeeded();
                break;
            case 2:
            case 11:
            case 13:
                if (isSecondQueueFull()) {
                    secondQueue.poll();
                }
                secondQueue.add(msg);

                flushIfNeeded();
                break;
            case 8:
                if (isThirdQueueFull()) {
                    thirdQueue.poll();
                }
                thirdQueue.add(msg);

                flushIfNeeded();
                break;
            default:
                break;
        }
    }

    /**
     * Once created, the runner lives as long as this buffer, since no method in this class cancels
     * or clears it.
     */
    private void startFlushTimer() {
        if (flushTimer == null) {
            flushTimer = new DelayedTaskRunner();
            flushTimer.schedule(new DelayedFlushTask(), 0, flushInterval);
        }
    }

    private void flushIfNeeded() {
        if (isFirstQueueFull() || isSecondQueueFull() || isThirdQueueFull()) {
            startFlushTimer();
        }
    }

    private boolean isFirstQueueFull() {
        return firstQueue.size() >= firstLimit;
    }

    private boolean isSecondQueueFull() {
        return secondQueue.size() >= secondLimit;
    }

    private boolean isThirdQueueFull() {
        return thirdQueue.size() >= thirdLimit;
    }

    private class DelayedFlushTask extends DelayedRunnable {

        @Override
        public void run() {
            if (isFirstQueueFull()) {
                for (PublicMessage message : firstQueue) {
                    // The message is removed before the sleep. Messages enqueued during the sleep
                    // may be picked up later in this same loop, because the iterator is weakly
                    // consistent.
                    firstQueue.remove(message);
                    message.liveId = liveId;
                    try {
                        // Math.random() is in [0, 1), so each pause is 0 to 1999 ms; for example,
                        // 0.4 gives 800 ms. A full first queue of 20 can therefore hold the
                        // runner's thread for up to about 40 seconds.
                        TimeUnit.MILLISECONDS.sleep((long) (Math.random() * 2000));
                    } catch (InterruptedException e) {
                        // An interrupt only logs the trace; the loop continues and the message is
                        // still dispatched.
                        ThrowableExtension.printStackTrace(e);
                    }
                    PublicMessageManager.getInstance().dispatch(message);
                }
            }

            // Checked only after the first loop and all its pauses have finished, so this queue's
            // state is read at that later moment.
            if (isSecondQueueFull()) {
                for (PublicMessage message : secondQueue) {
                    secondQueue.remove(message);
                    message.liveId = liveId;
                    try {
                        TimeUnit.MILLISECONDS.sleep((long) (Math.random() * 2000));
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    PublicMessageManager.getInstance().dispatch(message);
                }
            }

            if (isThirdQueueFull()) {
                for (PublicMessage message : thirdQueue) {
                    thirdQueue.remove(message);
                    message.liveId = liveId;
                    try {
                        TimeUnit.MILLISECONDS.sleep((long) (Math.random() * 2000));
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    PublicMessageManager.getInstance().dispatch(message);
                }
            }
        }
    }

    /**
     * liveId is read at dispatch time, so a new value also applies to messages already queued but
     * not yet dispatched.
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
