package rx.subscriptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

/**
 * Subscription that can contain multiple other Subscriptions.
 * 
 * If unsubscribed then it will unsubscribe all one time.
 * 
 * After unsubscribing, if more Subscriptions are added they will be immediately unsubscribed in the calling thread.
 */
public final class b implements Subscription {

	/** The contained subscriptions, created lazily. */
	private Set<Subscription> a;
	
	/** Whether this container has been unsubscribed. */
	private volatile boolean b;

	@Override
	public boolean isUnsubscribed() {
		return b;
	}

	/**
	 * Adds a new {@link Subscription} to this container if it is not yet unsubscribed. If it <em>is</em> unsubscribed, the new <code>Subscription</code> is unsubscribed as well.
	 * @param s the subscription to add
	 */
	public void a(Subscription s) {
		// Already-unsubscribed subscriptions are never stored. A null argument fails here.
		if (s.isUnsubscribed()) {
			return;
		} else if (b) {
			s.unsubscribe();
		} else {
			synchronized (this) {
				if (!b) {
					if (a == null) {
						// Created only on first add. Adding the same subscription twice stores it
						// once.
						a = new HashSet<Subscription>(4);
					}
					a.add(s);
				} else {
					s.unsubscribe();
				}
			}
		}
	}

	/**
	 * Removes a {@link Subscription} from this container and unsubscribes it if it was contained.
	 * @param s the subscription to remove
	 */
	public void b(Subscription s) {
		if (!b) {
			boolean unsubscribe = false;
			synchronized (this) {
				if (b) {
					return;
				}
                if (a == null) {
                    return;
                }
				// Only a subscription that was actually contained gets unsubscribed; unknown ones
				// are ignored.
				unsubscribe = a.remove(s);
			}
			if (unsubscribe) {
				// if we removed successfully we then need to call unsubscribe on it (outside of the lock)
				s.unsubscribe();
			}
		}
	}

	/**
	 * Unsubscribes all the subscriptions being managed and clears the list, without unsubscribing
	 * this container itself.
	 */
	public void a() {
		if (!b) {
			Collection<Subscription> unsubscribe = null;
			synchronized (this) {
				if (b) {
					return;
				}
                if (a == null) {
                    return;
                }
				// The set is detached under the lock and unsubscribed outside it. The container
				// stays usable, and later adds start a new set.
				unsubscribe = a;
				a = null;
			}
			a(unsubscribe);
		}
	}

	/**
	 * Unsubscribe from all <code>Subscription</code>s added to this container.
	 */
	@Override
	public void unsubscribe() {
		if (!b) {
			Collection<Subscription> unsubscribe = null;
			synchronized (this) {
				if (b) {
					return;
				}
				// Set before the lock is released so a racing add sees it and unsubscribes its
				// argument instead of storing it.
				b = true;
				unsubscribe = a;
				a = null;
			}
			a(unsubscribe);
		}
	}

	/**
	 * Utility to iterate and unsubscribe everything.
	 * 
	 * @param subscriptions the subscriptions to unsubscribe, may be null
	 */
	private static void a(Collection<Subscription> subscriptions) {
        if (subscriptions != null) {
    		List<Throwable> es = null;
            // Every entry is unsubscribed even if earlier ones throw; the failures are collected
            // and passed on together afterwards.
            for (Subscription s : subscriptions) {
                try {
                    s.unsubscribe();
                } catch (Throwable e) {
                    if (es == null) {
                        es = new ArrayList<Throwable>();
                    }
                    es.add(e);
                }
            }
            rx.exceptions.a_2.a(es);
        }
	}

	/**
	 * Return true if this subscription has subscriptions, false otherwise
	 * @return whether there are contained subscriptions
	 */
	public boolean b() {
		// Volatile check avoids taking the lock once unsubscribed.
		if (!b) {
			synchronized (this) {
				return (!b && a != null && !a.isEmpty());
			}
		}
		return false;
	}
}
