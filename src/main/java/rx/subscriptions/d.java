package rx.subscriptions;

import rx.internal.subscriptions.SequentialSubscription;
import rx.Subscription;

/**
 * Represents a Subscription that allows you to update the underlying 
 * subscription while maintaining the unsubscribed state.
 */
public final class d implements Subscription {

    final SequentialSubscription a = new SequentialSubscription();

    @Override
    public boolean isUnsubscribed() {
        return a.isUnsubscribed();
    }

    @Override
    public void unsubscribe() {
        a.unsubscribe();
    }

    /**
     * Sets or replaces the underlying subscription with the given s value.
     * If this container is unsubscribed, the given s subscription will
     * also be unsubscribed
     * @param s the subscription to set, not null
     * @throws IllegalArgumentException if s is null
     */
    public void a(Subscription s) {
        // Same null rule as c; this class delegates to update, not replace.
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        a.update(s);
    }
}
