/*
 * Holds a state that changes only when an action passes through a chain of middlewares and then a
 * reducer. dispatch enters the first middleware, and each next leads to the following one. The
 * last leads to reducerMiddleware, which replaces the state and then runs every subscriber.
 */
package com.quavatro.cyvozo.common.store;

import java.util.ArrayList;
import java.util.List;

public final class Store<A, S> {


    private final Reducer<A, S> reducer;
    private S state;
    private final List<Runnable> listeners = new ArrayList<Runnable>();

    public Store(Reducer<A, S> reducer, S initialState, Middleware<A, S>... middlewares) {
        this.reducer = reducer;
        this.state = initialState;
        chain.add(new Next<A>() {
            @Override
            public void proceed(A action) {
                reducerMiddleware.apply(Store.this, action, null);
            }
        });
        // Built back to front: with middlewares M1 and M2 the chain becomes M1, M2, reducer. chain
        // and reducerMiddleware are field initializers, so they are already set here even though
        // they are declared below.
        for (int i = middlewares.length - 1; i >= 0; i--) {
            final Middleware<A, S> middleware = middlewares[i];
            final Next<A> next = chain.get(0);
            chain.add(0, new Next<A>() {
                @Override
                public void proceed(A action) {
                    middleware.apply(Store.this, action, next);
                }
            });
        }
    }

    public S dispatch(final A action) {
        chain.get(0).proceed(action);

        // Returns whatever state holds once the chain returns; an action that a middleware drops
        // or defers leaves it unchanged.
        return getState();
    }

    public S getState() {
        return state;
    }

    public Runnable subscribe(final Runnable r) {
        listeners.add(r);
        return new Runnable() {
            @Override
            public void run() {
                listeners.remove(r);
            }
        };
    }

    private final Middleware<A, S> reducerMiddleware = new Middleware<A, S>() {
        @Override
        public void apply(Store<A, S> store, A action, Next<A> next) {
            synchronized (this) {
                state = store.reducer.reduce(action, state);
            }

            // Subscribers run after every action that reaches the reducer, even when the state did
            // not change.
            for (int i = 0; i < listeners.size(); i++) {
                store.listeners.get(i).run();
            }

        }
    };

    private final List<Next<A>> chain = new ArrayList<Next<A>>();


    public interface Middleware<A, S> {
        void apply(Store<A, S> store, A action, Next<A> next);
    }

    public interface Next<A> {
        void proceed(A action);
    }


    public interface Reducer<A, S> {
        S reduce(A action, S state);
    }
}
