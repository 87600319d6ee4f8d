/*
 * Model wrapping one login_type string, set through the constructor and afterwards readable as a
 * public field.
 */
package com.quavatro.cyvozo.entity.account;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LoginTypeModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public String login_type;


    public LoginTypeModel(String login_type) {
        super();
        this.login_type = login_type;
    }

}
