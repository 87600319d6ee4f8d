package rx.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

/**
 * A subscription that executes an action when unsubscribe is called.
 */
public final class a_2 implements Subscription {
    /** No-op action that marks the unsubscribed state. */
    static final rx.b.a_2 b = new rx.b.a_2() {
        // Sentinel compared by identity; storing it in the reference is what marks this instance
        // as unsubscribed.
        @Override
        public void call() {
            // do nothing
        }
    };
    /** Holds an reference to the unsubscribe action. */
    final AtomicReference<rx.b.a_2> a;
    /**
     * Constructs an empty instance with a null action.
     */
    public a_2() {
        // A null action is not the sentinel, so an empty instance reports not unsubscribed until
        // unsubscribe is called.
        a = new AtomicReference<rx.b.a_2>();
    }
    /**
     * Constructs an instance with the given unsubscribe action.
     * @param action the initial action
     */
    private a_2(rx.b.a_2 action) {
        this.a = new AtomicReference<rx.b.a_2>(action);
    }
    /**
     * Creates and returns an instance with
     * no initial unsubscribe action.
     * @return the new instance
     */
    public static a_2 a() {
        return new a_2();
    }
    /**
     * Creates and returns an instance with
     * an unsubscribe action.
     * @param onUnsubscribe the action called when unsubscribed
     * @return the new instance
     */
    public static a_2 a(rx.b.a_2 onUnsubscribe) {
        return new a_2(onUnsubscribe);
    }

    /**
     * Returns true if the unsubscribe has been called.
     * @return true if unsubscribe has been called.
     */
    @Override
    public boolean isUnsubscribed() {
        return a.get() == b;
    }
    /**
     * Call the action (if any) once for unsubscription.
     */
    @Override
    public void unsubscribe() {
        // Plain read first skips the write when already unsubscribed.
        rx.b.a_2 action = a.get();
        if (action != b) {
            // getAndSet hands the previous action to exactly one caller, so the action runs at
            // most once across threads; null is skipped.
            action = a.getAndSet(b);
            if (action != null && action != b) {
                action.call();
            }
        }
    }
}
