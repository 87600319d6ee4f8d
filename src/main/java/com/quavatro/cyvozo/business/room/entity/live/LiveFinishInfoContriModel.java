/*
 * BaseModel entry pairing a user and that user's id with an int contribution value.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LiveFinishInfoContriModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public UserModel user; // 用户信息

    public int uid; // 用户id

    public int contribution; // 贡献值
}
