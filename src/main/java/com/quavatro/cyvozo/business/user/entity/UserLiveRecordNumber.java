/*
 * Carries the count of a user's history records; for number 3, toString gives
 * UserLiveRecordNumber{number=3}.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 用户历史记录数量model
 */
public class UserLiveRecordNumber extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int number;

    @Override
    public String toString() {
        return "UserLiveRecordNumber{" +
                "number=" + number + "}";
    }
}
