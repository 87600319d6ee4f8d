/*
 * Response for the chat count request; ChatPhoneBindManager adds its count to a running total.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ChatNumModel extends BaseModel {
    public int count;
}
