package rx.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

/**
 * Represents a subscription container that when all its underlying
 * subscriptions have been unsubscribed, the supplied underlying
 * subscription is also unsubscribed.
 */
public final class RefCountSubscription implements Subscription {
    /** State of the RefCountSubscription. */
    static final class a_2 {
        /** Whether this container has been unsubscribed. */
        final boolean a;
        /** Number of acquired child subscriptions. */
        final int b;
        /**
         * Immutable snapshot; every transition builds a new instance so one compareAndSet on the
         * reference swaps the flag and the count together.
         */
        a_2(boolean unsubscribed, int count) {
            this.a = unsubscribed;
            this.b = count;
        }
        a_2 a() {
            return new a_2(a, b + 1);
        }
        a_2 b() {
            return new a_2(a, b - 1);
        }
        a_2 c() {
            return new a_2(true, b);
        }
    }
    /**
     * Shared start state: not unsubscribed, no children. Sharing is possible because instances
     * never change.
     */
    static final a_2 a = new a_2(false, 0);
    
    /** Holds an atomic reference to the state. */
    final AtomicReference<a_2> b = new AtomicReference<a_2>(a);

    /** The subscription to cancel/cleanup when its no longer used. */
    private final Subscription c;
    /**
     * Constructs a RefCountSubscription with the given actual subscription.
     * @param s the actual subscription
     * @throws IllegalArgumentException if {@code s} is {@code null}
     */
    public RefCountSubscription(Subscription s) {
        if (s == null) {
            throw new IllegalArgumentException("s");
        }
        this.c = s;
    }
    /**
     * Acquires a sub-subscription to this container.
     * @return the subscription instance representing an apply
     * to this container, or an already unsubscribed one if this
     * container is unsubscribed.
     */
    public Subscription a() {
        // Retries until the increment lands on the exact state read. Once unsubscribed, no child
        // is counted and the shared already-unsubscribed instance is returned instead.
        AtomicReference<a_2> localState = b;
        a_2 oldState;
        a_2 newState;
        do {
            oldState = localState.get();
            if (oldState.a) {
                return e.b();
            }
            newState = oldState.a();
        } while (!localState.compareAndSet(oldState, newState));
        
        // Each returned child must be released exactly once; InnerSubscription makes repeated
        // unsubscribe calls count only once.
        return new InnerSubscription(this);
    }

    @Override
    public boolean isUnsubscribed() {
        return b.get().a;
    }

    @Override
    public void unsubscribe() {
        AtomicReference<a_2> localState = b;
        a_2 oldState;
        a_2 newState;
        // Only the first call flips the flag. The actual subscription is cancelled here only if no
        // children are outstanding; otherwise the last child release does it.
        do {
            oldState = localState.get();
            if (oldState.a) {
                return;
            }
            newState = oldState.c();
        } while (!localState.compareAndSet(oldState, newState));
        
        a(newState);
    }
    /**
     * Unsubscribes the actual subscription if the state indicates.
     * @param state the subscription state
     */
    private void a(a_2 state) {
        // Both conditions are required. Example: two children, then container unsubscribed gives
        // (true, 2), so nothing happens; releases give (true, 1), then (true, 0), and only the
        // second one cancels.
        if (state.a && state.b == 0) {
            c.unsubscribe();
        }
    }
    /** Release a child subscription and unsubscribe the actual if the state indicates so. */
    void b() {
        AtomicReference<a_2> localState = b;
        a_2 oldState;
        a_2 newState;
        // No unsubscribed check: children still decrement after the container is unsubscribed, so
        // the last release can trigger the cancel.
        do {
            oldState = localState.get();
            newState = oldState.b();
        } while (!localState.compareAndSet(oldState, newState));
        
        a(newState);
    }

    /**
     * The int is 0 while active and 1 once released; compareAndSet lets only one caller reach
     * parent.b().
     */
    static final class InnerSubscription extends AtomicInteger implements Subscription {
        private static final long serialVersionUID = 7005765588239987643L;

        final RefCountSubscription parent;
        public InnerSubscription(RefCountSubscription parent) {
            this.parent = parent;
        }
        @Override
        public void unsubscribe() {
            if (compareAndSet(0, 1)) {
                parent.b();
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return get() != 0;
        }
    }
}
