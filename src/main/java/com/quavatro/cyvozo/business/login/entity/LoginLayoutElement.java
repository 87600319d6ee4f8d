package com.quavatro.cyvozo.business.login.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * One element of the login layout answer: its type and the layout (0 to 3) it asks for.
 */
public class LoginLayoutElement extends BaseModel {
    private String type;
    private int layout;

    public String getType() {
        return type;
    }

    public int getLayout() {
        return layout;
    }
}
