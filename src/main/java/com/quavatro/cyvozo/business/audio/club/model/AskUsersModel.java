/*
 * Data model whose only added field is ask_users, a list of ClubUserModel entries, on top of
 * BaseModel.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class AskUsersModel extends BaseModel {
    public List<ClubUserModel> ask_users;
}
