/*
 * Process-wide singleton that forwards public messages to a delay buffer and a batch buffer. Every
 * public method returns at once because isEnabled returns false. When enabled, activate creates
 * the delay buffer once, sets its live id and discards any batch buffer after clearing it.
 */
package com.quavatro.cyvozo.mechanism.message.cache;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

public class MessageDispatcher {
    private MessageDelayBuffer delayedBuffer;
    private MessageBatchBuffer batchBuffer;

    /**
     * InstanceHolder is initialised on the first call, and JVM class-initialisation rules make
     * that creation thread-safe without locks.
     */
    public static MessageDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MessageDispatcher() {
    }

    private boolean isEnabled() {
        // 缓冲分发目前处于关闭状态
        return false;
    }

    public void dispatch(PublicMessage msg) {
        if (!isEnabled()) {
            return;
        }
        if (delayedBuffer != null) {
            delayedBuffer.enqueue(msg);
        }
        if (batchBuffer != null) {
            batchBuffer.enqueue(msg);
        }
    }

    /**
     * When enabled, the existing delay buffer is reused across calls and only its live id changes.
     */
    public void activate(String liveId) {
        if (!isEnabled()) {
            return;
        }

        if (delayedBuffer == null) {
            delayedBuffer = new MessageDelayBuffer();
        }
        delayedBuffer.setLiveId(liveId);
        if (batchBuffer != null) {
            batchBuffer.clear();
            batchBuffer = null;
        }
    }

    public void deactivate() {
        if (!isEnabled()) {
            return;
        }
    }

    private static final class InstanceHolder {
        private static final MessageDispatcher INSTANCE = new MessageDispatcher();
    }
}
