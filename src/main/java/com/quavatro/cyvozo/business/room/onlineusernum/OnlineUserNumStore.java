/*
 * Holds one app-wide store whose state is a UserListState. The only action, Update, carries a
 * replacement state, and the reducer returns that value unchanged, ignoring the current state.
 * Callers reach the single store through getStore.
 */
package com.quavatro.cyvozo.business.room.onlineusernum;

import com.quavatro.cyvozo.business.room.ui.state.UserListState;
import com.quavatro.cyvozo.common.store.DuplicateActionFilter;
import com.quavatro.cyvozo.common.store.EnumValuePair;
import com.quavatro.cyvozo.common.store.MainThreadMiddleware;
import com.quavatro.cyvozo.common.store.Store;
import com.quavatro.cyvozo.common.store.ThrottleMiddleware;

import java.util.concurrent.TimeUnit;

public class OnlineUserNumStore {


    public enum OnlineUserNumAction {
        Update
    }

    /**
     * Replaces rather than merges: whatever UserListState the action carries becomes the new
     * state, even when it is null.
     */
    private static final Store.Reducer<EnumValuePair<OnlineUserNumAction, UserListState>, UserListState> reducer = new Store.Reducer<EnumValuePair<OnlineUserNumAction, UserListState>, UserListState>() {
        @Override
        public UserListState reduce(EnumValuePair<OnlineUserNumAction, UserListState> action, UserListState currentState) {
            return action.value;
        }
    };


    private static final Store<EnumValuePair<OnlineUserNumAction, UserListState>, UserListState> store;

    static {
        // Built once in the static initializer with null as the second argument and three
        // middlewares in this order: the duplicate filter, a throttle configured with one second,
        // then the main-thread middleware.
        store = new Store<>(reducer, null, new DuplicateActionFilter<EnumValuePair<OnlineUserNumAction, UserListState>, UserListState>(),
                new ThrottleMiddleware<EnumValuePair<OnlineUserNumAction, UserListState>, UserListState>(1, TimeUnit.SECONDS),
                new MainThreadMiddleware<EnumValuePair<OnlineUserNumAction, UserListState>, UserListState>());
    }

    public static Store<EnumValuePair<OnlineUserNumAction, UserListState>, UserListState> getStore() {
        return store;
    }
}
