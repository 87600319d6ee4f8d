/*
 * Fields-only holder for tp, friend_rand_id and a UserModel user, with no SioMessage error code.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkHostAutoConfirmMessage implements ProguardKeep {
    public String tp;
    public String friend_rand_id;
    public UserModel user;
}
