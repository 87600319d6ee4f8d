/*
 * Runs an action once, the next time the calling thread's message queue goes idle, and returns a
 * Runnable that unregisters it from that same queue. Must be called on a thread that has a Looper.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

public class IdleTasks {

    /**
     * 在当前Looper线程空闲时执行
     * @param action 将要执行的操作
     * @return 用于取消该操作的Runnable
     */
	public static Runnable runOnIdle(@NonNull final Runnable action) {
        if (Looper.myLooper() == null) {
            throw new AssertionError("当前线程不是Looper线程");
        }

        final MessageQueue queue = Looper.myQueue();
        final MessageQueue.IdleHandler handler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                action.run();
                // Returning false removes the handler after its first call, so the action runs
                // only once.
                return false;
            }
        };

        queue.addIdleHandler(handler);

        return new Runnable() {
            @Override
            public void run() {
                queue.removeIdleHandler(handler);
            }
        };
	}
}
