/*
 * Lets the first action through at once and holds later ones, keeping only the newest. On every
 * windowInSeconds-th FrameTicker tick, the held action is handed to the most recently seen next.
 */
package com.quavatro.cyvozo.common.store;

import java.util.ArrayDeque;
import java.util.Deque;

public class DebounceMiddleware<A, S> implements Store.Middleware<A, S>, FrameTicker.OnTickListener {
    private final Deque<A> pendingActions = new ArrayDeque<A>(1);
    private volatile boolean ready = true;

    private volatile Store.Next<A> pendingNext;

    public DebounceMiddleware(final int windowInSeconds) {
        super();
        FrameTicker.listenEveryNTicks(windowInSeconds, this);
    }

    @Override
    public void apply(Store<A, S> store, final A action, final Store.Next<A> next) {
        if (ready) {
            next.proceed(action);
            ready = false;
        } else {
            pendingNext = next;
            synchronized (pendingActions) {
                pendingActions.addLast(action);

                // хардкодим размер 1
                while (pendingActions.size() > 1) {
                    pendingActions.removeFirst();
                }
            }
        }
    }

    @Override
    public void onTick(int tick) {
        if (pendingNext != null) {
            Store.Next<A> next = pendingNext;
            A action;
            synchronized (pendingActions) {
                // pollLast empties the queue, so each held action is delivered at most once.
                action = pendingActions.pollLast();
            }
            if (action != null) {
                next.proceed(action);
            }
        }
    }
}
