/*
 * Sorts incoming public messages by type into three bounded queues. When a queue is at its limit,
 * its oldest message is dropped. Once any queue reaches its limit, a repeating FlushTask starts on
 * a DelayedTaskRunner. The task drains each full queue, stamps the buffer's liveId on every
 * message and hands it to PublicMessageManager. The queues are shared by enqueue and the flush
 * task. clear empties them and cancels the runner, so the next full queue starts a fresh one.
 */
package com.quavatro.cyvozo.mechanism.message.cache;

import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageBatchBuffer {

    private int firstLimit;
    private int secondLimit;
    private int thirdLimit;

    private long flushInterval;

    private ConcurrentLinkedQueue<PublicMessage> firstQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<PublicMessage> secondQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<PublicMessage> thirdQueue = new ConcurrentLinkedQueue<>();

    private DelayedTaskRunner flushTimer;

    private String liveId;

    /**
     * Types 1, 19 and 25 go to the first queue, 2, 11 and 13 to the second, and 8 to the third;
     * any other type is ignored. For example, with a limit of 3 and three messages queued, a
     * fourth message first polls the head and then adds, so the size stays at 3.
     */
    public void enqueue(PublicMessage msg) {
        switch (msg.type) {
            case 1:
            case 19:
            case 25:
                if (isFirstQueueFull()) {
                    // poll removes the head, which is the oldest entry, making room so the queue
                    // never grows past its limit.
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
     * The null check keeps a single runner alive at a time; later full queues just wait for its
     * next run. The task is scheduled with 0 and flushInterval as its timing arguments.
     */
    private void startFlushTimer() {
        if (flushTimer == null) {
            flushTimer = new DelayedTaskRunner();
            flushTimer.schedule(new FlushTask(), 0, flushInterval);
        }
    }

    private void flushIfNeeded() {
        if (isFirstQueueFull() || isSecondQueueFull() || isThirdQueueFull()) {
            startFlushTimer();
        }
    }

    /**
     * Uses >=, so a queue counts as full at exactly its limit; the flush task drains a queue only
     * in that state.
     */
    private boolean isFirstQueueFull() {
        return firstQueue.size() >= firstLimit;
    }

    private boolean isSecondQueueFull() {
        return secondQueue.size() >= secondLimit;
    }

    private boolean isThirdQueueFull() {
        return thirdQueue.size() >= thirdLimit;
    }

    /**
     * Stopping the runner here also nulls it, which lets startFlushTimer create a new runner the
     * next time a queue fills.
     */
    public void clear() {
        firstQueue.clear();
        secondQueue.clear();
        thirdQueue.clear();
        stopFlushTimer();
    }

    private void stopFlushTimer() {
        if (flushTimer != null) {
            flushTimer.cancel();
            flushTimer = null;
        }
    }

    /**
     * Inner class, so it reads the outer queues, limits and liveId directly at each run.
     */
    private class FlushTask extends DelayedRunnable {

        @Override
        public void run() {
            // Each dispatched message is taken out of its queue, so it is dispatched only once.
            if (isFirstQueueFull()) {
                // The ConcurrentLinkedQueue iterator is weakly consistent, so removing inside the
                // for-each does not throw ConcurrentModificationException. Messages added during
                // the loop may or may not be visited in this pass.
                for (PublicMessage message : firstQueue) {
                    firstQueue.remove(message);
                    message.liveId = liveId;
                    PublicMessageManager.getInstance().dispatch(message);
                }
            }

            // Each queue is checked on its own; a queue below its limit stays untouched even when
            // another queue is drained in the same run.
            if (isSecondQueueFull()) {
                for (PublicMessage message : secondQueue) {
                    secondQueue.remove(message);
                    message.liveId = liveId;
                    PublicMessageManager.getInstance().dispatch(message);
                }
            }

            if (isThirdQueueFull()) {
                for (PublicMessage message : thirdQueue) {
                    thirdQueue.remove(message);
                    message.liveId = liveId;
                    PublicMessageManager.getInstance().dispatch(message);
                }
            }
        }
    }

}
