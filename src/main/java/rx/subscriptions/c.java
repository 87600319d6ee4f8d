package rx.subscriptions;

import rx.internal.subscriptions.SequentialSubscription;
import rx.Subscription;

/**
 * Represents a Subscription that can only be filled with
 * one resource at a time.
 */
public final class c implements Subscription {
    /** Holds the current sequential subscription. */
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
     * Sets the new Subscription on this container and unsubscribes
     * the previous one if present. If this container is unsubscribed,
     * the given s subscription will be also unsubscribed.
     * @param s the new Subscription, not null
     * @throws IllegalArgumentException if s is null
     */
    public void a(Subscription s) {
        // Rejecting null here means the inner container never receives one.
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        // The only difference from d is that this uses replace instead of update.
        a.replace(s);
    }
}
