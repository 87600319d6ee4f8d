/*
 * Keeps one process-wide store whose state is the latest gold count sent to it, starting at 0. The
 * reducer ignores the current state and returns the action's value, so each Update replaces the
 * count outright. The store is built with a duplicate filter, a debounce middleware and a
 * main-thread middleware.
 */
package com.quavatro.cyvozo.business.room.goldcount;

import com.quavatro.cyvozo.common.store.DebounceMiddleware;
import com.quavatro.cyvozo.common.store.DuplicateActionFilter;
import com.quavatro.cyvozo.common.store.EnumValuePair;
import com.quavatro.cyvozo.common.store.MainThreadMiddleware;
import com.quavatro.cyvozo.common.store.Store;

public class LiveGoldCountStore {
    private static final Store.Reducer<EnumValuePair<LiveGoldCountAction, Integer>, Integer> goldCountReducer = new Store.Reducer<EnumValuePair<LiveGoldCountAction, Integer>, Integer>() {
        @Override
        public Integer reduce(EnumValuePair<LiveGoldCountAction, Integer> action, Integer currentState) {
            return action.value;
        }
    };
    private static final Store<EnumValuePair<LiveGoldCountAction, Integer>, Integer> goldCountStore = new Store<>(goldCountReducer, 0, new DuplicateActionFilter<EnumValuePair<LiveGoldCountAction, Integer>, Integer>(),
            new DebounceMiddleware<EnumValuePair<LiveGoldCountAction, Integer>, Integer>(2), new MainThreadMiddleware<EnumValuePair<LiveGoldCountAction, Integer>, Integer>());

    /**
     * Every caller gets the same static store, so a dispatch from one place reaches every
     * subscriber of this one instance.
     */
    public static Store<EnumValuePair<LiveGoldCountAction, Integer>, Integer> getGoldCountStore() {
        return goldCountStore;
    }

    public enum LiveGoldCountAction {
        Update
    }
}
