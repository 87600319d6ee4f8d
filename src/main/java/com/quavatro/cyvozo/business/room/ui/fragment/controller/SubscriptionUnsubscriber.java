/*
 * Wraps an Rx subscription as a Runnable whose run unsubscribes it, so the subscription can be
 * queued like other actions, as JoinPrivilegeModule does.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import rx.Subscription;

final class SubscriptionUnsubscriber implements Runnable {
    private final Subscription subscription;

    private SubscriptionUnsubscriber(final Subscription subscription) {
        this.subscription = subscription;
    }

    static Runnable fromSubscription(final Subscription subscription) {
        return new SubscriptionUnsubscriber(subscription);
    }

    @Override
    public void run() {
        this.subscription.unsubscribe();
    }
}
