package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * One page of followed users with their live-notification switches, and the total count.
 */
public class NotifyUserList extends BaseModel {
    public List<NotifyUser> users;
    public int total;
}
