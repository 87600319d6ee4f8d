/*
 * Holds a user's pretty number as text in number.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * A user's pretty number.
 */
public class UserBeautifulModel extends BaseModel {
    public String number;
}
