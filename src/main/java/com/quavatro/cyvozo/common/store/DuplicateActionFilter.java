/*
 * Drops an action when it is the same object as the one passed just before; an equal but separate
 * object still goes through.
 */
package com.quavatro.cyvozo.common.store;

public class DuplicateActionFilter<A, S> implements Store.Middleware<A, S> {
    private volatile A lastAction;

    @Override
    public void apply(Store<A, S> store, A action, Store.Next<A> next) {
        if ((lastAction == null) || (lastAction != action)) {
            lastAction = action;
            next.proceed(action);
        }
    }
}
