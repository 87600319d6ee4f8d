package com.quavatro.cyvozo.business.room.ui.activity.channel;

import rx.Subscription;

// UnsubscribeTask: Runnable to unsubscribe a Subscription
// UnsubscribeTask: 取消订阅的Runnable
final class UnsubscribeTask implements Runnable {
    private final Subscription subscription;

    /**
     * The constructor is private, so instances come only from wrap.
     */
    private UnsubscribeTask(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Wraps a Subscription into an UnsubscribeTask.
     * 包装 Subscription 到 UnsubscribeTask。
     *
     * @param subscription Subscription to be cancelled
     * @return Runnable that cancels subscription
     */
    static Runnable wrap(Subscription subscription) {
        // Lets a Subscription be cancelled through any API that takes a Runnable.
        return new UnsubscribeTask(subscription);
    }

    @Override
    public void run() {
        subscription.unsubscribe();
    }
}
