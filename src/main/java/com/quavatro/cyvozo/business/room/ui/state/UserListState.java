/*
 * Pairs a count with a user list, both stored as passed; nothing checks that num matches the list
 * size.
 */
package com.quavatro.cyvozo.business.room.ui.state;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class UserListState {

    public int num;
    public List<UserModel> users;

    public UserListState(int num, List<UserModel> users) {
        this.num = num;
        this.users = users;
    }

}
