/*
 * Holds the login layout answer; response carries one LoginLayoutElement for each element sent.
 */
package com.quavatro.cyvozo.business.login.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * Which layout the login page uses.
 */
public class LoginLayoutModel extends BaseModel {
    private List<LoginLayoutElement> response;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<LoginLayoutElement> getResponse() {
        return response;
    }
}
