/*
 * Holds the current user model in one app-wide store whose only action, Update, replaces the state
 * with the model the action carries. The store is built once with this reducer and a
 * MainThreadMiddleware, and getStore hands out that single instance.
 */
package com.quavatro.cyvozo.business.user.account.store;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.store.EnumValuePair;
import com.quavatro.cyvozo.common.store.MainThreadMiddleware;
import com.quavatro.cyvozo.common.store.Store;

public class UserInfoStore {

    public enum UserInfoAction {
        Update,
    }

    /**
     * Ignores both the current state and the action kind: the new state is whatever model the
     * action carries, so an Update with a null value leaves the state null.
     */
    private static final Store.Reducer<EnumValuePair<UserInfoAction, UserModel>, UserModel> reducer = new Store.Reducer<EnumValuePair<UserInfoAction, UserModel>, UserModel>() {
        @Override
        public UserModel reduce(EnumValuePair<UserInfoAction, UserModel> action, UserModel currentState) {
            return action.value;
        }
    };
    private static final Store<EnumValuePair<UserInfoAction, UserModel>, UserModel> store = new Store<>(reducer, null, new MainThreadMiddleware<>());

    public static Store<EnumValuePair<UserInfoAction, UserModel>, UserModel> getStore() {
        return store;
    }
}
