package rx.subscriptions;

import rx.Subscription;

/**
 * Helper methods and utilities for creating and working with {@link Subscription} objects
 */
public final class e {
    /** A singleton empty unsubscribed instance. */
    private static final a_2 a = new a_2();
    /**
     * Returns an empty subscription that does nothing.
     * @return an empty subscription that does nothing.
     */
    public static Subscription a() {
        // A new instance every call, because each one becomes unsubscribed independently.
        return rx.subscriptions.a_2.a();
    }
    /**
     * Returns an empty subscription that is already in the unsubscribed
     * state.
     * @return an empty subscription that is already in the unsubscribed
     * state.
     */
    public static Subscription b() {
        // Safe to share: it holds no state and always reports unsubscribed. RefCountSubscription
        // returns it once the container is unsubscribed.
        return a;
    }
    /**
     * Creates a Subscription that invokes the specified unsubscribe action
     * when unsubscribed is called.
     * 
     * @param unsubscribe the action to invoke on unsubscribe.
     * @return Subscription
     */
    public static Subscription a(final rx.b.a_2 unsubscribe) {
        return rx.subscriptions.a_2.a(unsubscribe);
    }
    /** Internal implementation of an empty unsubscribed subscription. */
    static final class a_2 implements Subscription {
        @Override
        public void unsubscribe() {
            
        }
        @Override
        public boolean isUnsubscribed() {
            return true;
        }
    }
}
